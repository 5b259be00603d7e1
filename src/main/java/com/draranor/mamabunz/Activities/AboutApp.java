/*
 * Shows the about screen and fills its version label from the installed package's versionName,
 * adding a tag when the app is built debuggable.
 */
package com.draranor.mamabunz.Activities;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.draranor.mamabunz.R;

public class AboutApp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
        TextView versionTV = findViewById(R.id.versionTV);
        String versionName = "";
        try {
            versionName = versionName + getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Falls back to "0.0.0" when the package manager cannot find this app's own package.
            versionName = "0.0.0";
        }
        // For version 1.2 on a debuggable build the label reads "( Version 1.2 ( Developer Mode )
        // )"; on other builds the inner tag is dropped.
        versionTV.setText("( Version " + versionName + ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? " ( Developer Mode )" : "") + " )");
    }
}
