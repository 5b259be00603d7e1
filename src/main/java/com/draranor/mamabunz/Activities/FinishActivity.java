package com.draranor.mamabunz.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Calls finish() as soon as it is created.
 */
public class FinishActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
