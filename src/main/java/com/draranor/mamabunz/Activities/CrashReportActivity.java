/*
 * Displays a crash stack trace passed in the launching intent's "stackTrace" extra and lets the
 * user close the screen or mail the report. The Report button reads the same intent again, so
 * whoever starts this activity must set both the trace and the "userdetial" extra. A missing extra
 * leaves the text view empty and puts "null" into the mail body.
 */
package com.draranor.mamabunz.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.draranor.mamabunz.R;

import java.text.DateFormat;
import java.util.Date;

public class CrashReportActivity extends AppCompatActivity {
    private TextView _report;
    private Button _btnclose;
    private Button _btnReport;
    SharedPreferences sp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crashreport_layout);
        sp = getApplicationContext().getSharedPreferences("prefs_239", MODE_PRIVATE);

        Intent intent = getIntent();


        _report = (TextView) findViewById(R.id.report);
        _report.setText(intent.getStringExtra("stackTrace"));
        _btnclose = (Button) findViewById(R.id.btnclose);
        _btnReport = (Button) findViewById(R.id.btnReport);

        _btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        _btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* Send it with an intent */
                Intent i = new Intent (Intent.ACTION_SENDTO);
                // ACTION_SENDTO with a mailto URI limits the chooser to mail apps, and the
                // recipient is fixed in the URI rather than passed as an extra.
                i.setData(Uri.fromParts("mailto", "crash-reports@company.example", null));
                i.putExtra(Intent.EXTRA_SUBJECT, "App Crash Report");
                // The timestamp uses the device's default locale and time zone, so reports from
                // different phones are formatted differently.
                DateFormat df = DateFormat.getDateTimeInstance();
                String reportTime = df.format(new Date());
                i.putExtra(Intent.EXTRA_TEXT, intent.getStringExtra("userdetial")+"\n\nCrash Time : "+reportTime+"\n\n" +
                        "\n::::::::::::::::-> Start Of Crash Report <-:::::::::::::::: \n\n" +intent.getStringExtra("stackTrace")+
                        "\n\n::::::::::::::::-> End Of Crash Report <-::::::::::::::::" );

               startActivity(Intent.createChooser(i, "Send email..."));
            }
        });
    }
}
