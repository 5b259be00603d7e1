/*
 * Displays the member's stored profile fields and acts as a menu to six information screens.
 * onCreate finds the views, sets up the toolbar with a navigation arrow, and makes the activity
 * the click listener of the six link rows. onResume then fills the five profile fields from
 * "prefs_239". onClick maps each link row's view id to the screen it opens.
 */
package com.draranor.mamabunz.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.draranor.mamabunz.R;

/**
 * Shows the stored profile (as sign-up, sign-in, verification and the dashboard keep it in
 * "prefs_239") and links the screens nothing else opens: about the app, feedback, promotions and
 * the terms, privacy and about-the-program pages.
 */
public class MyProfile extends AppCompatActivity implements View.OnClickListener {

    /**
     * The five profile values, filled in onResume rather than onCreate.
     */
    TextView nameTV, mobileTV, emailTV, cardNumberTV, tierTV;
    /**
     * The six link rows; every click on them goes through onClick.
     */
    TextView aboutAppTV, feedbackTV, promotionsTV, termsTV, privacyTV, aboutProgramTV;
    SharedPreferences sp;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myprofile_layout);
        // The views must be found before the listeners below are attached, or the fields would
        // still be null.
        initialize();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getText(R.string.ac_my_profile));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.offwhite));
        // The navigation arrow acts as the back key, so the profile returns to whichever screen
        // opened it.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        aboutAppTV.setOnClickListener(this);
        feedbackTV.setOnClickListener(this);
        promotionsTV.setOnClickListener(this);
        termsTV.setOnClickListener(this);
        privacyTV.setOnClickListener(this);
        aboutProgramTV.setOnClickListener(this);
    }

    /**
     * Read on every resume, so a dashboard refresh made meanwhile shows up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sp = getApplicationContext().getSharedPreferences("prefs_239", Context.MODE_PRIVATE);
        // Any key absent from the store shows as "-", for example "CardNumber" before sign-in or
        // sign-up has written it.
        nameTV.setText(sp.getString("FullName", "-"));
        mobileTV.setText(sp.getString("mobilenumber", "-"));
        emailTV.setText(sp.getString("Email", "-"));
        cardNumberTV.setText(sp.getString("CardNumber", "-"));
        // The tier row shows the stored "cardType" value.
        tierTV.setText(sp.getString("cardType", "-"));
    }

    private void initialize() {
        nameTV = findViewById(R.id.profileNameTV);
        mobileTV = findViewById(R.id.profileMobileTV);
        emailTV = findViewById(R.id.profileEmailTV);
        cardNumberTV = findViewById(R.id.profileCardNumberTV);
        tierTV = findViewById(R.id.profileTierTV);
        aboutAppTV = findViewById(R.id.profileAboutAppTV);
        feedbackTV = findViewById(R.id.profileFeedbackTV);
        promotionsTV = findViewById(R.id.profilePromotionsTV);
        termsTV = findViewById(R.id.profileTermsTV);
        privacyTV = findViewById(R.id.profilePrivacyTV);
        aboutProgramTV = findViewById(R.id.profileAboutProgramTV);
    }

    @Override
    public void onClick(View v) {
        // Any other view id falls to default and does nothing.
        switch (v.getId()) {
            case R.id.profileAboutAppTV:
                startActivity(new Intent(MyProfile.this, AboutApp.class));
                break;
            case R.id.profileFeedbackTV:
                startActivity(new Intent(MyProfile.this, Customer_feedback.class));
                break;
            case R.id.profilePromotionsTV:
                startActivity(new Intent(MyProfile.this, Promotions.class));
                break;
            // TermsAboutPP: target 1 terms, 2 privacy policy, 3 about the program.
            case R.id.profileTermsTV:
                startActivity(new Intent(MyProfile.this, TermsAboutPP.class).putExtra("target", 1));
                break;
            case R.id.profilePrivacyTV:
                startActivity(new Intent(MyProfile.this, TermsAboutPP.class).putExtra("target", 2));
                break;
            case R.id.profileAboutProgramTV:
                startActivity(new Intent(MyProfile.this, TermsAboutPP.class).putExtra("target", 3));
                break;
            default:
                break;
        }
    }
}
