package com.draranor.mamabunz.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.draranor.mamabunz.BuildConfig;
import com.draranor.mamabunz.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backend addresses, request keys and the common JSON body. Both addresses come from the one
 * string resource server_url.
 */
public class Config {

    /**
     * POST base (server_url + "api/post?"), set by AppController.onCreate; callers append
     * "opname=...".
     */
    public static String V2PostURL;

    public static final String secretKey = "mb-secret-2116";
    public static final String merchantKey = "mb-merchant-0417";

    /**
     * Placeholder contact number: Customer_feedback treats "+966" as "no usable number".
     */
    public static final String whatsapp = "+966";

    public static final String FBAddressURI = "fb://page/";
    public static final String FBAddressComplete = "https://www.facebook.com/";
    public static final String InstaURI = "instagram://user?username=";
    public static final String InstaComplete = "https://www.instagram.com/";
    public static final String SnapChatURI = "https://www.snapchat.com/add/";
    public static final String TwitterURI = "twitter://user?screen_name=";
    public static final String TwitterComplete = "https://twitter.com/";

    /**
     * Preference key prefixes for the stored code images; the mobile number follows.
     */
    public static final String QRCodeID = "QRCode_";
    public static final String BarCodeID = "BarCode_";

    /**
     * GET base: server_url + "api/get?"; callers append "opname=...".
     */
    public static String getURL(Context context) {
        return context.getString(R.string.server_url) + "api/get?";
    }

    /**
     * The body every POST starts from: programme id, device id, FCM token, app version and
     * platform. Callers add their own fields to it.
     */
    public static JSONObject GetRequestBody(Context context) {
        JSONObject body = new JSONObject();
        SharedPreferences dp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences firebase = context.getSharedPreferences("my_firebase_id", Context.MODE_PRIVATE);
        String deviceid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            body.put("programid", dp.getString("ProgramID", ""));
            body.put("deviceid", deviceid != null ? deviceid : "");
            body.put("fcmtoken", firebase.getString("regId", ""));
            body.put("appversion", BuildConfig.VERSION_CODE);
            body.put("platform", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }
}
