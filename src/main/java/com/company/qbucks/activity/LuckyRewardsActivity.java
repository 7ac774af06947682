/*
 * Shows the lucky rewards layout; onCreate only inflates it and adds no other behaviour.
 */
package com.company.qbucks.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.company.qbucks.R;

public class LuckyRewardsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky_rewards);
    }
}
