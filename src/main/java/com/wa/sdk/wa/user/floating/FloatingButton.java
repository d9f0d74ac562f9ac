/*
 * Shows a draggable round button in the activity's window through WindowManager, snaps it to the
 * left or right screen edge, and keeps its position in shared preferences between uses. create
 * builds the button, and the constructor runs init only for a live activity. init sizes the
 * button, computes edge bounds from the real display size, restores the saved position and adds
 * the view. After the decor view lays out, init recomputes the bounds from the decor size and
 * moves the button again. onTouch drags the button by changing params, animates it to the nearer
 * edge on release, and savePosition stores the result and tells UpdateViewListener.
 */
package com.wa.sdk.wa.user.floating;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUiUtils;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.core.WASdkOnlineParameter;

@SuppressLint("AppCompatCustomView")
public class FloatingButton extends AppCompatButton implements View.OnTouchListener {
    /**
     * Screen size in pixels. init first takes it from the real display size, and the posted decor
     * callback then replaces it with the decor view's size.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Half of screenWidth. A button whose x is greater than this snaps to the right edge,
     * otherwise to the left edge.
     */
    private int centerX;
    /**
     * Set to -radius, so at the left edge half of the button lies off screen.
     */
    private int leftSideX;
    /**
     * Set to screenWidth - radius. For example, a width of 1080 and a radius of 84 give 996, which
     * leaves half of a 168-pixel button past the right edge.
     */
    private int rightSideX;
    /**
     * Largest y that keeps the whole button above the bottom edge: screenHeight minus the button's
     * diameter.
     */
    private int bottomSideY;
    /**
     * Layout params shared by init, dragging, the snap animation, placeAt and applyCutoutMargin.
     * Each change takes effect only when it is pushed with updateViewLayout.
     */
    private WindowManager.LayoutParams params;
    private WindowManager windowManager;

    /**
     * Drawable cached by setActive and setDefaultBackground. It stays null until the default or
     * remote image is applied, and it is reset to null when Glide clears its target.
     */
    private Drawable background = null;

    // 按钮拖动
    private WASharedPrefHelper prefHelper;
    /**
     * Raw screen coordinates at ACTION_DOWN, paired with the params position at that moment in
     * startX and startY. Drag offsets are measured from both pairs.
     */
    private float touchDownX = 0;
    private float touchDownY = 0;
    private int startX = 0;
    private int startY = 0;
    private UpdateViewListener mUpdateViewListener;
    private boolean clickPending = false; // 按钮被单击待处理
    /**
     * Set by remove. It is checked before each later updateViewLayout call, because the view may
     * no longer be attached to the window manager.
     */
    private boolean mIsRemove;
    private String backgroundUrl;
    /**
     * Read once in init from the configuration orientation. Cutout handling runs only when it is
     * true.
     */
    private boolean mIsLand;// 横屏
    /**
     * 刘海的安全区域，目前仅对左侧有刘海的情况有效
     */
    private int cutoutInset;
    /**
     * Half of the button size in pixels, read from the dimension resource. Every edge bound is
     * derived from it.
     */
    private int radius;

    /**
     * Skips init when WAUiUtils.isActivityAlive reports false, so params and windowManager stay
     * null and the button is never added.
     */
    private FloatingButton(Context context, String backgroundUrl, int dpSizeResId) {
        super(context);
        if (WAUiUtils.isActivityAlive(context)) {
            init(context, backgroundUrl, dpSizeResId);
        }
    }

    /**
     * Chooses between two bundled drawables based on an online parameter flag, caches the result
     * in background so later activations reuse it, and logs a failure instead of throwing.
     */
    private void setDefaultBackground() {
        try {
            boolean isR2 = WASdkOnlineParameter.getInstance().isF5Publisher();
            LogUtil.v(SdkConstants.logTag, FloatingButton.class.getSimpleName(), "setDefaultBackground isR2:" + isR2);
            background = AppCompatResources.getDrawable(getContext(), isR2 ? R.drawable.wa_sdk_ic_r2_floating : R.drawable.wa_sdk_ic_floating);
            setBackground(background);
        } catch (Exception e) {
            LogUtil.w(SdkConstants.logTag, FloatingButton.class.getSimpleName(), "setDefaultBackground error：" + LogUtil.getStackTrace(e));
        }
    }

