/*
 * Shows the rewards program screen with an up-navigation toolbar and the member's stored balance.
 * The balance is read as strings from the app's private shared preferences, and nothing is fetched
 * from the network here.
 */
package com.draranor.mamabunz.Activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.draranor.mamabunz.R;

public class AboutRewards extends AppCompatActivity {

    Toolbar toolbar;
    TextView rewardsTV,youhaveTV;
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_rewards);
        toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getText(R.string.RewardsProgram));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.offwhite));
        // The toolbar navigation icon behaves the same as the system back button.
        toolbar.setNavigationOnClickListener(view -> {
            onBackPressed();
        });
        rewardsTV = (TextView) findViewById(R.id.rewardsTV);
        youhaveTV = (TextView) findViewById(R.id.youhaveTV);
        sp = getSharedPreferences("prefs_239", MODE_PRIVATE);
        rewardsTV.setTextColor(getResources().getColor(R.color.grey_active));
        // The balance labels are overwritten only when a SAR balance has been saved, so otherwise
        // the layout's own text stays. The points value is read with a "0" default even then, so a
        // saved SAR balance with no stored points shows "0" points.
        if(sp.contains("CurrentBalanceSAR")){
            rewardsTV.setText(sp.getString("CurrentBalanceSAR","0")+" " +getText(R.string.SAR));
            youhaveTV.setText(getText(R.string.youhave)+" " +sp.getString("CurrentBalancePoints","0") +" "+getText(R.string.pointss));
        }

    }
}
