/*
 * Shows login platform choices as a grid of tiles, one per WASdkLoginType added through
 * addLoginType. Each tile prefers a bundled icon for GUEST, GOOGLE and FACEBOOK and loads the
 * type's logo URL into it. Other platforms show a spinner until the logo loads, and fall back to
 * the display name if loading fails. Tile clicks go to the listener given to setListener, which
 * must be set before tiles are tapped.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.common.utils.ImageUtils;
import com.wa.sdk.wa.user.model.WASdkLoginType;

import java.util.ArrayList;
import java.util.List;

public class ThirdLoginAdapter extends RecyclerView.Adapter<ThirdLoginAdapter.ThirdLoginViewHolder> {

    public void setListener(OnLoginTypeClickListener listener) {
        this.listener = listener;
    }

    public interface OnLoginTypeClickListener {
        void onLoginTypeClick(WASdkLoginType type);
    }

    /**
     * Holds WASdkLoginType entries in insertion order. addLoginType drops null types, and the
     * caller must call notifyDataSetChanged after adding.
     */
    private final List items = new ArrayList();
    private OnLoginTypeClickListener listener;

    public ThirdLoginAdapter() {
    }

    @Override
    public ThirdLoginViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wa_sdk_item_third_login_rect, parent, false);
        return new ThirdLoginViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ThirdLoginViewHolder holder, int position) {
        holder.bind((WASdkLoginType) items.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addLoginType(WASdkLoginType type) {
        if (type == null) return;
        items.add(type);
    }

    /**
     * Returns the live list, not a copy, so changes made through it affect the adapter.
     */
    public List getItems() {
        return items;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public static class ThirdLoginViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final TextView nameView;
        private final ProgressBar progressBar;

        public ThirdLoginViewHolder(View view) {
            super(view);
            this.iconView = view.findViewById(R.id.wa_sdk_iv_icon);
            this.nameView = view.findViewById(R.id.wa_sdk_tv_name);
            progressBar = view.findViewById(R.id.wa_sdk_pb_progress);
        }

        public void bind(WASdkLoginType type, OnLoginTypeClickListener listener) {
            Context context = itemView.getContext();

            final String platform = type.getPlatform();
            String logoUrl = type.getLogoUrl();

            int id = getIconRes(platform);
            // A zero id means there is no bundled icon. With one, the icon shows at once and the
            // name stays hidden. Without one, the spinner shows while the icon and name are
            // INVISIBLE, so they keep their space in the layout.
            final boolean iconVisible = id != 0;
            if (iconVisible) {
                iconView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                nameView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.INVISIBLE);
            }
            nameView.setText(WASdkProperties.getInstance().getChannelDisplayName(platform));
            ImageUtils.ImageLoadCallback callback = new ImageUtils.ImageLoadCallback() {
                @Override
                public void success() {
                    iconView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    nameView.setVisibility(View.GONE);
                }

                @Override
                public void fail(Exception e) {
                    // On failure, a tile with a bundled icon keeps showing it. Otherwise the
                    // spinner and icon go away and the platform's display name shows instead.
                    if (iconVisible) {
                        iconView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        nameView.setVisibility(View.GONE);
                    } else {
                        iconView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        nameView.setVisibility(View.VISIBLE);

                    }
                }
            };
            // Tiles with a bundled icon pass its id to the loader along with the URL.
            if (iconVisible) {
                ImageUtils.loadImage(context, logoUrl, id, iconView, callback);
            } else {
                ImageUtils.loadImage(context, logoUrl, iconView, callback);
            }
            Drawable rippleDrawable = itemView.getResources().getDrawable(R.drawable.wa_sdk_ripple_login_dialog_btn);
            itemView.setBackground(rippleDrawable);
            // A new listener is made on each bind, so the 1000 ms throttle starts over when a
            // holder is rebound. The captured type is the one bound now.
            itemView.setOnClickListener(new View.OnClickListener() {
                private long lastClickTime = 0;
                @Override
                public void onClick(View v) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    listener.onLoginTypeClick(type);
                }
            });
        }

        private int getIconRes(String platform) {
            // Matches exact uppercase names only. For example, "GOOGLE" gives ic_login_google and
            // "google" gives 0.
            switch (platform) {
                case "GUEST":
                    return R.drawable.ic_login_guest;

                case "GOOGLE":
                    return R.drawable.ic_login_google;

                case "FACEBOOK":
                    return R.drawable.ic_login_facebook;

                default:
                    return 0;
            }
        }
    }
}
