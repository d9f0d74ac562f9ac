package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;

import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's share dialog (the Facebook SDK and its app can't be had here):
 * a plain dialog that shows the link to be posted.
 */
public final class ShareDialog {

    private ShareDialog() {
    }

    public static void show(Activity activity, ShareLinkContent content) {
        new AlertDialog.Builder(activity)
                .setTitle("Share on Facebook")
                .setMessage(String.valueOf(content.getContentUrl()))
                .setPositiveButton("Post", null)
                .setNegativeButton("Cancel", null)
                .show();
    }
}
