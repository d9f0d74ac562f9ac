/*
 * A dialog showing a TextView inside a ScrollView that fills the window, with black text on white
 * and 20 px padding; setContent replaces the whole text.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the text of one crash log, scrollable and selectable.
 */
public class CrashDetailDialog extends Dialog {
    private final TextView contentView;

    public CrashDetailDialog(Activity activity) {
        super(activity);
        contentView = new TextView(activity);
        contentView.setTextColor(Color.BLACK);
        contentView.setBackgroundColor(Color.WHITE);
        contentView.setPadding(20, 20, 20, 20);
        // Selectable, so parts of the log can be copied.
        contentView.setTextIsSelectable(true);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(contentView);
        // The ScrollView fills the dialog, so a log longer than the screen scrolls inside it.
        setContentView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setContent(String content) {
        contentView.setText(content);
    }
}
