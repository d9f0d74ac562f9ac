/*
 * Feeds a list view with text rows read from the WALogcat singleton, asking it for the count and
 * each entry on every call. The rows therefore show the log's current contents whenever the list
 * redraws.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wa.sdk.wa.common.logcat.WALogcat;

/**
 * Lists WALogcat entries: mode 1 shows logs, mode 2 shows events (LogFragment's types). Any
 * other mode gives zero rows.
 */
public class LogcatAdapter extends BaseAdapter {
    private int mode;
    private Context context;

    public LogcatAdapter(Context context,int mode){
        this.context=context;
        this.mode=mode;
    }

    @Override
    public CharSequence getItem(int position) {
        // An unknown mode leaves the item null, but getCount reports zero for that mode, so no row
        // ever asks for it.
        CharSequence item=null;
        switch (mode){
            case 1:
                item= WALogcat.getInstance().getLog(position);
                break;
            case 2:
                item= WALogcat.getInstance().getEvent(position);
                break;
        }

        return item;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when entries are added or removed.
        return position;
    }

    @Override
    public int getCount() {
        int count=0;
        switch (mode){
            case 1:
                count= WALogcat.getInstance().getLogCount();
                break;
            case 2:
                count= WALogcat.getInstance().getEventCount();
                break;
        }
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view;
        // A new TextView is styled only when there is no view to recycle; recycled views keep
        // their styling and only get new text.
        if (convertView == null) {
            convertView = view = new TextView(context);
            view.setTextColor(Color.BLACK);
            view.setPadding(5, 5, 5, 5);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        } else {
            view = (TextView) convertView;
        }


        view.setText(getItem(position));
        return convertView;
    }
}
