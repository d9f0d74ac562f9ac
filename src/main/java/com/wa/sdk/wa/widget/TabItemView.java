package com.wa.sdk.wa.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view of one tab of a tab host; subclasses inflate their content into it.
 */
public class TabItemView extends FrameLayout {

    public TabItemView(Context context) {
        super(context);
    }
}
