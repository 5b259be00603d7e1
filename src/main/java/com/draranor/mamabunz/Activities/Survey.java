/*
 * Shows up to five rating questions passed in the intent and submits the rounded ratings for one
 * transaction. The questions come as a single "_"-separated string, and the first five parts each
 * reveal a row. Submit requires a transaction ID, a stored mobile number of at least four
 * characters and a connection before SendSurvey runs. SendSurvey thanks the user, closes the
 * screen and queues the request, ignoring its reply. Back and the goBack view both go through
 * ShowToast, which closes the screen only when submitIsDone is true.
 */
package com.draranor.mamabunz.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.Utils.Config;
import com.draranor.mamabunz.Utils.ConnectionDetector;
import com.draranor.mamabunz.app.AppController;

public class Survey extends AppCompatActivity {

    TextView goBack;
    LinearLayout lq1, lq2, lq3, lq4, lq5;

    String tid = null, mobnum;
    TextView q1, q2, q3, q4, q5;
    RatingBar r1, r2, r3, r4, r5;
    Button submit;
    String question;
    /**
     * Stays empty unless the intent carries a non-empty "Questions" string.
     */
    String[] questions = {};
    int id;
    boolean submitIsDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);

        goBack = (TextView) findViewById(R.id.gobackTV);

        lq1 = (LinearLayout) findViewById(R.id.lq1);
        lq2 = (LinearLayout) findViewById(R.id.lq2);
        lq3 = (LinearLayout) findViewById(R.id.lq3);
        lq4 = (LinearLayout) findViewById(R.id.lq4);
        lq5 = (LinearLayout) findViewById(R.id.lq5);

        q1 = (TextView) findViewById(R.id.q1);
        q2 = (TextView) findViewById(R.id.q2);
        q3 = (TextView) findViewById(R.id.q3);
        q4 = (TextView) findViewById(R.id.q4);
        q5 = (TextView) findViewById(R.id.q5);

        r1 = (RatingBar) findViewById(R.id.ratingBar1);
        r2 = (RatingBar) findViewById(R.id.ratingBar2);
        r3 = (RatingBar) findViewById(R.id.ratingBar3);
        r4 = (RatingBar) findViewById(R.id.ratingBar4);
        r5 = (RatingBar) findViewById(R.id.ratingBar5);

        submit = (Button) findViewById(R.id.submit_btn);

        // Without "Transaction_ID", or with an empty "Questions" string, questions stays empty and
        // no question row is shown.
        if (getIntent().hasExtra("Transaction_ID")) {
            id = getIntent().getIntExtra("id", 9999);
            tid = getIntent().getStringExtra("Transaction_ID");
            question = getIntent().getStringExtra("Questions");
            if (question.length() > 0) {
                // For example, "Food_Service_Speed" gives three parts, so rows one to three are
                // shown.
                questions = question.split("_");
            }
        }

        // The counter starts at 1, so question i goes to row i from index i-1; with seven parts
        // rows one to five are filled and i = 6 ends the loop.
        for (int i = 1; i <= questions.length; i++) {
            if (i <= 5) {

                switch (i) {
                    case 1:
                        lq1.setVisibility(View.VISIBLE);
                        q1.setText(questions[0]);
                        break;
                    case 2:
                        lq2.setVisibility(View.VISIBLE);
                        q2.setText(questions[1]);
                        break;
                    case 3:
                        lq3.setVisibility(View.VISIBLE);
                        q3.setText(questions[2]);
                        break;
                    case 4:
                        lq4.setVisibility(View.VISIBLE);
                        q4.setText(questions[3]);
                        break;
                    case 5:
                        lq5.setVisibility(View.VISIBLE);
                        q5.setText(questions[4]);
                        break;
                }
            } else
                break;
        }


        SharedPreferences sp = getApplicationContext().getSharedPreferences("prefs_239", Context.MODE_PRIVATE);
        // Defaults to "0", so a missing number fails the length check on submit.
        mobnum = sp.getString("mobilenumber", "0");


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A missing transaction ID or a short number closes the screen, while a lost
                // connection only warns and leaves the screen open for another try.
                if (tid == null) {
                    Toast.makeText(Survey.this.getApplicationContext(),
                            Survey.this.getText(R.string.transactionIDmissing), Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                } else if (mobnum.length() < 4) {
                    Toast.makeText(Survey.this.getApplicationContext(),
                            Survey.this.getText(R.string.mobilenumberismissing), Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                } else if (!new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
                    Toast.makeText(Survey.this.getApplicationContext(),
                            Survey.this.getText(R.string.noInternetConnection), Toast.LENGTH_SHORT).show();
                } else {
                    SendSurvey();
                }
            }
        });

        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowToast();
            }
        });
    }


    public void SendSurvey() {

        // finish only marks the activity for closing, so the request below is still built and
        // queued.
        Toast.makeText(getApplicationContext(),
                getText(R.string.ThankyouForYourFeedback), Toast.LENGTH_SHORT).show();
        finish();

        SharedPreferences sp = getApplicationContext().getSharedPreferences("prefs_239", Context.MODE_PRIVATE);
        mobnum = sp.getString("mobilenumber", "0");
        // The mobile number and transaction ID are Uri-encoded; each rating is rounded with
        // Math.round, so 3.5 stars are sent as 4.
        String surveyURL = Config.getURL(Survey.this) + "opname=SubmitSuvey&" + "mobnum=" + Uri.encode(mobnum) + "&" +
                "tid=" + Uri.encode(tid) + "&r1=" + Math.round(r1.getRating()) + "&r2=" + Math.round(r2.getRating())
                + "&r3=" + Math.round(r3.getRating()) + "&r4=" + Math.round(r4.getRating()) + "&r5=" + Math.round(r5.getRating());

        Log.e("Survey_URL ", surveyURL);

        // The data travels in the query string of a POST, and both listeners are empty, so neither
        // success nor failure is shown to the user.
        StringRequest strReq1 = new StringRequest(Request.Method.POST,
                surveyURL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        AppController.getInstance().addToRequestQueue(strReq1);


    }

    @Override
    public void onBackPressed() {
        ShowToast();
    }

    public void ShowToast() {
        // The shown code never sets submitIsDone to true, so here this branch only shows the
        // toast.
        if (submitIsDone) {
            finish();
        } else {
            Toast.makeText(getApplicationContext(), getText(R.string.submitFirst), Toast.LENGTH_SHORT).show();
        }
    }
}
