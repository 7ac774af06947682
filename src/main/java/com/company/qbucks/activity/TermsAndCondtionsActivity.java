/*
 * Shows the terms and conditions by loading a remote HTML page into a WebView with JavaScript
 * enabled. The toolbar carries a fixed title with its points counter hidden. A Facebook app event
 * is logged each time the screen is created. Both the toolbar back image and the home action close
 * the activity.
 */
package com.company.qbucks.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.qbucks.R;
import com.facebook.appevents.AppEventsLogger;

public class TermsAndCondtionsActivity extends AppCompatActivity {

    private WebView webView;
    TextView pointsText;

    String welcomeText = "Welcome to the BETA version of Rewardly App which is made available by Acme Education Corp a company registered in India with its registered office at Sample City, Sample Area - 000000 and , a company incorporated under the provisions of the Companies Act, 1956, having its registered office at 1 Example Street, Example Town – 000 000 and corporate office at Unit 2, Example Business Park, Example City – 000 001 (hereinafter individually referred to as (“ACME”).";
    String introText = "This ‘App’ is published by or on behalf of Acme Education Corp and Rewardly (Sample City) which shall be jointly referred to as “Rewardly” or “We” or “Us“.";
    String fullText = welcomeText + introText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_condtions);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_terms);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        // Logged from onCreate, so the event fires again whenever the activity is recreated, for
        // example on rotation.
        logger.logEvent("TermsAndConditionsActivity");

        pointsText = (TextView) toolbar.findViewById(R.id.txt_points);
        // GONE, unlike INVISIBLE, also frees the counter's space in the toolbar layout.
        pointsText.setVisibility(View.GONE);
        TextView text = (TextView)toolbar.findViewById(R.id.title);
        text.setText("Terms And Conditions");

        webView = (WebView) findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);
        // The text shown comes entirely from the server page, so it can change without an app
        // update and needs a connection.
        webView.loadUrl("http://api.example/termsAndCondtions.html");

        ImageView imageClose = (ImageView)toolbar.findViewById(R.id.imgToolbarBack);
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home item is the action bar's up control. After finishing, the call still falls
            // through to super.onOptionsItemSelected, whose result is returned.
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
