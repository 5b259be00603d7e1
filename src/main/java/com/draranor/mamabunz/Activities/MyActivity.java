package com.draranor.mamabunz.Activities;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.draranor.mamabunz.R;
import com.draranor.mamabunz.Utils.GeneralDialogFragment;

/**
 * Shows the transactions list (the fragment Fragments.MyActivity) on its own screen, handing the
 * intent's "transactiontype" extra on as the fragment's argument. It also hosts the fragment's
 * transaction details dialog, the way BottomNavigationActivity does.
 */
public class MyActivity extends AppCompatActivity implements GeneralDialogFragment.OnDialogFragmentClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myactivity);

        // On a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            com.draranor.mamabunz.Fragments.MyActivity fragment = new com.draranor.mamabunz.Fragments.MyActivity();
            // The extras carry "transactiontype"; without extras the fragment lists all types.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.myactivity_container, fragment, "1").commit();
        }
    }

    /**
     * The fragment's layout brings its own toolbar; its view exists once onStart has run, and by
     * then the fragment has set the activity title that the toolbar shows.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.offwhite));
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    @Override
    public void onOkClicked(GeneralDialogFragment dialog) {

    }

    @Override
    public void onCancelClicked(GeneralDialogFragment dialog) {

    }

    @Override
    public void onRedeemClicked(GeneralDialogFragment dialog, String giftText, int position, Button button) {

    }

    @Override
    public void onClosedClicked(GeneralDialogFragment dialog) {
        dialog.dismiss();
    }
}
