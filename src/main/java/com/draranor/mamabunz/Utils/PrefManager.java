package com.draranor.mamabunz.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-level flags kept apart from the member profile, so signing out does not clear them.
 */
public class PrefManager {

    private static final String PREF_NAME = "app_launch_prefs";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    private SharedPreferences pref;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        pref.edit().putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime).apply();
    }
}
