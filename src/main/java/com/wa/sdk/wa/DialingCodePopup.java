/*
 * Shows the countries as a focusable popup whose ListView rows are bound straight from the
 * dialingCodes list passed in. A row click looks the country up in that same list by position,
 * passes it and its flag resource to the listener if one is set, and closes the popup. showBelow
 * places the popup under a row by shifting it horizontally from the anchor to the row's padded
 * left edge.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wa.sdk.wa.common.utils.IntlDialingCodeUtils;

import java.util.List;

/**
 * Drop-down list of countries (flag, name, dialing code) under the mobile number row. Picking one
 * tells the listener the country and its flag drawable, then closes the list.
 */
public class DialingCodePopup extends PopupWindow {

    public interface OnItemSelectedListener {
        /**
         * flagResId comes from IntlDialingCodeUtils.getFlagResId for the bean's ISO2 code, the
         * same lookup the row uses for its flag image.
         */
        void onItemSelected(DialingCodeBean bean, int flagResId);
    }

    private OnItemSelectedListener listener;

    public DialingCodePopup(Context context, List<DialingCodeBean> dialingCodes, int width) {
        // The height comes from a fixed dimension, not the row count. The final true makes the
        // popup focusable.
        super(LayoutInflater.from(context).inflate(R.layout.wa_sdk_popup_dialing_code, null), width,
                context.getResources().getDimensionPixelSize(R.dimen.wa_sdk_dialing_code_popup_height), true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.wa_sdk_popup_bg)));
        ListView listView = getContentView().findViewById(R.id.wa_sdk_lv_dialing_code);
        // The adapter reads the list on each call, so its size and order decide both the rows and
        // the click lookup.
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return dialingCodes.size();
            }

            @Override
            public DialingCodeBean getItem(int position) {
                return dialingCodes.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Recycled rows are reused, and all three views are set again below, so no text or
                // flag from an earlier country stays.
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.wa_sdk_item_dialing_code, parent, false);
                }
                DialingCodeBean bean = getItem(position);
                ((ImageView) view.findViewById(R.id.wa_sdk_iv_flag))
                        .setImageResource(IntlDialingCodeUtils.getFlagResId(context, bean.getIso2Code()));
                ((TextView) view.findViewById(R.id.wa_sdk_tv_country)).setText(bean.getName());
                ((TextView) view.findViewById(R.id.wa_sdk_tv_dial_code)).setText("+" + bean.getDialCode());
                return view;
            }
        });
        // position indexes dialingCodes directly, matching getItemId.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            DialingCodeBean bean = dialingCodes.get(position);
            if (listener != null) {
                listener.onItemSelected(bean, IntlDialingCodeUtils.getFlagResId(context, bean.getIso2Code()));
            }
            // The popup closes even when no listener is set.
            dismiss();
        });
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the list under the anchor, lined up with the left edge of the anchor's row.
     */
    public void showBelow(View anchor, ViewGroup parent) {
        // anchor.getLeft() is measured within the anchor's own parent, so this expects anchor to
        // be a direct child of parent. Example: padding 16, anchor left 120 gives an x offset of
        // -104, so the popup starts 16px into the row.
        showAsDropDown(anchor, parent.getPaddingLeft() - anchor.getLeft(), 0);
    }
}
