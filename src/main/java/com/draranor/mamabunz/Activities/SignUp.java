/*
 * Collects a new member's name, email, ten-digit mobile and password, checks them on the device,
 * and after the terms dialog is accepted posts a registration request and routes the user by the
 * profile the server returns. onClick validates the fields in a fixed order and splits the name
 * into the fname and lname fields, which AttemptRegister later sends. The dialog's onOkClicked
 * callback locks the form and starts AttemptRegister. Its response handler passes the returned
 * "Profile" to StoreProfile, then either marks the user logged in or opens VerifyAccount_Activity.
 * The READ_PHONE_STATE permission flow fills deviceid, which StoreProfile saves with the profile.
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
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.zxing.integration.android.IntentIntegrator;
import com.draranor.mamabunz.BottomNavigationActivity;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.SQLDB.DBHelper;
import com.draranor.mamabunz.Utils.CommonFunctions;
import com.draranor.mamabunz.Utils.Config;
import com.draranor.mamabunz.Utils.ConnectionDetector;
import com.draranor.mamabunz.Utils.GeneralDialogFragment;
import com.draranor.mamabunz.app.AppController;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUp extends Activity implements View.OnClickListener, GeneralDialogFragment.OnDialogFragmentClickListener {

    EditText email, password, fnameLname, mobile;
    Button register;
    String url = null;
    /**
     * sp is the "prefs_239" file and dp the default preferences; edit is sp's editor, made once in
     * onCreate and reused by the registration response handler.
     */
    SharedPreferences sp, dp;
    ConnectionDetector cd;
    TextView recoverAccount;
    RelativeLayout progressLayout;
    /**
     * Stays null when the phone-state permission is refused or getDeviceId throws, and
     * StoreProfile then stores that null.
     */
    String deviceid;
    TelephonyManager telephonyManager;
    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult acts only on
     * READ_PHONE_STATE_PERMISSION.
     */
    int READ_PHONE_STATE_PERMISSION = 1, CAMERA_PERMISSION = 2;
    SharedPreferences.Editor edit;
    DilatingDotsProgressBar mDilatingDotsProgressBar;
    /**
     * Filled only when the name field splits into exactly two words; until then both stay empty.
     */
    String fname = "", lname = "";
    /**
     * Starts true to match the masked password field; TogglePIN flips it on each toggle.
     */
    boolean passwordHidden = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_layout);
        dp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Must run before the listeners are set below, since register and recoverAccount are null
        // until initialize looks them up.
        initialize();
        sp = getApplicationContext().getSharedPreferences("prefs_239", Context.MODE_PRIVATE);
        edit = sp.edit();

        setTitle(getString(R.string.signup));

        register.setOnClickListener(this);
        recoverAccount.setOnClickListener(this);


        // Without the permission, deviceid is read later in onRequestPermissionsResult; with it,
        // deviceid is read here at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE_PERMISSION);
        } else {

            telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // Any exception from getDeviceId is only printed, and deviceid stays null.
            try {
                deviceid = telephonyManager.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }




    }

    private void initialize() {
        email = (EditText) findViewById(R.id.input_email);
        password = (EditText) findViewById(R.id.input_password);
        fnameLname = (EditText) findViewById(R.id.fnameLname);
        mobile = (EditText) findViewById(R.id.input_mobile);
        recoverAccount = (TextView) findViewById(R.id.recoverAccount);
        register = (Button) findViewById(R.id.register);
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        mDilatingDotsProgressBar = (DilatingDotsProgressBar) findViewById(R.id.progress);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code, such as CAMERA_PERMISSION, pass through with no
        // action.
        if (requestCode == READ_PHONE_STATE_PERMISSION) {

            // An empty permissions array means the request was interrupted, and nothing is done.
            if (permissions.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    // Checks the grant again right before getDeviceId and returns without reading
                    // it if the permission is not held.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    try {
                        deviceid = telephonyManager.getDeviceId();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // On a refusal a dialog offers either to ask again or to cancel, and Cancel
                    // closes this screen.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getText(R.string.Persmission_Required));
                    builder.setMessage("" + getText(R.string.Permission_is_required));

                    builder.setNeutralButton(getText(R.string.grant_permission), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {


                            // A new request comes back through this same method with a fresh
                            // result; if the permission is held by now, deviceid is read directly.
                            if (ContextCompat.checkSelfPermission(SignUp.this,
                                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(SignUp.this, new String[]{Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE_PERMISSION);
                            } else {

                                telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

                                try {
                                    deviceid = telephonyManager.getDeviceId();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            // The Grant button also asks for the camera when it is missing,
                            // whatever happened with the phone-state permission.
                            if (ContextCompat.checkSelfPermission(SignUp.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(SignUp.this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
                            }


                        }
                    });


                    builder.setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            finish();


                        }
                    });


                }
            }

        }
    }


    @Override
    public void onClick(View v) {

        // Clears errors from the previous attempt so that only the first failing check of this
        // click is shown.
        fnameLname.setError(null);
        password.setError(null);
        email.setError(null);
        mobile.setError(null);

        switch (v.getId()) {

            case R.id.recoverAccount:
                startActivity(new Intent(SignUp.this, ForgetPassword_activity.class));
                break;

            case R.id.register: {
                Animation shake = AnimationUtils.loadAnimation(SignUp.this, R.anim.shake);


                // An empty name or one with "&" shakes the field and stops; an empty email or
                // mobile only shakes its field, and the else-if chain then skips everything below.
                if (fnameLname.getText().toString().length() == 0) {
                    fnameLname.startAnimation(shake);
                    return;
                } else if (fnameLname.getText().toString().contains("&")) {
                    fnameLname.startAnimation(shake);
                    return;
                } else if (email.getText().toString().length() == 0) {
                    email.startAnimation(shake);
                } else if (mobile.getText().toString().length() == 0) {
                    mobile.startAnimation(shake);
                }

                else {

                    // Password checks run in this order, each showing a dialog and stopping: over
                    // 100 characters, rejected by CommonFunctions.StrongPassword, or containing a
                    // backslash or double quote.
                    if (password.getText().toString().length() > 100) {
                        CommonFunctions.ShowDialog(SignUp.this, getText(R.string.wrong_password).toString(), getText(R.string.wrong_long_password_msg).toString());
                        return;

                    } else if (!CommonFunctions.StrongPassword(password.getText().toString())) {
                        CommonFunctions.ShowDialog(SignUp.this, getText(R.string.weak_password).toString(), getText(R.string.passwordhint).toString());

                        return;
                    } else if (password.getText().toString().contains("\\") || password.getText().toString().contains("\"")) {
                        CommonFunctions.ShowDialog(SignUp.this, getText(R.string.wrong_password).toString(), getText(R.string.wrong_password_msg).toString());

                        return;
                    }

                    // At most one field error is set per click because of the else-if chain; for
                    // example a mobile of "12345" has length 5, not 10, so it fails and the
                    // password length is not checked.
                    boolean cancel = false;
                    if (!CommonFunctions.isValidEmail(email.getText().toString()) || email.getText().toString().contains("&")) {
                        email.setError(getText(R.string.invalidemail));
                        cancel = true;
                    } else if (mobile.getText().toString().length() != 10) {
                        mobile.setError(getText(R.string.hint_mobile));
                        cancel = true;
                    } else if (!CommonFunctions.isNumeric(mobile.getText().toString())) {
                        mobile.setError(getText(R.string.hint_mobile));
                        cancel = true;
                    } else if (password.getText().toString().length() < 6) {
                        password.setError(getText(R.string.mini_six_lbl));
                        cancel = true;
                    }

                    if (!cancel) {
                        if (fnameLname.getText().toString().length() > 0) {
                            // Splits on single spaces and needs exactly two parts: "Ann Lee" gives
                            // fname "Ann" and lname "Lee", while "Ann", "Ann Marie Lee" or "Ann
                            // Lee" (a double space gives three parts, one empty) set an error
                            // instead.
                            String[] nameParts = fnameLname.getText().toString().split(" ");
                            if (nameParts.length == 2) {
                                fname = nameParts[0];
                                lname = nameParts[1];


                                // The terms dialog cannot be cancelled, so the user must choose
                                // OK, which reaches onOkClicked and registration, or Cancel.
                                GeneralDialogFragment gd = GeneralDialogFragment.newInstance("SignUp",
                                        getText(R.string.terms).toString(), getText(R.string.agreeterms).toString(), getText(R.string.terms_url).toString());
                                gd.show(getFragmentManager(), "dialog");
                                gd.setCancelable(false);

                            } else {
                                fnameLname.setError(getText(R.string.firstnameandlastname));
                            }
                        }
                    }
                }
            }
            break;
            default:
                break;
        }

    }

    /**
     * Shows the password while it is pressed (ACTION_DOWN) and masks it again on release
     * (ACTION_UP); other actions change nothing.
     */
    public boolean onTouch(View v, MotionEvent event) {

        switch (v.getId()) {

            case R.id.password:
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // On release the cursor is moved to the end before the password is masked
                        // again; on press the text is shown first and then the cursor is moved.
                        password.setSelection(password.getText().length());
                        password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                } else {
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                    password.setSelection(password.getText().length());
                }
                break;

            default:
                break;
        }

        // Returning true marks every touch as consumed, including touches on other views.
        return true;
    }

    /**
     * Shows progress and disables the button before the connection check; with no connection the
     * method undoes that and gives the form back before returning.
     */
    void AttemptRegister() {
        mDilatingDotsProgressBar.show();
        progressLayout.setVisibility(View.VISIBLE);
        register.setEnabled(false);

        cd = new ConnectionDetector(getApplicationContext());
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(getApplicationContext(), getText(R.string.noInternetConnection), Toast.LENGTH_LONG).show();
            mDilatingDotsProgressBar.hide();
            progressLayout.setVisibility(View.GONE);
            EnableViews();
            return;
        }
        // Config.GetRequestBody supplies the base JSON; the registration fields are added on top,
        // and a failed put is only printed while the request is still sent.
        JSONObject postBody = Config.GetRequestBody(SignUp.this);

        String Email = email.getText().toString();
        String pass = password.getText().toString();
        try {
            postBody.put("mobnum", mobile.getText().toString());
            postBody.put("email", Email);
            // A new member is registered with the fixed card number "0".
            postBody.put("cardno", "0");
            postBody.put("fname", fname);
            postBody.put("lname", lname);
            postBody.put("password", pass);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest post1 = new JsonObjectRequest(Request.Method.POST, Config.V2PostURL + "opname=registration", postBody,
                response -> {

                    // Every response first hides the progress and turns the button back on, before
                    // the outcome is known.
                    mDilatingDotsProgressBar.hide();
                    progressLayout.setVisibility(View.GONE);
                    register.setEnabled(true);


                    try {

                        // A missing "Value" or "Response" key throws, and the catch below shows an
                        // error toast and gives the form back.
                        String value = response.getString("Value");
                        String status = response.getString("Response");
                        Log.d("SERVER RESPONSE IS ", "" + status);

                        // Only the status "Done" counts as success; any other status shows the
                        // server's "Value" text in a dialog.
                        if (status.equals("Done")) {
                            Log.d("Success == 1", "Signup SUCESS Setup Profile NOW");

                            // "Profile" arrives as a JSON string inside the response and is parsed
                            // a second time here.
                            JSONObject Profile = new JSONObject(response.getString("Profile"));
                            StoreProfile(getApplicationContext(), Profile, deviceid);
                            // Only a verified mobile ("1") counts as logged in, with the number
                            // under "mobilenumber"; otherwise it is kept as "tmobilenumber" for
                            // VerifyAccount_Activity.
                            if (Profile.getString("MobileVerified").equalsIgnoreCase("1")) {

                                // commit writes at once, before the new task starts; the flags
                                // clear the back stack so that back does not return to sign-up.
                                edit.putString("mobilenumber", Profile.getString("MobileNumber")).commit();
                                dp.edit().putBoolean("loggedIn", true).apply();
                                final Intent intent = new Intent(this, BottomNavigationActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                edit.putString("tmobilenumber", Profile.getString("MobileNumber")).apply();
                                // This screen is not finished here, so it stays below the
                                // verification screen.
                                startActivity(new Intent(SignUp.this, VerifyAccount_Activity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            }
                        } else {
                            EnableViews();
                            Log.d("Success == 0", "" + value);
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(null);
                            builder.setMessage("" + value);
                            builder.setNeutralButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                            builder.show();

                        }


                    } catch (Exception e) {
                        e.printStackTrace();

                        Toast.makeText(getApplicationContext(), "Error - " + getText(R.string.errorTryAgain), Toast.LENGTH_LONG).show();

                        EnableViews();
                    }

                }, error -> {
            mDilatingDotsProgressBar.hide();
            progressLayout.setVisibility(View.GONE);
            register.setEnabled(true);

            Toast.makeText(getApplicationContext(), getText(R.string.errorTryAgain), Toast.LENGTH_LONG).show();

            EnableViews();
        }) {
            // Every request carries the two keys from Config as headers, plus a JSON content type
            // that matches getBodyContentType.
            @Override
            public
            Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("mms_secretkey", Config.secretKey);
                headers.put("mms_merchant", Config.merchantKey);
                headers.put("Content-Type", "application/json");

                return headers;
            }

            @Override
            public
            String getBodyContentType() {
                return "application/json";
            }
        };

        // Zero retries, so Volley sends the registration once and does not resend it after a
        // timeout or error.
        post1.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(post1);

    }


    /*todo**************************************************************** QR Code ******************************************************************** */

    private void ScanQR() {
        // Opens the ZXing scanner for every barcode format on camera 0, with no beep and no saved
        // barcode image.
        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        intentIntegrator.setPrompt("Scan");
        intentIntegrator.setCameraId(0);
        intentIntegrator.setBeepEnabled(false);
        intentIntegrator.setBarcodeImageEnabled(false);
        intentIntegrator.initiateScan();
    }


    /**
     * Gives the form back after a failed attempt; DisableViews is the counterpart, called before a
     * request starts.
     */
    private void EnableViews() {
        email.setEnabled(true);
        password.setEnabled(true);
        fnameLname.setEnabled(true);
        mobile.setEnabled(true);
        register.setEnabled(true);
    }

    private void DisableViews() {
        email.setEnabled(false);
        password.setEnabled(false);
        fnameLname.setEnabled(false);
        mobile.setEnabled(false);
        register.setEnabled(false);
    }

    @Override
    public void onOkClicked(GeneralDialogFragment dialog) {

        // Spaces are stripped from the email and password used in this query string.
        String Email = email.getText().toString().replace(" ", "");
        String pass = password.getText().toString().replace(" ", "");

        // Reads the stored push token under "regId"; it is null when none has been saved.
        String token_id = getApplicationContext().getSharedPreferences("my_firebase_id", Context.MODE_PRIVATE).getString("regId", null);

        url = Config.getURL(SignUp.this) + "opname=registration&mobnum=" + mobile.getText().toString()
                + "&email=" + Email + "&cardno=0&fname=" + fname + "&lname=" + lname + "&password=" + pass + "&deviceid=" + deviceid + "&tokenid=" + token_id;

        // The fields are locked before the dialog closes, so nothing can be edited while
        // AttemptRegister runs.
        DisableViews();
        dialog.dismiss();
        AttemptRegister();
    }

    @Override
    public void onCancelClicked(GeneralDialogFragment dialog) {
        dialog.dismiss();
    }

    @Override
    public void onClosedClicked(GeneralDialogFragment dialog) {

    }

    public void TogglePIN(View v) {
        // Does nothing on an empty field; otherwise each tap switches between plain and masked
        // text and keeps the cursor at the end.
        if (password.getText().toString().length() > 0) {
            if (passwordHidden) {
                password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                password.setSelection(password.getText().length());
            } else {
                password.setSelection(password.getText().length());
                password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            passwordHidden = !passwordHidden;
        }

    }

    @Override
    public void onRedeemClicked(GeneralDialogFragment dialog, String tag, int position, Button button) {

    }

    /**
     * Stores the member's profile as the server's "Profile" gives it (sign up and sign in alike)
     * and clears the notifications of any earlier account.
     */
    static void StoreProfile(Context context, JSONObject Profile, String deviceid) throws JSONException {
        SharedPreferences dp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = context.getSharedPreferences("prefs_239", Context.MODE_PRIVATE).edit();
        // getString throws on any missing key before commit is reached, so a failed call saves
        // nothing from this profile.
        edit.putString("FullName", Profile.getString("FullName"));
        edit.putString("FirstName", Profile.getString("FirstName"));
        edit.putString("LastName", Profile.getString("LastName"));
        // The server's LoyaltyCustomerID is stored as MemberID, CardTier as cardType, and CardPIN
        // as VerifyPin.
        edit.putString("MemberID", Profile.getString("LoyaltyCustomerID"));
        // Gender is always written as "M" rather than read from the profile.
        edit.putString("Gender", "M");
        edit.putString("Email", Profile.getString("Email"));
        edit.putString("cardType", Profile.getString("CardTier"));
        edit.putString("MaritalStatus", Profile.getString("MaritalStatus"));
        edit.putString("City", Profile.getString("City"));
        edit.putString("DOB", Profile.getString("DOB"));
        edit.putString("DeviceID", deviceid);
        edit.putString("CardNumber", Profile.getString("CardNo"));
        edit.putString("VerifyPin", Profile.getString("CardPIN"));
        edit.putString("MobileVerified", Profile.getString("MobileVerified"));
        edit.putString("EmailVerified", Profile.getString("EmailVerified"));
        edit.putString("guest", "no");

        // The current "ProgramID" string from the default preferences is used as a key and set to
        // true in both stores.
        dp.edit().putBoolean(dp.getString("ProgramID", ""), true).apply();
        edit.putBoolean(dp.getString("ProgramID", ""), true);

        // commit writes at once, so the profile is stored before the caller opens the next screen.
        edit.commit();

        // Notifications left from an earlier account are deleted only after the new profile is
        // saved.
        DBHelper db = new DBHelper(context);
        db.deleteAllNotification();
    }
}
