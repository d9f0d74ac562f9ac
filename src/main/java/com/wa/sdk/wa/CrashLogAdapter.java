/*
 * An adapter that copies the files it is given into its own list; setData replaces that list and
 * clearData empties it, both refreshing the view. Each row is a TextView, made once and reused,
 * that shows only the file's name.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists crash log files, one row with the file's name each.
 */
public class CrashLogAdapter extends BaseAdapter {
    private final Context context;
    /**
     * setData copies the elements in, so later changes to the caller's list do not show until
     * setData is called again.
     */
    private final List<File> files = new ArrayList<>();

    public CrashLogAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<File> data) {
        files.clear();
        // The clear before this makes setData replace the rows instead of appending to them.
        files.addAll(data);
        notifyDataSetChanged();
    }

    public void clearData() {
        files.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public File getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so the same id can point to another file after setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because every row this adapter builds is a TextView.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(context);
            view.setTextColor(Color.BLACK);
            view.setPadding(10, 20, 10, 20);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        // Only the name is shown, not the full path.
        view.setText(getItem(position).getName());
        return view;
    }
}
