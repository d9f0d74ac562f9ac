/*
 * Wraps Glide requests that load remote images into ImageViews. The loadImage overloads differ by
 * placeholder, error image and fixed size, loadImageCenterCrop adds a center crop, and
 * preloadImage only fetches an image into the cache. Every entry point returns without starting a
 * request when the URL is empty. Overloads that take an ImageLoadCallback attach a RequestListener
 * that reports success or failure and returns false, so Glide still handles the result itself, for
 * example by setting the drawable on the target. Only the two callback-taking loadImage overloads
 * first require that the context resolve to an activity.
 */
package com.wa.sdk.wa.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUiUtils;
import com.wa.sdk.wa.SdkConstants;

public class ImageUtils {

    private ImageUtils() {
    }

    /**
     * The placeholder stays on the target until the request finishes.
     */
    public static void loadImage(Context context, String imgUrl, int placeholderId, ImageView target, ImageLoadCallback callback) {
        if (StringUtil.isEmpty(imgUrl)) {
            return;
        }

        // When no activity can be resolved from the context, the request is skipped and only an
        // error is logged.
        Activity activity = WAUiUtils.getActivityByContext(context);
        if (activity == null) {
            LogUtil.e(SdkConstants.logTag, "loadImage error: activity is null or destroyed. ");
            return;
        }

        // Glide.with(context) ties the request to that context's lifecycle.
        Glide.with(context).load(imgUrl).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (callback != null) {
                    callback.fail(e);
                }
                // Returning false lets Glide go on with its normal failure handling for the
                // target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (callback != null) {
                    callback.success();
                }
                // Returning false lets Glide set the loaded drawable on the target.
                return false;
            }
        }).placeholder(placeholderId).into(target);
    }

    /**
     * Unlike the loadImage overloads that take a callback, this method does not check for an
     * activity before starting.
     */
    public static void loadImageCenterCrop(final Context context, String url, ImageView target, int width, int height, ImageLoadCallback callback) {
        if (StringUtil.isEmpty(url)) {
            return;
        }

        RequestOptions requestOptions = new RequestOptions();
        // override decodes to width × height, and centerCrop scales the image to fill that box and
        // then cuts off the overflow. For example, a 400×200 image in a 100×100 box scales by
        // max(0.25, 0.5) = 0.5 to 200×100, and 50 px are cut from each side.
        requestOptions.override(width, height);
        requestOptions.centerCrop();
        Glide.with(context).load(url).apply(requestOptions).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (callback != null) {
                    callback.fail(e);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (callback != null) {
                    callback.success();
                }
                return false;
            }
        }).into(target);
    }

    /**
     * The callback is invoked without a null check in this method, so callers must pass one.
     */
    public static void preloadImage(final Context context, String mImgUrl, ImageLoadCallback callback) {
        if (context == null || StringUtil.isEmpty(mImgUrl)) {
            return;
        }

        Glide.with(context).load(mImgUrl).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                callback.fail(e);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                callback.success();
                return false;
            }
        }).preload();
    }

    public static void loadImage(Context context, String imgUrl, ImageView target, ImageLoadCallback callback) {
        if (StringUtil.isEmpty(imgUrl)) {
            return;
        }

        Activity activity = WAUiUtils.getActivityByContext(context);
        if (activity == null) {
            LogUtil.e(SdkConstants.logTag, "loadImage error: activity is null or destroyed. ");
            return;
        }

        Glide.with(context).load(imgUrl).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (callback != null) {
                    callback.fail(e);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (callback != null) {
                    callback.success();
                }
                return false;
            }
        }).into(target);
    }

    /**
     * fail receives Glide's exception, which Glide marks as nullable.
     */
    public interface ImageLoadCallback {

        void success();

        void fail(Exception e);
    }

    public static void loadImage(Context context, String imgUrl, ImageView target) {
        // Passing a null callback still goes through the activity check of the overload it calls.
        ImageUtils.loadImage(context, imgUrl, target, null);
    }

    public static void loadImage(Context context, String imgUrl, ImageView target, int placeholderId) {
        if (StringUtil.isEmpty(imgUrl)) {
            return;
        }

        // This overload and the sized overloads below skip the activity check and take no
        // callback.
        Glide.with(context).load(imgUrl).placeholder(placeholderId).into(target);
    }

    public static void loadImage(Context context, String imgUrl, ImageView target, int width, int height, int placeholderId, int errorId) {
        if (StringUtil.isEmpty(imgUrl)) {
            return;
        }

        RequestOptions options = new RequestOptions();
        options.override(width, height);
        // The error drawable replaces the placeholder if the load fails.
        Glide.with(context).load(imgUrl).placeholder(placeholderId).error(errorId).apply(options).into(target);
    }

    public static void loadImage(Context context, String imgUrl, ImageView target, int width, int height, int placeholderId) {
        if (StringUtil.isEmpty(imgUrl)) {
            return;
        }

        RequestOptions options = new RequestOptions();
        options.override(width, height);
        Glide.with(context).load(imgUrl).placeholder(placeholderId).apply(options).into(target);
    }
}
