/*
 * Each newInstance packs its values, in a fixed order, into one string array stored with the type
 * in the fragment's arguments. onCreateDialog reads them back and picks the layout by type:
 * "transDetails" gets the labelled transaction rows, and every other type, null included, gets the
 * terms layout, which reads indexes 0 to 2. The content views are built in code, with sizes
 * converted from dp. Button handlers look up the host activity only when tapped, so the activity
 * attached at that moment receives the call.
 */
package com.draranor.mamabunz.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draranor.mamabunz.R;

/**
 * The app's general dialog, built in code. Type "SignUp" shows the terms page with OK and cancel;
 * type "transDetails" shows one transaction with a close button. Button taps go to the host
 * activity when it implements OnDialogFragmentClickListener.
 */
public class GeneralDialogFragment extends DialogFragment {

    public interface OnDialogFragmentClickListener {
        void onOkClicked(GeneralDialogFragment dialog);

        void onCancelClicked(GeneralDialogFragment dialog);

        void onClosedClicked(GeneralDialogFragment dialog);

        void onRedeemClicked(GeneralDialogFragment dialog, String text, int position, Button button);
    }

    /**
     * Argument keys shared by create and onCreateDialog.
     */
    private static final String TYPE = "type";
    private static final String VALUES = "values";

    /**
     * Type "SignUp": the title, the message and the address of the terms page.
     */
    public static GeneralDialogFragment newInstance(String type, String title, String message, String url) {
        // Index order matters: onCreateDialog uses index 0 as the title, and termsView gets index
        // 1 as the message and index 2 as the page address.
        return create(type, new String[]{title, message, url});
    }

    /**
     * Type "transDetails": the branch, title, type code, points, amount, transaction id, invoice
     * and date of one transaction.
     */
    public static GeneralDialogFragment newInstance(String type, String branchTitle, String title, String transType,
                                                    String points, String amount, String transactionId, String invoice, String date) {
        // This order must match the labels array in transactionView, where index 2 is the type
        // code that typeName turns into a name.
        return create(type, new String[]{branchTitle, title, transType, points, amount, transactionId, invoice, date});
    }

    /**
     * Keeping the values in the arguments rather than in fields lets the framework hand them back
     * when it recreates the fragment.
     */
    private static GeneralDialogFragment create(String type, String[] values) {
        GeneralDialogFragment fragment = new GeneralDialogFragment();
        Bundle args = new Bundle();
        args.putString(TYPE, type);
        args.putStringArray(VALUES, values);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only instances made through create have arguments, so a fragment built with the bare
        // constructor fails here.
        String type = getArguments().getString(TYPE);
        String[] values = getArguments().getStringArray(VALUES);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Calling equals on the literal makes a null type fall through to the terms branch instead
        // of throwing.
        if ("transDetails".equals(type)) {
            builder.setTitle(R.string.gdf_trans_details);
            builder.setView(transactionView(values));
            builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With no listener the tap only closes the dialog, because AlertDialog buttons
                    // dismiss it on their own.
                    OnDialogFragmentClickListener listener = listener();
                    if (listener != null) listener.onClosedClicked(GeneralDialogFragment.this);
                }
            });
        } else {
            builder.setTitle(values[0]);
            builder.setView(termsView(values[1], values[2]));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    OnDialogFragmentClickListener listener = listener();
                    if (listener != null) listener.onOkClicked(GeneralDialogFragment.this);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    OnDialogFragmentClickListener listener = listener();
                    if (listener != null) listener.onCancelClicked(GeneralDialogFragment.this);
                }
            });
        }
        return builder.create();
    }

    /**
     * Gives null when the fragment is detached, since getActivity is then null and instanceof
     * fails.
     */
    private OnDialogFragmentClickListener listener() {
        Activity activity = getActivity();
        return activity instanceof OnDialogFragmentClickListener ? (OnDialogFragmentClickListener) activity : null;
    }

    /**
     * Converts dp to pixels and truncates: at density 2.0, dp(20) is 40 px; at density 1.5, dp(5)
     * is 7.5, which becomes 7.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * The message above the terms page, which loads in the dialog itself.
     */
    private LinearLayout termsView(String message, String url) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dp(20), dp(8), dp(20), 0);

        TextView messageTV = new TextView(getActivity());
        messageTV.setText(message);
        layout.addView(messageTV);

        WebView webView = new WebView(getActivity());
        // With a WebViewClient set, links inside the terms page open in this WebView rather than
        // in an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        // The WebView gets half the screen height in pixels, for example 960 px on a 1920 px tall
        // screen.
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDisplayMetrics().heightPixels / 2));
        return layout;
    }

    /**
     * One labelled row per transaction field; the type code is shown as its name.
     */
    private ScrollView transactionView(String[] values) {
        // The loop runs labels.length times, which is 8, so values must hold at least eight
        // entries in the second newInstance order.
        int[] labels = {R.string.gdf_branch, R.string.gdf_brand, R.string.gdf_type, R.string.gdf_points,
                R.string.gdf_amount, R.string.gdf_transaction_id, R.string.gdf_invoice, R.string.gdf_date};
        // Working on a clone leaves the type code in the arguments untouched; for example a code
        // of "2" is shown as the redeemed label.
        String[] shown = values.clone();
        shown[2] = typeName(values[2]);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dp(20), dp(8), dp(20), dp(8));
        for (int i = 0; i < labels.length; i++) {
            LinearLayout row = new LinearLayout(getActivity());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(0, dp(4), 0, dp(4));

            TextView labelTV = new TextView(getActivity());
            labelTV.setText(labels[i]);
            labelTV.setTypeface(Typeface.DEFAULT_BOLD);
            // Zero width with weights 1 and 1.5 splits each row 2 to 3, giving the label 40% of
            // the width and the value 60%.
            row.addView(labelTV, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

            TextView valueTV = new TextView(getActivity());
            valueTV.setText(shown[i]);
            row.addView(valueTV, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.5f));

            layout.addView(row);
        }
        // The scroll view keeps all eight rows reachable when the dialog is shorter than the list.
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(layout);
        return scrollView;
    }

    /**
     * "1" earned, "2" redeemed, "3" or "4" cancelled; any other code is shown as it is.
     */
    private String typeName(String code) {
        if ("1".equals(code)) return getString(R.string.gdf_type_earned);
        if ("2".equals(code)) return getString(R.string.gdf_type_redeemed);
        if ("3".equals(code) || "4".equals(code)) return getString(R.string.gdf_type_cancelled);
        return code;
    }
}
