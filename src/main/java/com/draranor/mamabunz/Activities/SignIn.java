/*
 * Validates the two fields, then sends them with the common request body as a POST to the login
 * operation through the app's shared Volley queue. While the request runs, the fields and button
 * are disabled and a progress overlay shows. Every exit of AttemptLogin re-enables them except the
 * verified-login path, which finishes this screen: no connection, server refusal, parse failure,
 * network error, or an unverified number. A "Done" reply stores the profile into "prefs_239". Only
 * a verified mobile sets "loggedIn" in the default preferences and replaces the task with the home
 * screen.
 */
package com.draranor.mamabunz.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.draranor.mamabunz.BottomNavigationActivity;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.Utils.Config;
import com.draranor.mamabunz.Utils.ConnectionDetector;
import com.draranor.mamabunz.app.AppController;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen: posts the mobile number and password as a login request, then stores the
 * returned profile the way sign-up does and goes to the home screen, or to mobile verification
 * when the number is not verified yet.
 */
public class SignIn extends Activity implements View.OnClickListener {

    /**
     * The two inputs, cleared of errors and checked on each click.
     */
    EditText mobile, password;
    Button signin;
    TextView createAccount, recoverAccount;
    SharedPreferences sp, dp;
    SharedPreferences.Editor edit;
    ConnectionDetector cd;
    /**
     * The overlay and dots shown while a login request is in flight.
     */
    RelativeLayout progressLayout;
    DilatingDotsProgressBar mDilatingDotsProgressBar;
    /**
     * Read only when READ_PHONE_STATE is already granted (sign-up asks for it); otherwise it stays
     * null, which is what gets stored, as on sign-up.
     */
    String deviceid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_layout);
        // Default preferences hold "loggedIn" and "ProgramID"; "prefs_239" holds the profile.
        dp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        initialize();
        sp = getApplicationContext().getSharedPreferences("prefs_239", Context.MODE_PRIVATE);
        edit = sp.edit();

        setTitle(getString(R.string.ac_sign_in));

        signin.setOnClickListener(this);
        createAccount.setOnClickListener(this);
        recoverAccount.setOnClickListener(this);

        // The permission is only checked here, never requested; any exception while reading the ID
        // is printed and deviceid keeps its null.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            try {
                deviceid = telephonyManager.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initialize() {
        mobile = (EditText) findViewById(R.id.input_mobile);
        password = (EditText) findViewById(R.id.input_password);
        signin = (Button) findViewById(R.id.signin);
        createAccount = (TextView) findViewById(R.id.createAccount);
        recoverAccount = (TextView) findViewById(R.id.recoverAccount);
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        mDilatingDotsProgressBar = (DilatingDotsProgressBar) findViewById(R.id.progress);
    }

    @Override
    public void onClick(View v) {

        // Errors from an earlier attempt are cleared on every click, before any branch runs.
        mobile.setError(null);
        password.setError(null);

        switch (v.getId()) {

            case R.id.createAccount:
                startActivity(new Intent(SignIn.this, SignUp.class));
                break;

            case R.id.recoverAccount:
                startActivity(new Intent(SignIn.this, ForgetPassword_activity.class));
                break;

            case R.id.signin: {
                // The rules are checked in order, so only the first failing one shows: empty
                // mobile, empty password, then length. For example, "12345" with a password filled
                // in gets the mobile hint as its error.
                Animation shake = AnimationUtils.loadAnimation(SignIn.this, R.anim.shake);

                // Empty fields only shake; the number must be ten digits, as on sign-up.
                if (mobile.getText().toString().length() == 0) {
                    mobile.startAnimation(shake);
                } else if (password.getText().toString().length() == 0) {
                    password.startAnimation(shake);
                } else if (mobile.getText().toString().length() != 10) {
                    mobile.setError(getText(R.string.hint_mobile));
                } else {
                    // Disabling first keeps a second tap from sending another request while this
                    // one is pending.
                    DisableViews();
                    AttemptLogin();
                }
            }
            break;
            default:
                break;
        }

    }

    void AttemptLogin() {
        // Without a connection nothing is sent and the form is unlocked again at once.
        cd = new ConnectionDetector(getApplicationContext());
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(getApplicationContext(), getText(R.string.noInternetConnection), Toast.LENGTH_LONG).show();
            EnableViews();
            return;
        }
        // The overlay is hidden again by both the response listener and the error listener.
        mDilatingDotsProgressBar.show();
        progressLayout.setVisibility(View.VISIBLE);

        // The common request body plus the two fields, under the names sign-up sends them.
        JSONObject postBody = Config.GetRequestBody(SignIn.this);
        // A failed put is only printed; the request still goes with whatever the body holds.
        try {
            postBody.put("mobnum", mobile.getText().toString());
            postBody.put("password", password.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest post1 = new JsonObjectRequest(Request.Method.POST, Config.V2PostURL + "opname=login", postBody,
                response -> {

                    mDilatingDotsProgressBar.hide();
                    progressLayout.setVisibility(View.GONE);

                    try {

                        // Both keys are read before the status is checked, so a reply lacking
                        // either throws and lands in the catch below.
                        String value = response.getString("Value");
                        String status = response.getString("Response");
                        Log.d("SERVER RESPONSE IS ", "" + status);

                        if (status.equals("Done")) {

                            // "Profile" comes as a JSON string and is stored as sign-up stores it.
                            JSONObject Profile = new JSONObject(response.getString("Profile"));
                            SignUp.StoreProfile(getApplicationContext(), Profile, deviceid);
                            // A verified mobile ("1") logs in with the number under "mobilenumber",
                            // where the other screens read it; otherwise verification reads it
                            // from "tmobilenumber".
                            if (Profile.getString("MobileVerified").equalsIgnoreCase("1")) {

                                // commit writes synchronously before the home screen is started.
                                edit.putString("mobilenumber", Profile.getString("MobileNumber")).commit();
                                dp.edit().putBoolean("loggedIn", true).apply();
                                final Intent intent = new Intent(this, BottomNavigationActivity.class);
                                // NEW_TASK with CLEAR_TASK leaves the home screen as the only
                                // activity in the task, so back does not return to sign-in.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                EnableViews();
                                edit.putString("tmobilenumber", Profile.getString("MobileNumber")).apply();
                                // CLEAR_TOP brings back an existing verification screen in this
                                // task instead of stacking another; sign-in stays below it with
                                // the form unlocked.
                                startActivity(new Intent(SignIn.this, VerifyAccount_Activity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            }
                        } else {
                            EnableViews();
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(null);
                            // On a non-"Done" response, the server's "Value" text is shown.
                            builder.setMessage("" + value);
                            builder.setNeutralButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                            builder.show();

                        }

                    } catch (Exception e) {
                        // Any exception while handling the reply ends here with a toast and an
                        // unlocked form. That includes a missing "Profile" or "MobileVerified" or
                        // a "Profile" that is not valid JSON.
                        e.printStackTrace();

                        Toast.makeText(getApplicationContext(), "Error - " + getText(R.string.errorTryAgain), Toast.LENGTH_LONG).show();

                        EnableViews();
                    }

                }, error -> {
            // Network failures and HTTP error replies reach this listener; no server text is
            // shown, only a generic retry message.
            mDilatingDotsProgressBar.hide();
            progressLayout.setVisibility(View.GONE);

            Toast.makeText(getApplicationContext(), getText(R.string.errorTryAgain), Toast.LENGTH_LONG).show();

            EnableViews();
        }) {
            @Override
            public
            Map<String, String> getHeaders() throws AuthFailureError {
                // Each request carries the two Config keys as headers next to the JSON content
                // type.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("mms_secretkey", Config.secretKey);
                headers.put("mms_merchant", Config.merchantKey);
                headers.put("Content-Type", "application/json");

                return headers;
            }

            @Override
            public
            String getBodyContentType() {
                // Declares the body as JSON, matching the Content-Type header.
                return "application/json";
            }
        };

        // Sent once, never re-sent automatically.
        post1.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request runs on the app-wide queue; Volley calls its listeners on the main thread,
        // so they can touch the views.
        AppController.getInstance().addToRequestQueue(post1);

    }

    /**
     * Unlocks the form after a failed or unverified attempt; the two link texts are never
     * disabled, so they stay usable throughout.
     */
    private void EnableViews() {
        mobile.setEnabled(true);
        password.setEnabled(true);
        signin.setEnabled(true);
    }

    private void DisableViews() {
        mobile.setEnabled(false);
        password.setEnabled(false);
        signin.setEnabled(false);
    }
}
