package com.draranor.mamabunz.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.draranor.mamabunz.R;

/**
 * The "update required" answer: a dialog with the server's message whose button opens the store
 * address the server sent.
 */
public class ShowUpdateDialog {

    public static void ShowUpdateDialog(final Activity activity, String message, final String url) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.updatebtn_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .show();
    }
}
