package com.draranor.mamabunz.Utils;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.app.AppController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the wheel prize claim that SpinWheel queued while offline, once a network is there. The
 * job's extras carry the claim "url" and the prize "title" and "msg". The answer is told in a
 * notification, and a won prize is saved the way SpinWheel saves it.
 */
public class NetworkQeueReciever extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        final String url = params.getExtras().getString("url");
        final String title = params.getExtras().getString("title");
        final String msg = params.getExtras().getString("msg");

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("Response").equalsIgnoreCase("Done")) {
                        getSharedPreferences("prefs_239", Context.MODE_PRIVATE).edit().putString("wonTitle", title).putString("wonDesc", msg).apply();
                        ShowSimpleNotification.ShowNotification(getApplicationContext(), title, msg);
                    } else {
                        ShowSimpleNotification.ShowNotification(getApplicationContext(), jsonObject.getString("Response"), jsonObject.getString("Value"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ShowSimpleNotification.ShowNotification(getApplicationContext(), getText(R.string.failedLabel).toString(), getText(R.string.unkownError).toString());
                }
                jobFinished(params, false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ShowSimpleNotification.ShowNotification(getApplicationContext(), getText(R.string.failedLabel).toString(), getText(R.string.errorTryAgain).toString());
                jobFinished(params, false);
            }
        });
        AppController.getInstance().addToRequestQueue(stringRequest);
        // The answer arrives later, so the job stays running until jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Stopped before the answer came: run it again later.
        return true;
    }
}