    /**
     * 移除悬浮按钮
     */
    public void remove() {
        // removeViewImmediate detaches the view at once. mIsRemove is set only after removal and
        // logging have run, so if removal throws, the flag stays false.
        try {
            if (windowManager != null) {
                windowManager.removeViewImmediate(this);
            }
            LogUtil.v("WA_INTERFACE_5.3.0", FloatingButton.class.getSimpleName(), "remove floating button , activity:" + WAUiUtils.getActivityByContextIgnoreAlive(getContext())
                    + "  - wm:" + windowManager);
            mIsRemove = true;
        } catch (Exception e) {
            LogUtil.w(SdkConstants.logTag, FloatingButton.class.getSimpleName(), "remove floating button failed:" + LogUtil.getStackTrace(e));
        }
    }

    /**
     * Return protocol: false on DOWN lets the view's own touch handling see the gesture, so a
     * release without a drag becomes a click. MOVE always consumes the event, and UP returns
     * whether the button was dragged.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getRawX();
                    touchDownY = event.getRawY();
                    startX = params.x;
                    startY = params.y;
                    clickPending = true;
                    setActive(true);
                    // 执行onTouchEvent后，再将事件传递，让点击事件能顺利执行。
                    return false;
                case MotionEvent.ACTION_MOVE:
                    // While a click is still pending, any move within 5 pixels of the down point
                    // on both axes is treated as jitter. The event is consumed and the button does
                    // not move.
                    final boolean isNotScrolledX = Math.abs(event.getRawX() - touchDownX) < 5;
                    final boolean isNotScrolledY = Math.abs(event.getRawY() - touchDownY) < 5;
                    if (clickPending && isNotScrolledX && isNotScrolledY) {
                        return true;
                    }
                    // Once the threshold is crossed, the gesture stays a drag for the rest of the
                    // touch, even if the finger comes back near its start.
                    clickPending = false;
                    // The finger's offset is added to the params position captured at down. For
                    // example, a down at raw x 300 with params.x 100, followed by a move to raw x
                    // 340, gives params.x 140.
                    int autoX = (int) (event.getRawX() - touchDownX);
                    int autoY = (int) (event.getRawY() - touchDownY);

                    params.x = startX + autoX;
                    params.y = startY + autoY;
                    // 移除后，调用更新会抛异常
                    if (!mIsRemove) {
                        windowManager.updateViewLayout(this, params);
                    } else {
                        LogUtil.w(SdkConstants.logTag, FloatingButton.class.getSimpleName(), "no need update - move action, mIsRemove:" + mIsRemove);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    final int finalParamX = params.x;
                    final int finalParamY = params.y;
                    // True if a drag happened or the release lies more than 5 pixels from the down
                    // point. Returning false here lets the click listener fire.
                    final boolean moved = !clickPending || Math.abs(event.getRawX() - touchDownX) > 5
                            || Math.abs(event.getRawY() - touchDownY) > 5;
                    // Snap target: x goes to the edge on its side of centerX, and y is clamped
                    // into 0..bottomSideY. With width 1080 and radius 84, x 600 (greater than 540)
                    // becomes 996, and y -30 becomes 0.
                    int moveX = finalParamX > centerX ? rightSideX : leftSideX;
                    int moveY = finalParamY < 0 ? 0 : Math.min(finalParamY, bottomSideY);
                    final boolean notNeedMoveX = finalParamX == moveX;
                    final boolean notNeedMoveY = finalParamY == moveY;
                    // The button is already at an edge and in range, so the position is saved
                    // straight away without an animation.
                    if (notNeedMoveX && notNeedMoveY) {
                        savePosition();
                        return moved;
                    }

                    final int currentY = finalParamY;
                    // 让按钮有个移动到侧面的效果

                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(finalParamX, moveX);
                    // Animates only x over 250 ms. The listener works out y itself from the
                    // elapsed play time, so both axes reach the target together.
                    valueAnimator.setDuration(250);
                    final int finalMoveY = moveY;
                    valueAnimator.addUpdateListener(animation -> {
                        params.x = Math.round((float) animation.getAnimatedValue());
                        // Linear interpolation of y. For example, with currentY -40 and a target
                        // of 0, the frame at 125 ms gives -40 + 40 × 0.5 = -20.
                        if (!notNeedMoveY) {
                            // 在移动 X 时让 Y 同步移动
                            params.y = (int) (currentY + (finalMoveY - currentY) * (animation.getCurrentPlayTime() / 250f));
                        }
                        if (!mIsRemove) {
                            windowManager.updateViewLayout(this, params);
                        } else {
                            LogUtil.w(SdkConstants.logTag, FloatingButton.class.getSimpleName(), "no need update - up action finish anim, mIsRemove:" + mIsRemove);
                        }
                        // The animator ends exactly at fraction 1, so the position is saved
                        // once, on the final frame.
                        if (animation.getAnimatedFraction() == 1f) {
                            LogUtil.v(SdkConstants.logTag, FloatingButton.class.getSimpleName(), " move finish, moveX:" + moveX + ", moveY:" + finalMoveY);
                            savePosition();
                        }
                    });
                    // The position is not saved here. savePosition runs from the final animation
                    // frame, so preferences change only after the snap has finished.
                    valueAnimator.start();
                    return moved;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtil.w(SdkConstants.logTag, "FloatingButton onTouch Error:" + e);
        }
        return false;
    }

    public void setUpdateViewListener(UpdateViewListener l) {
        mUpdateViewListener = l;
    }

    /**
     * Reads the saved position, or a default at the left edge's middle, snaps x to an edge and
     * clamps y. It uses the bound fields, so init calls it only after setting them, and again
     * after recomputing them from the decor view.
     */
    private int[] computeStartPosition() {
        // 默认停靠在左侧中间位置
        int defaultX = leftSideX;
        // Centers the button vertically. For example, a height of 1920 and a radius of 84 give
        // 876.
        int defaultY = screenHeight / 2 - radius;
        int x = prefHelper.getInt("sp_key_floating_web_x", defaultX);
        int y = prefHelper.getInt("sp_key_floating_web_y", defaultY);
        // Static visibility flag owned by FloatingWebManager. It also sets the final alpha in
        // init.
        boolean isShowFull = FloatingWebManager.floatingVisible;
        // When floatingVisible is set, x is shifted inwards by radius, so the button sits fully on
        // screen at either edge (x 0 on the left).
        int shift = isShowFull ? radius : 0;
        // For example, with a saved x of 996, centerX 540 and shift 84, x becomes 912. On a width
        // of 1080, the 168-pixel button then spans 912 to 1080.
        int[] result = new int[]{x > centerX ? rightSideX - shift : leftSideX + shift, y < 0 ? 0 : Math.min(y, bottomSideY)};
        LogUtil.v(SdkConstants.logTag, FloatingButton.class.getSimpleName()
                , "起点, x:" + result[0] + ", y:" + result[1] + ", remember x:" + x + ", y:" + y + ", isShowFull:" + isShowFull + " - " + getContext()
                        +"\n Activity width:" + screenWidth + ", height:" + screenHeight + " , mLeftSideX:" + leftSideX + " , mRightSideX:" + rightSideX + ", mBottomSideY:" + bottomSideY);
        return result;
    }

