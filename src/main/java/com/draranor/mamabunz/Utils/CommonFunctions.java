package com.draranor.mamabunz.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Patterns;

import com.draranor.mamabunz.Activities.Splash;
import com.draranor.mamabunz.R;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens: dialogs, input checks, relaunch, and intents that hand
 * off to the dialer, mail, maps and social apps.
 */
public class CommonFunctions {

    /**
     * A plain dialog with a title, a message and an OK button.
     */
    public static void ShowDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * A password is strong when it has at least one letter and at least one digit. Length and
     * the backslash / double-quote rule are checked by the caller.
     */
    public static boolean StrongPassword(String password) {
        boolean hasLetter = false, hasDigit = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (Character.isLetter(c)) hasLetter = true;
            else if (Character.isDigit(c)) hasDigit = true;
        }
        return hasLetter && hasDigit;
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * True when the text is one or more digits 0-9.
     */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("[0-9]+");
    }

    /**
     * Starts the app again from its launcher screen in a fresh task; the caller finishes itself.
     */
    public static void RelaunchApp(Activity activity) {
        Intent intent = new Intent(activity, Splash.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public boolean isConnectingToInternet(Context context) {
        return new InternetDetect(context).isConnectingToInternet();
    }

    /**
     * "13:00" gives "01:00 PM"; text that is not a 24-hour time is returned as it is.
     */
    public String Convert24to12(String time) {
        SimpleDateFormat in = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        in.setLenient(false);
        String text = time.trim();
        ParsePosition position = new ParsePosition(0);
        Date date = in.parse(text, position);
        if (date == null || position.getIndex() != text.length()) {
            return time;
        }
        return new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(date);
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public void DialNumber(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Offers the mail apps to write to the given address with the given subject.
     */
    public void SendEmail(Context context, String subject, String chooserTitle, String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        Intent chooser = Intent.createChooser(intent, chooserTitle);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Opens the profile id on "fb", "ig", "tw" or "sc": the app's own address first, the web
     * address when no app takes it. An unknown key does nothing.
     */
    public void openSocialNetwork(Context context, String which, String id) {
        switch (which) {
            case "fb":
                openWithFallback(context, new Intent(Intent.ACTION_VIEW, Uri.parse(Config.FBAddressURI + id)),
                        new Intent(Intent.ACTION_VIEW, Uri.parse(Config.FBAddressComplete + id)));
                break;
            case "ig":
                openWithFallback(context, new Intent(Intent.ACTION_VIEW, Uri.parse(Config.InstaURI + id)),
                        new Intent(Intent.ACTION_VIEW, Uri.parse(Config.InstaComplete + id)));
                break;
            case "tw":
                openWithFallback(context, new Intent(Intent.ACTION_VIEW, Uri.parse(Config.TwitterURI + id)),
                        new Intent(Intent.ACTION_VIEW, Uri.parse(Config.TwitterComplete + id)));
                break;
            case "sc":
                openWithFallback(context, new Intent(Intent.ACTION_VIEW, Uri.parse(Config.SnapChatURI + id)).setPackage("com.snapchat.android"),
                        new Intent(Intent.ACTION_VIEW, Uri.parse(Config.SnapChatURI + id)));
                break;
        }
    }

    /**
     * Opens a map app at the point, labelled with the name; the web map when no app takes the
     * geo address.
     */
    public void OpenGoogleMaps(Context context, double lat, double lng, String label) {
        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng + "(" + Uri.encode(label) + ")"));
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/search/?api=1&query=" + lat + "," + lng));
        openWithFallback(context, geo, web);
    }

    /**
     * Keeps the FCM token as "regId" in the "my_firebase_id" preferences.
     */
    public void storeRegIdInPref(String token, Context context) {
        SharedPreferences pref = context.getSharedPreferences("my_firebase_id", Context.MODE_PRIVATE);
        pref.edit().putString("regId", token).apply();
    }

    private void openWithFallback(Context context, Intent first, Intent fallback) {
        first.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fallback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(first);
        } catch (ActivityNotFoundException e) {
            context.startActivity(fallback);
        }
    }
}
