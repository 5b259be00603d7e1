/*
 * Requests a password-reset PIN for a mobile number. onClick validates the typed number, checks
 * connectivity, and posts a JSON body to the forgotpassword operation through the shared Volley
 * queue, then reports the server's reply. A non-cancelable progress dialog is shown while the
 * request runs, and every response and error path dismisses it.
 */
package com.draranor.mamabunz.Activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.Utils.Config;
import com.draranor.mamabunz.Utils.InternetDetect;
import com.draranor.mamabunz.Utils.ShowUpdateDialog;
import com.draranor.mamabunz.app.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword_activity extends AppCompatActivity implements View.OnClickListener {
    TextView btn_send;
    EditText mob_text;
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgetpassword_layout);
        btn_send = (TextView) findViewById(R.id.resend_pin);
        mob_text = (EditText) findViewById(R.id.mobnum);
        pd = new ProgressDialog(this);

        btn_send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        // An empty field only gets the shake animation, 10 to 15 characters are sent, and any
        // other length (1 to 9, or 16 and more) gets the missing-number error. For example, a
        // 9-digit number is rejected while a 10-digit one is sent.
        if (mob_text.length() == 0)
            mob_text.setAnimation(shake);
        else if (mob_text.length() > 9 && mob_text.length() < 16) {
            // InternetDetect is built fresh on each click, so connectivity is checked at the
            // moment of sending.
            if (new InternetDetect(getApplicationContext()).isConnectingToInternet()) {
                pd.setMessage("Sending Pin now!");
                pd.setCancelable(false);
                pd.show();

                // Config.GetRequestBody supplies the common request fields and the mobile number
                // is added to them. A JSONException here is only logged, and the request still
                // goes out.
                JSONObject jsonb = Config.GetRequestBody(ForgetPassword_activity.this);
                try {
                    jsonb.put("mobnum", mob_text.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String url = Config.V2PostURL + "opname=forgotpassword";
                // The reply is read from "Response". "Done" shows the "Value" text as success; any
                // response containing "update" in any case opens the update dialog with "Message"
                // and "Value"; anything else shows "Value" as an error text. A missing field lands
                // in the JSONException branch.
                JsonObjectRequest forgotPasswordRequest = new JsonObjectRequest(Request.Method.POST, url, jsonb, (json) -> {
                    try {
                        String response = json.getString("Response");
                        if (response.equals("Done")) {
                            String value = json.getString("Value");
                            Toast.makeText(getApplicationContext(), value + " Follow instructions on message!", Toast.LENGTH_LONG).show();
                            pd.dismiss();
                        } else if (json.getString("Response").toLowerCase().contains("update")) {
                            ShowUpdateDialog suDialog = new ShowUpdateDialog();
                            String strMsg = json.getString("Message");
                            String strUrl = json.getString("Value");
                            suDialog.ShowUpdateDialog(ForgetPassword_activity.this, strMsg + " ", strUrl);
                            pd.dismiss();
                        } else {
                            String value = json.getString("Value");
                            pd.dismiss();
                            Toast.makeText(getApplicationContext(), value, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Server Error, Try Again!", Toast.LENGTH_LONG).show();
                        pd.dismiss();
                    }
                }, (volleyError) -> {
                    volleyError.printStackTrace();
                    pd.dismiss();
                    Toast.makeText(getApplicationContext(), "TRY AGAIN!", Toast.LENGTH_LONG).show();
                }) {

                    // Each request carries the merchant and secret headers from Config alongside
                    // the JSON content type.
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("mms_secretkey", Config.secretKey);
                        params.put("mms_merchant", Config.merchantKey);
                        params.put("Content-Type", "application/json");
                        return params;
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json";
                    }


                };
                AppController.getInstance().addToRequestQueue(forgotPasswordRequest);

            } else
                Toast.makeText(getApplicationContext(), "Internet Required!", Toast.LENGTH_SHORT).show();
        } else
            mob_text.setError(getText(R.string.mobilenumberismissing));

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