    /**
     * 创建悬浮按钮
     */
    public static FloatingButton create(Activity activity, String backgroundUrl, View.OnClickListener onClickListener, UpdateViewListener l) {
        // Always uses the 56dp size. The click listener is attached after construction, and
        // onTouch passes clicks through to it.
        FloatingButton button = new FloatingButton(activity, backgroundUrl, R.dimen.wa_sdk_dimen_size_56dp);
        button.setUpdateViewListener(l);
        button.setOnClickListener(onClickListener);
        return button;
    }

    private void init(Context context, String backgroundUrl, int dpSizeResId) {
        int size = getResources().getDimensionPixelSize(dpSizeResId);
        radius = size / 2;
        this.backgroundUrl = backgroundUrl;
        // Starts with no background, then setActive(true) applies the cached, default or remote
        // background.
        setBackground(null);
        setActive(true);
        setOnTouchListener(this);
        // The cast requires an Activity context. create always passes one.
        Activity activity = (Activity) context;
        prefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
        mIsLand = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        View decorView = activity.getWindow().getDecorView();
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        int width;
        int height;
        // The real size includes system bar areas. It serves as provisional bounds until the decor
        // view has been measured.
        Point point = new Point();
        ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(point);
        width = point.x;
        //noinspection SuspiciousNameCombination
        height = point.y;
        screenWidth = width;
        screenHeight = height;
        centerX = screenWidth / 2;
        // For example, a 168-pixel button on a 1080 × 1920 display gives a left bound of -84, a
        // right bound of 996 and a bottom bound of 1752.
        leftSideX = -radius;
        rightSideX = screenWidth - radius;
        bottomSideY = screenHeight - radius * 2;
        int[] startPosition = computeStartPosition();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.width = size;
        params.height = size;
        params.x = startPosition[0];
        params.y = startPosition[1];
        // FLAG_NOT_FOCUSABLE keeps input focus with the activity's window. FLAG_LAYOUT_NO_LIMITS
        // allows the partly off-screen positions that the negative leftSideX produces.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        params.format = PixelFormat.RGBA_8888;
        // Top-start gravity makes params.x and params.y offsets from the top-left corner.
        params.gravity = Gravity.START | Gravity.TOP;
        // Sets the final alpha: full when floatingVisible is true, half otherwise. The background
        // is already applied by the earlier setActive(true).
        setActive(FloatingWebManager.floatingVisible);
        windowManager.addView(this, params);
        LogUtil.v("WA_INTERFACE_5.3.0", FloatingButton.class.getSimpleName(), "add floating button x:" + params.x + " , y:" + params.y + " , activity:" + activity + "  - wm:" + windowManager);
        // Posting to the decor view defers this work until after layout, when insets and the decor
        // size are available.
        decorView.post(() -> {
            int apiLevel = Build.VERSION.SDK_INT;
            if (apiLevel >= Build.VERSION_CODES.P) {
                WindowInsets insets = decorView.getRootWindowInsets();
                if (insets != null) {
                    // 处理刘海屏
                    if (mIsLand && insets.getDisplayCutout() != null) {
                        DisplayCutout cutout = insets.getDisplayCutout();
                        int left = cutout.getSafeInsetLeft();
                        int top = cutout.getSafeInsetTop();
                        int right = cutout.getSafeInsetRight();
                        int bottom = cutout.getSafeInsetBottom();
                        int screenRotation = windowManager.getDefaultDisplay().getRotation();
                        // In landscape, ROTATION_90 records the left safe inset and ROTATION_270
                        // sets it to 0. Other rotations keep the previous value, and
                        // applyCutoutMargin(0) acts only if the value is nonzero.
                        if (screenRotation == Surface.ROTATION_90) {// Surface.ROTATION_90 Left Or  Surface.ROTATION_270 right
                            cutoutInset = left;
                        } else if (screenRotation == Surface.ROTATION_270) {
                            cutoutInset = 0;
                        }
                        LogUtil.v(SdkConstants.logTag, FloatingButton.class.getSimpleName(), "刘海屏 Rotation(1-l,3-r):" + screenRotation + ", SafeSize：" + cutoutInset + ", left: " + left + ", top: " + top + ", right: " + right + ", bottom: " + bottom);
                        applyCutoutMargin(0);
                    }

                    // On API 30 and above, the cutout and navigation bar insets are only logged.
                    // They do not change any bound.
                    if (apiLevel >= 30) {
                        Insets displayCutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
                        Insets navigationBarsDisplayCutout = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                        LogUtil.v(SdkConstants.logTag, FloatingButton.class.getSimpleName(), "DecorView - displayCutout:" + displayCutout + " , navigationBars:" + navigationBarsDisplayCutout
                                + ", mRightSideX:" + rightSideX + ", mBottomSideY:" + bottomSideY);
                    }
                }
            }
            // Replaces the provisional bounds with the decor view's size, then repositions the
            // button from the saved preferences unless it was removed in the meantime.
            screenWidth = decorView.getWidth();
            screenHeight = decorView.getHeight();
            centerX = screenWidth / 2;
            leftSideX = -radius;
            rightSideX = screenWidth - radius;
            bottomSideY = screenHeight - radius * 2;
            int[] decorStartPosition = computeStartPosition();
            if (!mIsRemove) {
                params.x = decorStartPosition[0];
                params.y = decorStartPosition[1];
                windowManager.updateViewLayout(FloatingButton.this, params);
                LogUtil.v(SdkConstants.logTag, FloatingButton.class.getSimpleName(), "update start position x:" + decorStartPosition[0] + " , y:" + decorStartPosition[1]);
            }
        });
    }

