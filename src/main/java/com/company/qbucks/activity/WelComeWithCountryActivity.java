/*
 * Shows a welcome screen with a country picker, and on "Get Started" opens the login screen with
 * the selected country's dialing code and name code as extras. It then finishes itself, so Back
 * from login does not return here.
 */
package com.company.qbucks.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.company.qbucks.R;
import com.company.qbucks.utils.CustomButton;
import com.hbb20.CountryCodePicker;

public class WelComeWithCountryActivity extends AppCompatActivity {
    CountryCodePicker countryCodePicker;
    private CustomButton getStartedButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wel_come_with_country);

        // On API 21 and above, these flags let the layout extend behind the status bar while
        // keeping the window insets stable.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        initViews();

    }
    private void initViews(){
        countryCodePicker=(CountryCodePicker)findViewById(R.id.country_code_picker_activity);
        getStartedButton=(CustomButton)findViewById(R.id.btn_getStarted);

        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToLogin();
            }
        });

    }
    /**
     * Both codes are read from the picker at the moment of the tap.
     */
    private void moveToLogin(){
        Intent i=new Intent(this,LoginActivity.class);
        i.putExtra("countryCode",countryCodePicker.getSelectedCountryCode());
        i.putExtra("countryNameCode",countryCodePicker.getSelectedCountryNameCode());
        startActivity(i);
        finish();

    }
}
