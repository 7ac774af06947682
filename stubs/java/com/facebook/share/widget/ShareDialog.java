// Stand-in for Facebook's share dialog (not served): with no Facebook app or sign-in here, the
// link and its quote go to the system's share chooser.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return ShareLinkContent.class.isAssignableFrom(contentType);
    }

    public void show(ShareContent content) {
        ShareLinkContent link = (ShareLinkContent) content;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, link.getQuote() + " " + link.getContentUrl());
        activity.startActivity(Intent.createChooser(send, "Share"));
    }
}