    public void placeAt(int x, int y) {
        // Clamps the point, then snaps x to the edge on its side while keeping the clamped y.
        // Nothing is saved. For example, (700, 3000) on 1080 × 1920 with radius 84 gives x 996 and
        // y 1752.
        if (mIsRemove) {
            LogUtil.w(SdkConstants.logTag, FloatingButton.class.getSimpleName(), "no need update, mIsRemove:" + mIsRemove);
            return;
        }
        int[] fixedPosition = clampPosition(x, y);
        params.x = fixedPosition[0] > centerX ? rightSideX : leftSideX;
        params.y = fixedPosition[1];
        windowManager.updateViewLayout(FloatingButton.this, params);
    }

    /**
     * 具有延迟的刘海适配方法
     *
     * @param delay 延迟毫秒数
     */
    public void applyCutoutMargin(int delay) {
        // Acts only in landscape with a nonzero inset. mIsRemove is checked again after the delay
        // because removal may happen meanwhile.
        if (mIsLand && cutoutInset != 0) {
            postDelayed(() -> {
                if (mIsRemove) {
                    LogUtil.w(SdkConstants.logTag, FloatingButton.class.getSimpleName(), "无需更新刘海屏适配, mIsRemove:" + mIsRemove);
                    return;
                }
                // 处理刘海
                int rotation = windowManager.getDefaultDisplay().getRotation();
                // horizontalMargin is a fraction of the width. For example, an inset of 100 on a
                // width of 2340 gives about -0.043 under ROTATION_90, and any other rotation gives
                // 0.
                float margin = (rotation == Surface.ROTATION_90) ? (float) (-cutoutInset) / screenWidth : 0;// rotation == Surface.ROTATION_270 (0)
                params.horizontalMargin = margin;
                windowManager.updateViewLayout(FloatingButton.this, params);
                LogUtil.v(SdkConstants.logTag, FloatingButton.class.getSimpleName(), "更新刘海屏适配 " + getContext() + " , safe:" + cutoutInset
                        + ", width:" + screenWidth + ", horizontalMargin:" + params.horizontalMargin + ", rotation:" + rotation);
            }, delay);
        }
    }

