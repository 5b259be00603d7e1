/*
 * Entry screen offering sign-in, sign-up, the terms and a language switch, with the installed
 * version name shown. onCreate first checks the default preferences for a "119" key; if any value
 * is stored there, it reapplies the saved language (Arabic, or English otherwise) and forwards to
 * the home tabs, closing itself. Choosing another language in the dialog saves the choice and
 * calls setLocale, which restarts this screen so its text is inflated again in the new language.
 */
package com.draranor.mamabunz.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.draranor.mamabunz.BottomNavigationActivity;
import com.draranor.mamabunz.R;

import java.util.Locale;

public class Welcome extends AppCompatActivity implements View.OnClickListener {

    Button _btn_signin, _btn_signup;
    TextView termsTV, versionTV;
    SharedPreferences preferences;
    Context context;
    ImageView _localeIV;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_layout);
        _btn_signin = findViewById(R.id.signin_btn);
        _btn_signup = findViewById(R.id.signup_btn);
        termsTV = findViewById(R.id.termsTV);
        versionTV = findViewById(R.id.versionTV);
        _localeIV = findViewById(R.id.localeIV);
        _btn_signin.setOnClickListener(this);
        _btn_signup.setOnClickListener(this);
        termsTV.setOnClickListener(this);
        _localeIV.setOnClickListener(this);
        context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        try {
            PackageInfo packageInfo = null;

            String appVersionName = null;
            int appVersionCode = 0;
            // Flag 0 asks for basic package info only; the version name is the only value shown,
            // and the version code is just logged.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (packageInfo != null) {
                appVersionName = packageInfo.versionName;
                appVersionCode = packageInfo.versionCode;
                versionTV.setText(" " + appVersionName + " ");

            }
            Log.e("VERSION NAME ", appVersionName);
            Log.e("versioncode ", String.valueOf(appVersionCode));
        } catch (Exception e) {
            e.printStackTrace();

        }
        preferences.edit().putInt("check", 0).apply();
        // Only the key's presence is tested, so a stored false still forwards to the home tabs,
        // while ProgramID is rewritten only when the value is true.
        if (preferences.contains("119")) {

            if (preferences.getBoolean("119", false)) {
                PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putString("ProgramID", "119").apply();

                SharedPreferences sp = getApplicationContext().getSharedPreferences("prefs_239", Context.MODE_PRIVATE);
                Log.e("User ID  ", sp.getString("mobilenumber", "") + " ");
                Log.e("programid - program ", PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("119", false) + " ");
            }
            // Any stored language other than "ar", including none at all, is saved as "en" before
            // it is applied.
            if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("Locale", "").equals("ar")) {
                setLocale("ar");
            } else {
                preferences.edit().putString("Locale", "en").apply();
                setLocale("en");

            }
            // setLocale skips its restart here because "119" is present, so this forward is the
            // only navigation that happens.
            startActivity(new Intent(this, BottomNavigationActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }

    }

    public void showRadioButtonDialog() {

        // Item order fixes the codes: the click listener below maps position 0 to "en" and
        // position 1 to "ar".
        final CharSequence[] items = {
                " " + "English" + " ",
                "عربي"};

        final int index;
        // A one-element array lets the anonymous listeners share and change the chosen code,
        // because captured locals must be effectively final.
        final String[] locale = {""};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getText(R.string.change_lang));
        //set the default value
        if (preferences.getString("Locale", "").equals("ar")) {
            index = 1;
        } else {
            index = 0;
        }

        builder.setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        locale[0] = "en";

                        break;

                    case 1:
                        locale[0] = "ar";

                        break;

                    default:
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                }
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing the language already in use does nothing. For example, stored "ar"
                // gives index 1, and picking English sets "en", which takes the save-and-restart
                // branch. If no item was tapped before OK, the code matches neither branch and
                // nothing changes.
                if (index == 0 && locale[0].equals("en")) {
                    //DON'T RESTART
                } else if (index == 1 && locale[0].equals("ar")) {

                } else {
                    if (index != 0 && locale[0].equals("en")) {
                        //restart
                        editor.putString("Locale", "en");
                        // commit finishes writing before setLocale restarts the screen.
                        editor.commit();
                        setLocale("en");


                    } else if (index != 1 && locale[0].equals("ar")) {
                        //restart
                        editor.putString("Locale", "ar");
                        editor.commit();
                        setLocale("ar");


                    }

                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    public void onClick(View v) {

        // Runs on every click, including terms and language, so ProgramID is "119" before sign-in
        // or sign-up starts.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("ProgramID", "119").apply();
        switch (v.getId()) {
            case R.id.signin_btn: {
                startActivity(new Intent(this, SignIn.class));

                break;
            }
            case R.id.signup_btn: {
                startActivity(new Intent(this, SignUp.class));

                break;
            }
            case R.id.termsTV: {
                ShowTermsDialog();
                break;
            }
            case R.id.localeIV: {
                showRadioButtonDialog();
                break;
            }
            default:
        }

    }

    /**
     * Shows the terms page in a WebView placed inside an alert dialog.
     */
    private void ShowTermsDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getText(R.string.terms));
        WebView wv = new WebView(this);
        wv.loadUrl(String.valueOf(getText(R.string.terms_url)));
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        builder.setView(wv);
        builder.setNegativeButton(getText(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Changes the default locale and this context's resource configuration, so later string
     * lookups use the new language.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        setTitle(getString(R.string.action_settings));
        // A returning member goes on to the home tabs; restarting would rerun that same branch.
        if (!preferences.contains("119")) {
            restartActivity();
        }


    }

    /**
     * Relaunches this screen with its own intent; the flags clear the task, so the new copy is the
     * only one, and it inflates its layout under the new configuration.
     */
    private void restartActivity() {
        Intent intent = getIntent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        startActivity(intent);
    }
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();
    }
}
