/*
 * Shows the referral screen: a toolbar with the user's point total, an ad banner, and a
 * start-referring button that opens a dialog of share targets. Each target builds the same
 * referral message and a Play Store link that carries the stored referral key as its referrer
 * parameter. A target then resolves one matching installed app through getShareIntent, hands the
 * link to the Facebook ShareDialog, or falls back to a generic chooser through sharebutton. The
 * dialog is kept in shareAppsDialog so that each target's click handler can dismiss it after
 * acting.
 */
package com.company.qbucks.activity;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.company.qbucks.R;
import com.company.qbucks.utils.Common;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class NewReferralPolicyActivity extends AppCompatActivity implements View.OnClickListener {

    TextView pointsText, titleText;
    private LinearLayout LLStartReferring;
    /**
     * Point amount inserted into both share messages; it is text, so it is concatenated as-is
     * rather than formatted.
     */
    private String earnPoints = "25";
    private AdView mAdView;
    /**
     * Holds the dialog built by the latest shareViaAppsDialog call; every share-target listener
     * dismisses it after acting, and each new call replaces it.
     */
    AlertDialog shareAppsDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_referral_policy);


        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_points);
        // Must run before getSupportActionBar, which returns the toolbar installed here; hiding
        // the default title leaves the custom title TextView as the only title.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle("");
        AppEventsLogger.newLogger(this).logEvent("NewReferralPolicyActvity");
        pointsText = (TextView) mToolbar.findViewById(R.id.txt_points);
        // The total comes from the "points" preference (default "0") and is shown through
        // Common.humanReadableByteCount; tapping it opens PointsActivity.
        pointsText.setText(Common.humanReadableByteCount(Common.getStringPref(this, "points", "0")));
        pointsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewReferralPolicyActivity.this, PointsActivity.class);
                startActivity(intent);
            }
        });
        titleText = (TextView) mToolbar.findViewById(R.id.title);
        titleText.setText("Referal Policy");
        ImageView backButton = (ImageView) mToolbar.findViewById(R.id.imgToolbarBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow only finishes, returning to whichever activity launched this one.
                finish();
            }
        });

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // A fresh banner is requested with default settings each time the activity is created.
        mAdView.loadAd(adRequest);

        LLStartReferring = (LinearLayout) findViewById(R.id.LLStartReferring);
        // The activity itself is the listener; its onClick routes this view's id to
        // shareViaAppsDialog.
        LLStartReferring.setOnClickListener(this);
    }

    // build referral url
    private String buildReferalSubtitle() {
        // Appends the stored referral key as the referrer query parameter, with a fixed default
        // when none is stored, so the result is never null; for key abc the link ends with
        // &referrer=abc.
        return "https://play.google.com/store/apps/details?id=com.company.qbucks" + "&referrer=" + Common.getStringPref(this, "referralKey", "qbucks123");
    }
    /**
     * Inflates the share-target layout, wires one click listener per icon, then creates and shows
     * the dialog; the listeners read shareAppsDialog at click time, and it is assigned below
     * before show, so it is set by the time any icon can be tapped.
     */
    private void shareViaAppsDialog() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        final View mShareUnlockedView = getLayoutInflater().inflate(R.layout.share_via_apps_dialog, null);
        ImageView facebookIcon = (ImageView) mShareUnlockedView.findViewById(R.id.facebookIcon);
        ImageView twitterIcon = (ImageView) mShareUnlockedView.findViewById(R.id.twitterIcon);
        ImageView mailIcon = (ImageView) mShareUnlockedView.findViewById(R.id.mailIcon);
        ImageView whatsappIcon = (ImageView) mShareUnlockedView.findViewById(R.id.whatsappIcon);
        ImageView space = (ImageView) mShareUnlockedView.findViewById(R.id.msgIcon);

        // Used as the share subject and the Facebook quote; unlike the link, a missing referral
        // key leaves the quoted code empty here.
        final String quoteText = "  Install Qbucks app and earn "+earnPoints+" points." +
                "By using my referal code \"" + Common.getStringPref(this,"referralKey","") + "\".Link to install the app is ";


        twitterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list holds at most one intent, so after remove(0) the EXTRA_INITIAL_INTENTS
                // array is always empty and the chooser offers only the resolved target.
                final List<Intent> targetedShareIntents = new ArrayList<Intent>();
                // Looks for an installed send handler whose package or activity name contains this
                // lowercase substring; null means none matched.
                Intent share = getShareIntent("twitter",quoteText, buildReferalSubtitle());
                if (share != null) {
                    targetedShareIntents.add(share);
                }

                if (targetedShareIntents.size() != 0) {
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                    startActivity(chooserIntent);
                } else {
                    Toast.makeText(NewReferralPolicyActivity.this, "Twiiter app not found on this phone", Toast.LENGTH_SHORT).show();
                }
                // Dismissed whether the share started or the not-found toast was shown.
                if(shareAppsDialog!=null&&shareAppsDialog.isShowing())
                {
                    shareAppsDialog.dismiss();
                }
            }
        });
        whatsappIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<Intent> targetedShareIntents = new ArrayList<Intent>();
                Intent share = getShareIntent("whatsapp",quoteText, buildReferalSubtitle());
                if (share != null) {
                    targetedShareIntents.add(share);
                }

                if (targetedShareIntents.size() != 0) {
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                    startActivity(chooserIntent);
                } else {
                    Toast.makeText(NewReferralPolicyActivity.this, "Whatsapp app not found on this phone", Toast.LENGTH_SHORT).show();
                }
                if(shareAppsDialog!=null&&shareAppsDialog.isShowing())
                {
                    shareAppsDialog.dismiss();
                }
            }
        });
        mailIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<Intent> targetedShareIntents = new ArrayList<Intent>();
                // Matched by a package-name substring rather than a short app name, so only
                // activities from that package qualify.
                Intent share = getShareIntent("com.google.android.gm",quoteText, buildReferalSubtitle());
                if (share != null) {
                    targetedShareIntents.add(share);
                }

                if (targetedShareIntents.size() != 0) {
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                    startActivity(chooserIntent);
                } else {
                    Toast.makeText(NewReferralPolicyActivity.this, "Gmail app not found on this phone", Toast.LENGTH_SHORT).show();
                }
                if(shareAppsDialog!=null&&shareAppsDialog.isShowing())
                {
                    shareAppsDialog.dismiss();
                }
            }
        });
        space.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the generic chooser instead of a targeted intent, so any installed
                // plain-text send handler can receive the link.
                sharebutton(buildReferalSubtitle());
                if(shareAppsDialog!=null&&shareAppsDialog.isShowing())
                {
                    shareAppsDialog.dismiss();
                }
            }
        });
        facebookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialog mShareDialog = new ShareDialog(NewReferralPolicyActivity.this);
                // When the share dialog cannot present link content nothing is shown, but the
                // picker is still dismissed below.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    // The content URL is the referral link, and the quote carries the referral
                    // message.
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(buildReferalSubtitle()))
                            .setImageUrl(Uri.parse("http://rewards-web.example/images/logo.png"))
                            .setContentTitle("Qbucks App")
                            .setContentDescription("Qbucks App")
                            .setQuote("" + quoteText)
                            .build();

                    mShareDialog.show(linkContent);

                }
                if(shareAppsDialog!=null&&shareAppsDialog.isShowing())
                {
                    shareAppsDialog.dismiss();
                }
            }
        });
        // Cancelable by back press and by outside touch; the transparent window background lets
        // the inflated layout's own shape show through.
        alertDialog.setView(mShareUnlockedView);
        alertDialog.setCancelable(true);
        shareAppsDialog = alertDialog.create();
        shareAppsDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

            @Override
            public void onCancel(DialogInterface arg0) {
            }});
        shareAppsDialog.setCanceledOnTouchOutside(true);
        shareAppsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        shareAppsDialog.show();

    }
    /**
     * Builds an ACTION_SEND text/plain intent, asks the package manager for every activity that
     * can handle it, and pins the intent to the first one whose lowercased package or activity
     * name contains type. Only the names are lowercased, so type must itself be lowercase to
     * match. subject goes into EXTRA_SUBJECT and text into EXTRA_TEXT.
     */
    private Intent getShareIntent(String type, String subject, String text) {
        boolean found = false;
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");

        // gets the list of activities that can handle the share intent.
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
        System.out.println("resinfo: " + resInfo);
        // An empty query result skips the loop and returns null directly.
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                if (info.activityInfo.packageName.toLowerCase().contains(type) || info.activityInfo.name.toLowerCase().contains(type)) {
                    share.putExtra(Intent.EXTRA_SUBJECT, subject);
                    share.putExtra(Intent.EXTRA_TEXT, text);
                    // Setting both the package and an explicit component makes the intent open
                    // exactly the matched activity.
                    share.setPackage(info.activityInfo.packageName);
                    share.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                    found = true;
                    // The first match wins, and later handlers from the same app are ignored.
                    break;
                }
            }
            if (!found)
                share = null;

            return share;
        }
        return null;
    }
    /**
     * Opens the system chooser for a plain-text send: the subject combines the stored first name,
     * the point amount and the referral key, and the link, when non-null, becomes the body text.
     * Both preference reads default to empty strings.
     */
    public void sharebutton(String subTitle) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, Common.getStringPref(this,"firstName","") + " refered you to install Qbucks and earn "+earnPoints+" points."
                + "Referal code \"" + Common.getStringPref(this,"referralKey","") + "\".Link to install the app is ");
        if (subTitle != null) {
            sendIntent.putExtra(Intent.EXTRA_TEXT, subTitle);
        }

        this.startActivity(Intent.createChooser(sendIntent, "Share link!"));
    }

    @Override
    public void onClick(View v) {
        // Only the start-referring view is handled; clicks from any other view using this listener
        // are ignored.
        switch (v.getId()){
            case R.id.LLStartReferring:
                shareViaAppsDialog();
                break;
        }
    }
}
