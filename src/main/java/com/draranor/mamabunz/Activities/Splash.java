/*
 * Shows the splash layout, labels debuggable builds, and after 1100 ms applies the saved language
 * and opens the next screen. A stored "Locale" of "ar" gives Arabic, and any other value or none
 * gives English. setLocale then opens the home screen when "loggedIn" is true and Welcome
 * otherwise.
 */
package com.draranor.mamabunz.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.draranor.mamabunz.BottomNavigationActivity;
import com.draranor.mamabunz.R;

import java.util.Locale;

public class Splash extends AppCompatActivity {
    TextView ver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);

        // FLAG_DEBUGGABLE is set in debuggable builds, which get the "( Developer Mode )" label.
        boolean isDeveloperMode = ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        ver = (TextView) findViewById(R.id.versiontv);

        if (isDeveloperMode) {
            ver.setText("( Developer Mode )");
        }

        // The Handler is tied to the main thread's looper, so the delayed task can change the
        // configuration and start activities.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {


                SharedPreferences dp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                if (dp.getString("Locale", "").equals("ar")) {
                    setLocale("ar", dp);

                } else {
                    setLocale("en", dp);

                }

            }
        }, 1100);


    }

    public void setLocale(String lang, SharedPreferences dp) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());



        // "loggedIn" in the default preferences is set by SignUp once the mobile number is
        // verified.
        if (dp.getBoolean("loggedIn",false)){
            startActivity(new Intent(Splash.this, BottomNavigationActivity.class));

        }else {

            startActivity(new Intent(Splash.this, Welcome.class));
        }
        // Finishing removes the splash screen, so back does not return to it.
        finish();
    }
}
