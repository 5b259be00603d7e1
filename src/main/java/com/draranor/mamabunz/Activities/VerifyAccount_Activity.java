/*
 * Confirms a user's mobile number with a four-digit PIN sent by the server. onCreate reads the
 * pending mobile and card numbers from the "prefs_239" store and at once asks the server to send a
 * PIN; after every send attempt a 60-second countdown runs, and then the resend button appears.
 * Typing the fourth digit, or pressing verify with four digits, calls VerifyNow, which on a "Done"
 * answer records the number and the program as verified and opens the home tabs in a fresh task.
 * Skipping or going back clears the pending sign-up data and the logged-in flag.
 */
package com.draranor.mamabunz.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.draranor.mamabunz.BottomNavigationActivity;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.Utils.CommonFunctions;
import com.draranor.mamabunz.Utils.Config;
import com.draranor.mamabunz.Utils.ConnectionDetector;
import com.draranor.mamabunz.Utils.InternetDetect;
import com.draranor.mamabunz.app.AppController;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyAccount_Activity extends AppCompatActivity implements View.OnClickListener {
    /**
     * sp is the "prefs_239" store holding sign-up data; dp is the default store holding ProgramID,
     * loggedIn and the per-program flag.
     */
    SharedPreferences sp, dp;
    SharedPreferences.Editor edit;
    EditText pinText;
    Button btnverify, btnresend;
    /**
     * Starts as the stored "VerifyPin" and is replaced by the "PIN" field of a successful send;
     * VerifyNow sends the typed digits to the server, which decides whether they match.
     */
    String pin;
    TextView pinsentToTV, countdownTV;
    ProgressDialog pd;
    Intent intent;
    String Mobnumber = null;
    Button skipVerifyBtn;
    String cardnumber;
    InternetDetect cd = new InternetDetect(this);
    boolean InternetConnected = false;
    /**
     * Holds the most recent countdown so onDestroy can cancel it.
     */
    CountDownTimer timer;
    private final TextWatcher pinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void afterTextChanged(Editable s) {
            // Fires when the fourth character arrives, so a full PIN is submitted without pressing
            // verify; any other length does nothing here.
            if (s.length() == 4) {
                VerifyNow();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verifyaccount_layout);
        intent = getIntent();
        pinText = findViewById(R.id.verification_code_ET);
        pinsentToTV = findViewById(R.id.pinsentToTV);
        btnresend = findViewById(R.id.resendbtn);
        btnverify = findViewById(R.id.verifybtn);
        skipVerifyBtn = findViewById(R.id.skipVerifyBtn);
        // The resend button stays hidden until the first countdown ends.
        btnresend.setEnabled(false);
        btnresend.setVisibility(View.GONE);
        countdownTV = findViewById(R.id.countdownTV);
        pinText.addTextChangedListener(pinWatcher);
        dp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        sp = getApplicationContext().getSharedPreferences("prefs_239", Context.MODE_PRIVATE);
        edit = sp.edit();
        pd = new ProgressDialog(this);
        pin = sp.getString("VerifyPin", "");
        // tmobilenumber is the number awaiting verification; it is copied to "mobilenumber" only
        // after VerifyNow succeeds.
        Mobnumber = sp.getString("tmobilenumber", "");
        cardnumber = sp.getString("CardNumber", "");

        pinsentToTV.setText(getText(R.string.pincodeSentTo) + " " + Mobnumber);

        btnverify.setOnClickListener(this);

        btnresend.setOnClickListener(this);
        skipVerifyBtn.setOnClickListener(this);
        // The PIN is sent once each time the screen is created; any later sends come only from the
        // resend button.
        if (!this.isDestroyed()) {
            SendCode();
        }

    }

    private void VerifyNow() {

        // Without a connection nothing is sent and only a short toast appears.
        if (new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {

            pd.setMessage(getText(R.string.verifyingnow));
            pd.setCancelable(false);
            pd.show();

            // The typed PIN and the pending mobile number go as GET query parameters appended to
            // the base URL from Config.
            String URL = Config.getURL(this) + "opname=" + "activatepin" + "&mobnum=" + Mobnumber + "&pin="
                    + pinText.getText();
            Log.d("ACTIVATION URL IS : ", URL);

            StringRequest postrequest = new StringRequest(Request.Method.GET, URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }
                                JSONObject json = new JSONObject(response);
                                String Message = json.getString("Value");
                                Log.d("ACTIVATION message : ", Message);
                                // A "Done" answer, compared ignoring case, means the server
                                // accepted the PIN; any other answer shows the server's "Value"
                                // text in a dialog.
                                if (json.getString("Response").equalsIgnoreCase("Done")) {

                                    edit.putString("mobilenumber", sp.getString("tmobilenumber", ""));
                                    // The key is the current ProgramID value, for example "119" as
                                    // set by Welcome's click handler, stored as true in both
                                    // stores; Welcome.onCreate looks for that key in the default
                                    // store to skip straight to the home tabs.
                                    edit.putBoolean(dp.getString("ProgramID", ""), true);
                                    edit.putString("guest", "no");
                                    // commit writes synchronously, so the sign-up store is updated
                                    // before the next screen is started.
                                    edit.commit();
                                    dp.edit().putBoolean(dp.getString("ProgramID", ""), true).apply();
                                    dp.edit().putBoolean("loggedIn", true).apply();

                                    Toast.makeText(getApplicationContext(), Message, Toast.LENGTH_LONG).show();
                                    Intent homeIntent = new Intent(VerifyAccount_Activity.this, BottomNavigationActivity.class);
                                    // NEW_TASK with CLEAR_TASK drops this screen and everything
                                    // beneath it, so pressing back on the home tabs cannot return
                                    // to verification.
                                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(homeIntent);
                                    VerifyAccount_Activity.this.finish();
                                } else {
                                    AlertDialog.Builder b = new AlertDialog.Builder(VerifyAccount_Activity.this);
                                    b.setTitle(null);
                                    b.setMessage(json.getString("Value"));
                                    b.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }

                                    });
                                    // The dialog is not shown once the screen is finishing,
                                    // because it would have no live window to attach to.
                                    if (!VerifyAccount_Activity.this.isFinishing()) {
                                        b.show();
                                    }


                                }

                            } catch (JSONException e) {
                                // Reached when the reply is not JSON or lacks the "Response" or
                                // "Value" field; the parser's message is shown as a toast.
                                if (pd != null && pd.isShowing()) {
                                    pd.hide();
                                }
                                Toast.makeText(getApplicationContext(), e.getMessage() + " ", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (pd != null && pd.isShowing()) {
                        pd.hide();
                    }
                    // Network or HTTP failures get a generic server-error dialog; the typed PIN
                    // stays in the field, so the user can press verify again.
                    AlertDialog.Builder b = new AlertDialog.Builder(VerifyAccount_Activity.this);
                    b.setTitle(R.string.failedLabel);
                    b.setMessage(R.string.serverError);
                    b.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    b.show();
                }
            });
            // Adding request to request queue
            postrequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // With zero retries each PIN check is sent once, and any failure goes straight to the
            // error listener.
            AppController.getInstance().addToRequestQueue(postrequest);

        } else {
            Toast.makeText(getApplicationContext(), getText(R.string.noInternetConnection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the server to send a PIN to the pending mobile number, passing the card number as well;
     * unlike VerifyNow it does not check the connection itself, so an offline device ends up in
     * the Volley error listener.
     */
    private void SendCode() {

        pd.setMessage(getText(R.string.sendingpinnow));
        pd.setCancelable(false);
        pd.show();
        String URL = Config.getURL(this) + "opname=" + "resendpinverification" + "&mobnum=" + Mobnumber
                + "&cardno=" + cardnumber;
        Log.d("ACTIVATIon RESENDIS : ", URL);

        StringRequest postrequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (pd != null && pd.isShowing()) {
                                pd.hide();
                            }
                            JSONObject json = new JSONObject(response);
                            // Both answers hide the resend button and start the countdown; they
                            // differ only in whether the returned "PIN" is kept.
                            if (json.getString("Response").equalsIgnoreCase("Done")) {
                                pin = json.getString("PIN");
                                String Message = json.getString("Value");
                                Toast.makeText(getApplicationContext(), Message, Toast.LENGTH_LONG).show();
                                btnresend.setEnabled(false);
                                btnresend.setFocusable(false);
                                btnresend.setVisibility(View.GONE);
                                TimerCheck();
                            } else {

                                String Message = json.getString("Value");
                                Toast.makeText(getApplicationContext(), Message, Toast.LENGTH_LONG).show();
                                btnresend.setEnabled(false);
                                btnresend.setFocusable(false);
                                btnresend.setVisibility(View.GONE);
                                TimerCheck();
                            }

                        } catch (JSONException e) {
                            if (pd != null && pd.isShowing()) {
                                pd.hide();
                            }
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getText(R.string.tryagain) + " ", Toast.LENGTH_LONG).show();
                            // A bad reply also starts the countdown, as does a network error
                            // below, so the resend button returns after 60 seconds whatever the
                            // outcome.
                            TimerCheck();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pd != null && pd.isShowing()) {
                    pd.hide();
                }
                Toast.makeText(getApplicationContext(), getText(R.string.tryagain) + " ", Toast.LENGTH_LONG).show();
                TimerCheck();
            }
        });
        // Adding request to request queue
        postrequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(postrequest);
    }

    /**
     * Counts down 60 seconds in one-second ticks; for example, 59000 ms left formats as "00:59".
     * When it ends, the label is cleared and the resend button is shown and enabled again.
     */
    private void TimerCheck() {
        // The time left is a duration, so it is formatted in UTC, not the device's zone.
        SimpleDateFormat mmss = new SimpleDateFormat("mm:ss");
        mmss.setTimeZone(TimeZone.getTimeZone("UTC"));
        timer = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                countdownTV.setText(mmss.format(new Date(millisUntilFinished)));
            }

            public void onFinish() {
                countdownTV.setText(null);
                btnresend.setEnabled(true);
                btnresend.setFocusable(true);
                btnresend.setVisibility(View.VISIBLE);

            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.verifybtn:
                // Applies the same four-character rule as the text watcher; any other length marks
                // the field with an error and sends nothing.
                if (pinText.getText().length() == 4) {
                    VerifyNow();
                } else {
                    pinText.setError(getText(R.string.enterfourdigits));
                }
                break;

            case R.id.resendbtn:
                // Sends only while the screen is still alive and a connection exists.
                if (!this.isDestroyed()) {
                    if (new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
                        SendCode();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.noInternetConnection, Toast.LENGTH_LONG).show();
                    }
                }

                break;
            case R.id.skipVerifyBtn:
                AlertDialog.Builder b = new AlertDialog.Builder(this);
                b.setTitle(R.string.SkipVerification);
                b.setMessage(R.string.skipverificationmessage);

                b.setNegativeButton(R.string.SkipVerification, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Skipping wipes all pending sign-up data, sets loggedIn to false and
                        // removes the flag keyed by the current ProgramID, then restarts the app
                        // through CommonFunctions.
                        sp.edit().clear().apply();
                        dp.edit().putBoolean("loggedIn", false).remove(dp.getString("ProgramID", "")).apply();
                        CommonFunctions.RelaunchApp(VerifyAccount_Activity.this);
                        VerifyAccount_Activity.this.finish();
                    }
                });

                b.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                b.show();
                break;

            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly: confirming clears the sign-up store and the logged-in
        // state as skipping does, but only closes this screen instead of relaunching the app.
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.info_label);
        b.setMessage(R.string.goingbackwillterminateverification);
        b.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                edit.clear().apply();
                dp.edit().putBoolean("loggedIn", false).remove(dp.getString("ProgramID", "")).apply();
                VerifyAccount_Activity.this.finish();
            }
        });

        b.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        b.show();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from touching the resend button after the views are gone.
        if (timer != null) {
            timer.cancel();
        }
        finish();
    }

}