    /**
     * 自动调整坐标点，使其处于屏幕内
     *
     * @return 返回处理过坐标
     */
    private int[] clampPosition(int x, int y) {
        // Negative x is raised to at least leftSideX, and non-negative x is lowered to at most
        // rightSideX. y is kept within 0..bottomSideY, and the correction is logged only when
        // something changed.
        int sourceX = x;
        int sourceY = y;
        if (x < 0) {
            x = Math.max(leftSideX, x);
        } else {
            x = Math.min(rightSideX, x);
        }
        if (y < 0) {
            y = 0;
        } else {
            y = Math.min(bottomSideY, y);
        }
        int[] result = new int[]{x, y};
        if (sourceX != x || sourceY != y) {
            LogUtil.v(SdkConstants.logTag, FloatingButton.class.getSimpleName(), hashCode() + " need fix" + ", source x:" + sourceX + ", y:" + sourceY
                    + ", target x:" + x + ", y:" + y);

        }
        return result;
    }

    private void savePosition() {
        // Dims the button to half alpha and stores params under the keys that computeStartPosition
        // reads. onTouch calls it for both the no-snap case and the final animation frame.
        setActive(false);
        int x = params.x;
        int y = params.y;
        prefHelper.saveInt("sp_key_floating_web_x", x);
        prefHelper.saveInt("sp_key_floating_web_y", y);
        if (mUpdateViewListener != null) {
            mUpdateViewListener.onPositionChanged(x, y);
        }
    }

    /**
     * 根据状态调整透明度
     */
    private void setActive(boolean isActive) {
        // Deactivating changes only alpha and keeps the background. Activating restores full
        // alpha, then uses the cached drawable, the default when the URL is empty, or otherwise a
        // Glide load.
        if (!isActive) {
            setAlpha(0.5f);
        } else {
            setAlpha(1f);
            if (background != null) {
                setBackground(background);
                return;
            }
            if (TextUtils.isEmpty(backgroundUrl)) {
                setDefaultBackground();
                return;
            }
            final String url = backgroundUrl;
            // The target holds the loaded resource; the drawable is applied from the listener. A
            // failed load falls back to the default.
            Glide.with(this)
                    .asDrawable()
                    .load(url)
                    .listener(new RequestListener<Drawable>() {
                        // Returning false leaves Glide's normal failure handling in place after
                        // the default background has been set.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e
                                , Object model, Target<Drawable> target
                                , boolean isFirstResource) {
                            LogUtil.w(SdkConstants.logTag, FloatingButton.class.getSimpleName(), "load background failed:" + e);
                            setDefaultBackground();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            LogUtil.v(SdkConstants.logTag, FloatingButton.class.getSimpleName(), "load background success:" + url);
                            // Caching the loaded drawable means later calls to setActive(true)
                            // reuse it instead of loading it again.
                            FloatingButton.this.background = resource;
                            setBackground(background);
                            return false;
                        }
                    })
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            // When Glide clears the target, the cache is dropped, so the next
                            // activation loads the image again.
                            FloatingButton.this.background = null;
                            setBackground(null);
                        }
                    });
        }
    }

    /**
     * Receives the coordinates that savePosition has just stored, after a drag or snap has ended.
     */
    public interface UpdateViewListener {
        /**
         * 位置发生调整后的回调
         */
        void onPositionChanged(int x, int y);
    }
}
