/*
 * getInstance gives the object saved in onCreate, and the request queue is made on first use.
 * Every request added goes out tagged with TAG, so they can all be cancelled together by that tag.
 * Config.V2PostURL stays null until onCreate has run.
 */
package com.draranor.mamabunz.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.draranor.mamabunz.Activities.CrashReportActivity;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.Utils.Config;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The application: holds the one Volley request queue, sets the POST address from the server
 * setting, and hands any uncaught exception to CrashReportActivity before the process ends.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run; Application.onCreate runs before any
        // activity, service or receiver of the app.
        mInstance = this;
        Config.V2PostURL = getString(R.string.server_url) + "api/post?";

        // This replaces the default handler for every thread, and no earlier handler is called
        // after it.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                StringWriter stackTrace = new StringWriter();
                throwable.printStackTrace(new PrintWriter(stackTrace));

                Intent intent = new Intent(getApplicationContext(), CrashReportActivity.class);
                intent.putExtra("stackTrace", stackTrace.toString());
                intent.putExtra("userdetial", getUserDetails());
                // NEW_TASK is needed to start an activity from the application context, and
                // CLEAR_TASK starts the report screen in a fresh task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

                // The crashed process ends right after the report screen is requested.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(10);
            }
        });
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * Built from the application context, so the queue holds no reference to an activity.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Tagging every request the same way lets cancelAll(TAG) drop all pending requests at
        // once.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * The member's details from the profile that sign up / sign in store in "prefs_239", in the
     * same form the feedback mail uses.
     */
    private String getUserDetails() {
        // Any key that sign up or sign in never stored reads as " - ".
        SharedPreferences sp = getSharedPreferences("prefs_239", Context.MODE_PRIVATE);
        return "\n******User Information*******\n***MemberID : " + sp.getString("MemberID", " - ") + "***" +
                "\n***CardType  : " + sp.getString("cardType", " - ") + "***" +
                "\n***CardNum  : " + sp.getString("CardNumber", " - ") + "***" +
                "\n***-------------------------------------***" +
                "\n***Name   : " + sp.getString("FullName", " - ") + "***" +
                "\n***Mobile :  " + sp.getString("mobilenumber", " - ") + "***" +
                "\n***Email   : " + sp.getString("Email", " - ") + "***" +
                "\n******User Information*******";
    }
}
