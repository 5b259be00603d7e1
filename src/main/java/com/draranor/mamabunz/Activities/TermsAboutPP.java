/*
 * Shows a web page inside this screen, chosen by the integer "target" extra: 1 terms, 2 privacy
 * policy, 3 about, 4 a title and URL given by the caller, and any other value the privacy policy.
 * onCreate sets the toolbar title and the URL, then loads the page only if InternetDetect reports
 * a connection; otherwise it swaps the spinner and WebView for the no-connection layout.
 * CustomWebViewClient keeps the WebView invisible during the first load and reveals it, hiding the
 * spinner, once that page finishes.
 */
package com.draranor.mamabunz.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.draranor.mamabunz.R;
import com.draranor.mamabunz.Utils.InternetDetect;

import java.util.Locale;

public class TermsAboutPP extends AppCompatActivity {

    private WebView webview;
    private ProgressBar spinner;
    private LinearLayout noInternetLayout;
    SharedPreferences sp;
    /**
     * Replaced by the switch in onCreate before any load is attempted.
     */
    String Url = "-";
    /**
     * Holds 1 until the first page finishes and 2 after that, so CustomWebViewClient hides the
     * WebView during the first load only.
     */
    int ShowOrHideWebViewInitialUse = 1;
    int target = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("target")) {
            Log.e("target", "null");
        }
        // Defaults to 0 when the extra is absent, which falls to the switch's default case: the
        // privacy policy URL, with the brand name left as the title.
        target = getIntent().getIntExtra("target", 0);

        Log.e("target", target + " ");
        setContentView(R.layout.mywebview);
        // Runs before the title and URL strings are read below, so those getText lookups resolve
        // in the stored language.
        setLocale();
        noInternetLayout = findViewById(R.id.noInternetLayout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        sp = getApplicationContext().getSharedPreferences("prefs_239", Context.MODE_PRIVATE);
        webview = findViewById(R.id.webView);
        spinner = findViewById(R.id.progressBar1);
        webview.setWebViewClient(new CustomWebViewClient());

        String title = getText(R.string.BrandName).toString();

        switch (target) {
            case 1: {
                title = getText(R.string.terms).toString();
                Url = getText(R.string.terms_url).toString();

                break;
            }
            case 2: {
                title = getText(R.string.Privacy).toString();
                Url = getText(R.string.pp_url).toString();
                break;
            }
            case 3: {
                title = getText(R.string.AboutProgram).toString();
                Url = getText(R.string.about_url).toString();
                break;

            }
            case 4: {
                // Both values come straight from the launching intent's "title" and "url" extras.
                title = getIntent().getStringExtra("title");
                Url = getIntent().getStringExtra("url");
                break;

            }
            default:
                Url = getText(R.string.pp_url).toString();
        }
        getSupportActionBar().setTitle(title);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.offwhite));

        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        // With caching off, each opening of the screen fetches the current page from the network.
        webview.getSettings().setAppCacheEnabled(false);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        Log.e("url in webview", Url);
        InternetDetect internetDetect = new InternetDetect(this);
        // Without a connection no load is attempted, so the page callbacks never run and the
        // no-internet layout is shown in their place.
        if (internetDetect.isConnectingToInternet()) {
            webview.loadUrl(Url);
        } else {

            spinner.setVisibility(View.GONE);
            webview.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
        }

    }

    public void setLocale() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String lang = prefs.getString("Locale", ""); //second parameter is necessary ie.,Value to return if this preference does not exist.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Writes back the same value it just read, so the "Locale" key exists afterwards.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("Locale", lang).apply();
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back key.
        onBackPressed();
        return true;
    }

    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Later navigations inside the page skip this, so the content stays visible while a
            // followed link loads.
            if (ShowOrHideWebViewInitialUse == 1) {
                view.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Marks the first load as done; from here on onPageStarted no longer hides the view.
            ShowOrHideWebViewInitialUse = 2;
            spinner.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }
    }

}
