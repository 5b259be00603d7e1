package com.draranor.mamabunz.Activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Calls finish() from the constructor, before the activity is created.
 */
public class FinishActivity extends AppCompatActivity {
    public FinishActivity() {
        finish();
    }
}
