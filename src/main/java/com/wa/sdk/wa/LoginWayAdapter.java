package com.wa.sdk.wa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wa.sdk.wa.user.model.WASdkLoginType;

import java.util.ArrayList;
import java.util.List;

/**
 * The login ways of the China login page, one row each: the account (mobile number) login, the
 * guest login, or a platform by its name.
 */
public class LoginWayAdapter extends BaseAdapter {

    private final Context context;
    private final List<WASdkLoginType> loginWays = new ArrayList<>();

    public LoginWayAdapter(Context context) {
        this.context = context;
    }

    /**
     * Adds a way at the end; with notify the list shows it at once.
     */
    public void addLoginWay(WASdkLoginType loginWay, boolean notify) {
        loginWays.add(loginWay);
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return loginWays.size();
    }

    @Override
    public WASdkLoginType getItem(int position) {
        return loginWays.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        String platform = getItem(position).getPlatform();
        if ("WINGA".equals(platform) || "ACCOUNT".equals(platform)) {
            view.setText(R.string.wa_sdk_login_way_account);
        } else if ("GUEST".equals(platform)) {
            view.setText(R.string.wa_sdk_login_way_guest);
        } else {
            view.setText(platform);
        }
        return view;
    }
}
