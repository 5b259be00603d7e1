/*
 * Contact and feedback screen that shows hotline numbers, mails a free-text message prefixed with
 * the user's stored profile, and opens messaging or social links. Every contact value comes from
 * the "prefs_239" shared preferences, which other screens must already have filled. onCreate reads
 * these values once to set the labels and to hide icons that have no usable value. Icon taps go
 * through onClick, which dispatches by view id to openWhatsApp or openSocialNetwork. Both start
 * external activities and handle a failed start with a toast or a web fallback.
 */
package com.draranor.mamabunz.Activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.Utils.Config;
import com.draranor.mamabunz.Utils.InternetDetect;

public class Customer_feedback extends AppCompatActivity implements View.OnClickListener {
    TextView mobnumTV,mobnumTVDash;
    EditText emailInputET;
    Button sendEmailBtn;
    SharedPreferences sp;
    ImageView wa_img,fb_img,insta_img,twitter_img,snapchat_img;
    InternetDetect cd;
    AppBarLayout appBarLayout;
    Toolbar toolbar;
    String FG_URL, FG_BH_URL, SH_URL, CFK_URL, P_URL, url;
    LinearLayout noInternetLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_customer_feedback);

        setTitle(getText(R.string.Feedback));

        mobnumTV = findViewById(R.id.mobnumTV);
        mobnumTVDash = findViewById(R.id.mobnumTVDash);
        noInternetLayout = findViewById(R.id.noInternetLayout);
        wa_img = findViewById(R.id.wa_img);
        snapchat_img = findViewById(R.id.snapchat_img);

        wa_img.setOnClickListener(this);
        snapchat_img.setOnClickListener(this);
        cd = new InternetDetect(getApplicationContext());
        fb_img = findViewById(R.id.fb_img);
        insta_img = findViewById(R.id.insta_img);
        twitter_img = findViewById(R.id.twitter_img);

        /********************* App Bar Define***********************/
        appBarLayout = findViewById(R.id.appbar);
        appBarLayout.setVisibility(View.VISIBLE);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null here only because setSupportActionBar was called on
        // the line before; swapping these calls would throw.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getText(R.string.Feedback));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
        toolbar.setTitleTextColor(ContextCompat.getColor(Customer_feedback.this, R.color.offwhite));

        emailInputET = (EditText) findViewById(R.id.messageET);
        sendEmailBtn = (Button) findViewById(R.id.sendEmailBtn);
        // The click handlers registered above read sp only when tapped, which is after onCreate
        // returns, so assigning it this late is enough.
        sp = getApplicationContext().getSharedPreferences("prefs_239", Context.MODE_PRIVATE);
        fb_img.setOnClickListener(Customer_feedback.this);
        insta_img.setOnClickListener(Customer_feedback.this);
        twitter_img.setOnClickListener(Customer_feedback.this);
        sendEmailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check uses the trimmed length. Zero characters shows the "write something"
                // toast, 1 to 10 shows the "short message" toast, and 11 or more sends; for
                // example "  hi there  " trims to 8 characters and is rejected as too short.
                int len = emailInputET.getText().toString().trim().length();
                if (len > 0) {
                    if (len > 10) {
                        // The body is a fixed user-info block built from stored profile fields,
                        // each falling back to " - " when absent, followed by the message exactly
                        // as typed, untrimmed.
                        String userdetials = "\n******User Information*******\n***MemberID : " + sp.getString("MemberID", " - ") + "***" +
                                "\n***CardType  : " + sp.getString("cardType", " - ") + "***" +
                                "\n***CardNum  : " + sp.getString("CardNumber", " - ") + "***" +
                                "\n***-------------------------------------***" +
                                "\n***Name   : " + sp.getString("FullName", " - ") + "***" +
                                "\n***Mobile :  " + sp.getString("mobilenumber", " - ") + "***" +
                                "\n***Email   : " + sp.getString("Email"," - ") + "***" +
                                "\n******User Information*******\n\n"+emailInputET.getText().toString();

                        // The recipient comes from preferences when present; otherwise a built-in
                        // fallback address is used.
                        String email = sp.getString("contactus_email", "feedback@company.example");
                        String subject = getText(R.string.appFeedback).toString() + " - " + sp.getString("FullName", " - ");

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        intent.putExtra(Intent.EXTRA_TEXT, userdetials);
                        // The message/rfc822 type makes the chooser offer mail clients, and
                        // EXTRA_EMAIL takes a String array even for a single address.
                        intent.setType("message/rfc822");
                        startActivity(Intent.createChooser(intent, getText(R.string.sendemailvia)));
                    } else {
                        Toast.makeText(Customer_feedback.this, getText(R.string.shortmessage).toString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Customer_feedback.this, getText(R.string.writesomething).toString(), Toast.LENGTH_SHORT).show();

                }
            }
        });
        // Both number labels fall back to Config.whatsapp when their preference key is missing.
        mobnumTV.setText(sp.getString("contactus_hotline", Config.whatsapp));
        mobnumTVDash.setText(sp.getString("contactus_whatsapp", Config.whatsapp));

        String whatsapp = sp.getString("contactus_whatsapp", "");
        String instagram = sp.getString("contactus_instagram", "");
        String facebook = sp.getString("contactus_facebook", "");
        String twitter = sp.getString("contactus_twitter", "");
        String snapchat = sp.getString("contactus_snapchat", "");
        String faq = sp.getString("contactus_faq", "");
        String website = sp.getString("contactus_website", "");

        // An icon is hidden when its value is empty or equals its placeholder key name, compared
        // case-insensitively, so an unconfigured network shows no icon.
        if (whatsapp.equalsIgnoreCase("app.contactus.wattsapp") || (whatsapp.length() == 0))
            wa_img.setVisibility(View.GONE);
        if (instagram.equalsIgnoreCase("app.contactus.instagram") || (instagram.length() == 0))
            insta_img.setVisibility(View.GONE);
        if (facebook.equalsIgnoreCase("app.contactus.facebook") || (facebook.length() == 0))
            fb_img.setVisibility(View.GONE);
        if (twitter.equalsIgnoreCase("app.contactus.twitter") || (twitter.length() == 0) )
            twitter_img.setVisibility(View.GONE);
        if (snapchat.equalsIgnoreCase("app.contactus.snapchat") || (snapchat.length() == 0))
            snapchat_img.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Only the five icon views registered with this listener reach here; the toolbar and the
        // send button have their own listeners.
        switch (view.getId()) {
            case R.id.wa_img:
                String num =sp.getString("contactus_whatsapp", Config.whatsapp);
                // A null launch intent means the package is not installed, which is reported with
                // a toast instead of opening anything.
                final Intent waIntent = getPackageManager().getLaunchIntentForPackage("com.whatsapp");
                if (waIntent != null) {
                    // Without a usable number just open WhatsApp itself
                    if (num.equalsIgnoreCase("+966") || num.equalsIgnoreCase("#")) {
                        startActivity(waIntent);
                    } else {

                        openWhatsApp(num);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getText(R.string.installWA), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.fb_img:
                openSocialNetwork(getApplicationContext(),"fb");
                break;
            case R.id.insta_img:
                openSocialNetwork(getApplicationContext(),"ig");
                break;
            case R.id.twitter_img:
                openSocialNetwork(getApplicationContext(),"tw");
                break;
            case R.id.snapchat_img:
                openSocialNetwork(getApplicationContext(),"sc");
                break;
        }
    }

    /**
     * Opens a direct chat by targeting the messaging app's conversation component and passing the
     * number, plus the service's address suffix, as the "jid" extra. Any exception, such as the
     * component not existing, is caught and its text is shown in a toast.
     */
    public void openWhatsApp(String phoneNumber ) {
        try {
            Intent sendIntent = new Intent("android.intent.action.MAIN");
            sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra("jid",  phoneNumber + "@s.whatsapp.net");
            sendIntent.setPackage("com.whatsapp");
            startActivity(sendIntent);
        } catch(Exception e) {
            Toast.makeText(getApplicationContext(), "Error/n" + e.toString(), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Opens a profile for the code "fb", "ig", "sc" or "tw" by appending the stored handle to a
     * Config URI prefix; any other code does nothing. Each case first tries the app URI and, if
     * starting it throws, retries with the complete web address. The "sc" case instead retries the
     * same URI without the package restriction.
     */
    public void openSocialNetwork(Context context,String which) {
        switch (which){
            case "fb":
                String profilefb = sp.getString("contactus_facebook", "");
                try {
                    // FLAG_ACTIVITY_NEW_TASK is needed because onClick passes the application
                    // context, which is not an activity and so cannot start one into an existing
                    // task.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.FBAddressURI + profilefb)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }catch(Exception e){
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.FBAddressComplete + profilefb)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
            case "ig":
                String profileinsta = sp.getString("contactus_instagram", "");
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.InstaURI + profileinsta)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }catch(Exception e){
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.InstaComplete + profileinsta)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
            case "sc":
                String profilesc = sp.getString("contactus_snapchat", "");
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.SnapChatURI + profilesc)).setPackage("com.snapchat.android").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }catch(Exception e){
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.SnapChatURI + profilesc)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
            case "tw":
                String profiletw = sp.getString("contactus_twitter", "");
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.TwitterURI + profiletw)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }catch(Exception e){
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.TwitterComplete + profiletw)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
        }


    }

}
