/*
 * Builds a toolbar with the reward name from the rewardName extra, the stored points balance and a
 * back arrow that finishes the activity. It then shows the floatingText extra and loads the
 * trackingUrl extra in a WebView with JavaScript on. Everything shown comes from the launching
 * intent; the activity keeps no state of its own.
 */
package com.company.qbucks.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.company.qbucks.R;
import com.company.qbucks.utils.Common;
import com.facebook.appevents.AppEventsLogger;

/**
 * An affiliate reward: the partner's page (trackingUrl) under the reward's floating text.
 */
public class AffliateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_affliate);
        AppEventsLogger.newLogger(this).logEvent("AffliateActivity");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_points);
        setSupportActionBar(toolbar);
        // Hiding the action bar title leaves the toolbar's own title view as the only heading.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) toolbar.findViewById(R.id.title)).setText(getIntent().getStringExtra("rewardName"));
        ((TextView) toolbar.findViewById(R.id.txt_points)).setText(Common.humanReadableByteCount(Common.getStringPref(this, "points", "0")));
        toolbar.findViewById(R.id.imgToolbarBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView floatingText = (TextView) findViewById(R.id.floatingText);
        String text = getIntent().getStringExtra("floatingText");
        floatingText.setText(text);
        // A missing or empty extra hides the banner with GONE, so it takes no space in the layout.
        floatingText.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("trackingUrl"));
    }
}
