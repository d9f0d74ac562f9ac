/*
 * Collects SDK log lines, tracked events and third-party channel events as colored, styled text
 * entries, and shows a draggable "LOG" button over running activities that opens or closes the log
 * viewer. Callers on any thread format an entry and post it to a handler on the main looper, which
 * appends it to a capped list and notifies the registered observers. Event entries that carry a
 * verification result are also copied into a separate list, and a flag persisted in shared
 * preferences picks which event list the count and index accessors read. start must run first: it
 * loads the saved flags, hooks activity lifecycle callbacks and registers a receiver that tracks
 * whether the viewer is open.
 */
package com.wa.sdk.wa.common.logcat;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WACPHelper;
import com.wa.sdk.wa.LogObservable;
import com.wa.sdk.wa.CharSequenceHandler;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.common.logcat.ui.activity.LogcatActivity;
import com.wa.sdk.wa.FloatingWindow;
import com.wa.sdk.wa.track.model.Event;
import com.wa.sdk.wa.user.floating.WAFloatingWebActivity;
import com.wa.sdk.wa.EventParamChecker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class WALogcat {

    /**
     * Lazily created process-wide instance, guarded by a lock on the class object in getInstance.
     */
    private static WALogcat instance;

    /**
     * Floating windows keyed by activity class name plus hash code; a key is present only while
     * its button is attached, so an activity never gets a second button.
     */
    private final LinkedHashMap floatingViews = new LinkedHashMap();
    /**
     * Activities seen since start, with the same key scheme, removed on destroy; setAutoShow walks
     * this map to add or remove every button at once.
     */
    private final LinkedHashMap activities = new LinkedHashMap();

    /**
     * Bound to the main looper, so every list mutation and observer notification runs on the UI
     * thread no matter which thread logged.
     */
    private final LogHandler handler;

    private LogObservable observers = new LogObservable();
    /**
     * SimpleDateFormat is not thread-safe, so each formatter is locked on its own instance while
     * in use.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss SSS", Locale.getDefault());
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Cap for each of the three entry lists; once a list exceeds it, the oldest entry is dropped
     * so the size stays at this value.
     */
    private int maxLogCount = 10000;
    private final List logEntries;
    private final List eventEntries;
    private final List eventVerifyEntries;

    private boolean started = false;
    private boolean logcatOpened = false;
    private boolean logAutoScroll = false;
    private boolean eventAutoScroll = false;
    private boolean eventOnlyCp = false;
    private boolean autoShow = false;
    private WASharedPrefHelper prefHelper;

    /**
     * Keeps the activity map in sync and, while auto show is on, attaches a button to each started
     * activity and detaches it when the activity is destroyed.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (activity != null) {
                // Key example: a class named com.example.MainActivity with hash code 12345 gives
                // "com.example.MainActivity12345", matching the key used by addFloating and
                // removeFloating.
                activities.put(activity.getClass().getName() + activity.hashCode(), activity);
            }
            if (autoShow) {
                addFloating(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity != null) {
                activities.remove(activity.getClass().getName() + activity.hashCode());
            }
            removeFloating(activity);
        }
    };

    /**
     * Flags start false; start later replaces the three scroll and filter flags with their
     * persisted values.
     */
    private WALogcat() {
        this.logEntries = new ArrayList();
        this.eventEntries = new ArrayList();
        this.eventVerifyEntries = new ArrayList();
        this.started = false;
        this.logcatOpened = false;
        this.logAutoScroll = false;
        this.eventAutoScroll = false;
        this.eventOnlyCp = false;
        this.autoShow = false;
        this.handler = new LogHandler(Looper.getMainLooper());
    }

    public static WALogcat getInstance() {
        synchronized (WALogcat.class) {
            if (instance == null) {
                instance = new WALogcat();
            }
            return instance;
        }
    }

    public int getLogCount() {
        synchronized (logEntries) {
            return logEntries.size();
        }
    }

    /**
     * Reads the verify-only list when the filter flag is set, so callers must pair this count with
     * getEvent under the same flag value or indexes may not line up.
     */
    public int getEventCount() {
        if (!eventOnlyCp) {
            synchronized (eventEntries) {
                return eventEntries.size();
            }
        } else {
            synchronized (eventVerifyEntries) {
                return eventVerifyEntries.size();
            }
        }
    }

    /**
     * The setting is persisted only after start has created the preference helper; before that it
     * lasts for this process only.
     */
    public void setLogAutoScroll(boolean auto) {
       this.logAutoScroll = auto;
       if (prefHelper != null) {
           prefHelper.saveBoolean("log_auto_scroll", auto);
       }
    }

    public boolean isLogAutoScroll() {
        return logAutoScroll;
    }

    public void setEventAutoScroll(boolean auto) {
        this.eventAutoScroll = auto;
        if (prefHelper != null) {
            prefHelper.saveBoolean("event_auto_scroll", auto);
        }
    }

    public boolean isEventAutoScroll() {
        return eventAutoScroll;
    }

    public void setEventOnlyCp(boolean auto) {
        this.eventOnlyCp = auto;
        if (prefHelper != null) {
            prefHelper.saveBoolean("event_only_cp", auto);
        }
    }

    public boolean isEventOnlyCp() {
        return eventOnlyCp;
    }

    /**
     * Static entry point that can be called from any thread; formatting happens here and storing
     * happens later on the main thread.
     */
    public static void logMessage(int priority, String tag, String msg) {
        getInstance().appendLog(priority, tag, msg);
    }

    /**
     * Any exception from building the event entry is logged and swallowed so event tracking is not
     * disturbed by the log view.
     */
    public static void logEvent(final Event event, final long sendTime, final long returnTime, final WAResult result) {
        try {
            getInstance().appendEventLog(event, sendTime, returnTime, result);
        } catch (Exception e) {
            LogUtil.e(SdkConstants.logTag, "logGHWEvent error:" + LogUtil.getStackTrace(e));
        }
    }

    public static void logChannelEvent(String channel, String eventName, long time, String message) {
        getInstance().appendChannelLog(channel, eventName, time, message);
    }

    /**
     * Unlike enableAutoShow, this does not check start; with auto show on, every known activity
     * gets a button, skipped where one already exists.
     */
    public void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
        if (autoShow) {
            for (Map.Entry<String, Activity> entry : (Set<Map.Entry<String, Activity>>) activities.entrySet()) {
               addFloating(entry.getValue());
            }
        } else {
            for (Map.Entry<String, Activity> entry : (Set<Map.Entry<String, Activity>>) activities.entrySet()) {
                removeFloating(entry.getValue());
            }
        }
    }

    /**
     * Runs only once; later calls return immediately even with a different activity, and it does
     * not show the button by itself.
     */
    public void start(final Activity activity) {
        if (started) {
            return;
        }
        activities.put(activity.getClass().getName() + activity.hashCode(), activity);
        // Registered on the application so activities started afterwards are tracked too.
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);

        prefHelper = WASharedPrefHelper.newInstance(activity.getApplicationContext(), "wa_sdk_config");
        logAutoScroll = prefHelper.getBoolean("log_auto_scroll", false);
        eventAutoScroll =  prefHelper.getBoolean("event_auto_scroll", false);
        eventOnlyCp = prefHelper.getBoolean("event_only_cp", false);

        // Register receiver
        LocalReceiver receiver = new LocalReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ghw.sdk.ACTION_LOGCAT_CLOSED"); //LogcatActivity关闭回调
        // From Android 13 a runtime-registered receiver must declare whether it is exported; the
        // not-exported flag limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.getApplication().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.getApplication().registerReceiver(receiver, filter);
        }

        started = true;
    }

    /**
     * Does nothing until start has run, so callers get no button before preferences and lifecycle
     * tracking are ready.
     */
    public void enableAutoShow(Activity activity) {
        if (!started) {
            return;
        }
        autoShow = true;
        addFloating(activity);
    }

    public void disableAutoShow(Activity activity) {
        if (!started) {
            return;
        }
        autoShow = false;
        removeFloating(activity);
    }



    /**
     * Shows the button only while SDK debug mode is on; otherwise it logs how to enable it and
     * returns.
     */
    void addFloating(Activity activity) {
        if (!LogUtil.isDebugMode()) {
            LogUtil.e(SdkConstants.logTag, "Logcat--Debug mode not open, use LogUtil.setDebugMode(boolean) to set it");
            return;
        }
        String key = activity.getClass().getName() + activity.hashCode();
        // Skips activities that already have a button and the listed activity classes and package
        // prefixes, which are matched by substring or prefix on the key.
        if (!floatingViews.containsKey(key)
                && !key.contains(WAFloatingWebActivity.class.getName())
                && !key.contains("com.google.android.gms.ads.AdActivity")
                && !key.startsWith("com.google.android.play")
                && !key.startsWith("com.ld.open")
                && !key.startsWith("com.ld.sdk")
                && !key.contains("net.aihelp.ui.HostActivity")) {
            try {
                FloatingWindow fw = new FloatingWindow();
                fw.activity = activity;
                fw.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                fw.layoutParams = createLayoutParams(activity);
                fw.floatView = createFloatingButton(activity);
                // The entry is stored before the view is added, so a failure in addView is undone
                // by the catch removing it, which lets a later call retry.
                floatingViews.put(key, fw);
                fw.addView();
            } catch (Exception e) {
                floatingViews.remove(key);
                LogUtil.e(SdkConstants.logTag, "WALogcat--" + LogUtil.getStackTrace(e));
            }
        }
    }

    /**
     * Safe to call for activities that never got a button; only keys present in the map are
     * detached.
     */
    void removeFloating(Activity activity) {
        String key = activity.getClass().getName() + activity.hashCode();
        if (floatingViews.containsKey(key)) {
            FloatingWindow fw = (FloatingWindow) floatingViews.get(key);
            fw.removeView();
            floatingViews.remove(key);
        }
    }


    /**
     * Duplicate registrations are ignored, so each observer is notified once per entry.
     */
    public void addObserver(CharSequenceHandler o) {
        if (observers.containsObserver(o)) {
            return;
        }
        observers.registerObserver(o);
    }

    /**
     * Locks the list only for the read; the returned builder is the stored object itself.
     */
    public SpannableStringBuilder getLog(int index) {
        synchronized (logEntries) {
            return (SpannableStringBuilder) logEntries.get(index);
        }
    }

    public SpannableStringBuilder getEvent(int index) {
        if (!eventOnlyCp) {
            synchronized (eventEntries) {
                return (SpannableStringBuilder) eventEntries.get(index);
            }
        } else {
            synchronized (eventVerifyEntries) {
                return (SpannableStringBuilder) eventVerifyEntries.get(index);
            }
        }
    }

    public void removeObserver(CharSequenceHandler o) {

        if (observers.containsObserver(o)) {
            observers.unregisterObserver(o);
        }
    }

    public void clearObservers() {
        observers.unregisterAll();
    }

    public void clearLogs() {
        synchronized (logEntries) {
            logEntries.clear();
        }
    }

    /**
     * Clears both event lists so the full and verify-only views stay consistent.
     */
    public void clearEvents() {
        synchronized (eventEntries) {
            eventEntries.clear();
        }
        synchronized (eventVerifyEntries) {
            eventVerifyEntries.clear();
        }
    }
    /**
     * Unknown priorities, such as ASSERT, are labeled DEBUG.
     */
    private String getLevelName(int priority) {
        String string;

        switch (priority) {
            case Log.VERBOSE:
                string = "VERBOSE";
                break;
            case Log.DEBUG:
                string = "DEBUG";
                break;
            case Log.INFO:
                string = "INFO";
                break;
            case Log.WARN:
                string = "WARN";
                break;
            case Log.ERROR:
                string = "ERROR";
                break;
            default:
                string = "DEBUG";
                break;
        }
        return string;
    }

    /**
     * Builds a square window whose side comes from a dimension resource, placed from the top-left
     * corner at the last dragged position; before start it defaults to 0,0.
     */
    private WindowManager.LayoutParams createLayoutParams(Context context) {
        WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
        layout.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layout.width = context.getResources().getDimensionPixelSize(R.dimen.wa_sdk_logcat_entry_size);
        layout.height = layout.width;
        // Not focusable, so keys and input focus stay with the activity underneath.
        layout.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layout.format = PixelFormat.RGBA_8888;
        layout.gravity = Gravity.TOP | Gravity.LEFT;
        if (prefHelper != null) {
            layout.x = prefHelper.getInt("debug_flow_button_x", 0);
            layout.y = prefHelper.getInt("debug_flow_button_y", 0);
        }
        return layout;
    }

    /**
     * Unknown priorities keep the light gray default.
     */
    private int getLogColor(int priority) {
        int color = 0xffcccccc;
        switch (priority) {
            case Log.VERBOSE:
                color = Color.LTGRAY;
                break;
            case Log.DEBUG:
                color = Color.BLUE;
                break;
            case Log.INFO:
                color = Color.GREEN;
                break;
            case Log.WARN:
                color = Color.parseColor("#FFA000");
                break;
            case Log.ERROR:
                color = Color.RED;
                break;
        }
        return color;
    }

    /**
     * Uses the local flag as the viewer's state: when open, it sends a close broadcast limited to
     * this app's package; otherwise it starts the viewer in a new task, which works even from a
     * non-activity context.
     */
    private void toggleLogcatActivity(Context context) {
        if (logcatOpened) {//关闭
            Intent intent = new Intent("com.ghw.sdk.ACTION_CLOSE_LOGCAT");
            intent.setPackage(context.getApplicationContext().getPackageName());
            context.sendBroadcast(intent);
            logcatOpened = false;
        } else {//打开
            Intent logcatActIntent = new Intent(context, LogcatActivity.class);
            logcatActIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(logcatActIntent);
            logcatOpened = true;
        }
    }

    private Button createFloatingButton(final Context context) {
        Button btn = new Button(context);
        btn.setBackgroundResource(R.drawable.wa_sdk_selector_btn_logcat_entry);
        btn.setText("LOG");
        btn.setTextColor(Color.WHITE);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        btn.setSingleLine();
        btn.setMaxEms(2);
        btn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        btn.setPadding(0, 0, 0, 0);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLogcatActivity(context);
            }
        });

        // Distinguishes taps from drags so that a tap reaches the click listener and a drag moves
        // every button.
        btn.setOnTouchListener(new View.OnTouchListener() {
            float downRawX = 0;
            float downRawY = 0;
            float downX = 0;
            float downY = 0;
            int statusBarHeight = 0;
            // Set on press and cleared by the first small move, so only that first jitter is
            // swallowed without repositioning.
            boolean en = false;//按下后尚未移动

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    switch (event.getAction()) {
                        // Returns false so the button still sees the press and can fire its click.
                        case MotionEvent.ACTION_DOWN:
                            downRawX = event.getRawX();
                            downRawY = event.getRawY();
                            downX = event.getX();
                            downY = event.getY();
                            Rect rect = new Rect();
                            btn.getWindowVisibleDisplayFrame(rect);
                            statusBarHeight = rect.top;
                            en = true;
                            return false;
                        case MotionEvent.ACTION_MOVE:
                            if (en && Math.abs(event.getRawX() - downRawX) < 5 && Math.abs(event.getRawY() - downRawY) < 5) {
                                en = false;
                                return true;
                            }
                            // Places the button so the finger keeps its offset inside it; for
                            // example raw 300,500 with touch offset 20,30 and a 60 px status bar
                            // gives x 280 and y 410.
                            int x = (int) (event.getRawX() - downX);
                            int y = (int) (event.getRawY() - downY - statusBarHeight);
                            // Position is saved on every move so new buttons and later sessions
                            // open at the same place.
                            prefHelper.saveInt("debug_flow_button_x", x);
                            prefHelper.saveInt("debug_flow_button_y", y);
                            updatePosition(x, y);
                            return true;
                        case MotionEvent.ACTION_UP:
                            // Consumes the release when the finger moved more than 5 px, so a drag
                            // does not also toggle the viewer.
                            return Math.abs(event.getRawX() - downRawX) > 5 || Math.abs(event.getRawY() - downRawY) > 5;
                        default:
                            return false;
                    }
                } catch (Exception e) {
                    return false;
                }

            }
        });
        return btn;
    }

    /**
     * All buttons share one position, so dragging in one activity moves the buttons in every other
     * tracked activity as well.
     */
    private void updatePosition(int x, int y) {
        for (String key : (Set<String>)floatingViews.keySet()) {
            FloatingWindow fw = (FloatingWindow) floatingViews.get(key);
            WindowManager.LayoutParams layoutParams = fw.layoutParams;
            layoutParams.x = x;
            layoutParams.y = y;
            fw.updateView();
        }
    }

    /**
     * Keeps the open flag in step with the viewer when it is closed by other means than the
     * button, so the next tap opens it rather than sending a close.
     */
    private class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            if (data != null)  {
                String action = data.getAction();
                if ("com.ghw.sdk.ACTION_LOGCAT_CLOSED".equals(action)) {//LogcatActivity关闭
                    logcatOpened = false;
                } else if ("com.ghw.sdk.ACTION_LOGCAT_OPENED".equals(action)) {
                    logcatOpened = true;
                }
            }
        }
    }

    private class LogHandler extends Handler {

        public LogHandler(Looper looper) {
            super(looper);
        }

        /**
         * Message 1 carries a general log entry and message 2 an event entry; the object is the
         * finished builder.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    synchronized (logEntries) {
                        SpannableStringBuilder builder = (SpannableStringBuilder) msg.obj;
                        logEntries.add(builder);
                        // Adding the 10001st entry removes index 0, so the list holds the newest
                        // 10000.
                        if (logEntries.size() > maxLogCount) {
                            logEntries.remove(0);
                        }
                        observers.notifyGeneralLogged(builder);
                    }
                    break;

                case 2:
                    synchronized (eventEntries) {
                        SpannableStringBuilder builder = (SpannableStringBuilder) msg.obj;
                        eventEntries.add(builder);
                        if (eventEntries.size() > maxLogCount) {
                            eventEntries.remove(0);
                        }
                        // Only entries built with the verification label, which appendEventLog
                        // writes only when the event has required parameters, go to the
                        // verify-only list, after the internal lines are removed from a copy.
                        if (builder != null && builder.toString().contains("事件校验")) {
                            SpannableStringBuilder cp = EventParamChecker.removeInternalLines(builder);
                            eventVerifyEntries.add(cp);
                            if (eventVerifyEntries.size() > maxLogCount) {
                                eventVerifyEntries.remove(0);
                            }
                        }
                        // Observers get the full entry even when the verify-only filter is active.
                        observers.notifyEventLogged(builder);
                    }
                    break;

                default:
                    break;
            }
        }
    }



    private String formatDate(long time) {
        synchronized (dateFormat) {
            return dateFormat.format(new Date(time));
        }
    }

    /**
     * Builds a header of time, level and tag, then the message on the next line.
     */
    void appendLog(int priority, String tag, String msg) {
        String date;
        synchronized (timeFormat) {
            date = timeFormat.format(new Date());
        }
        SpannableStringBuilder sb = new SpannableStringBuilder(date + " | " + getLevelName(priority) + " | " + tag + "\n");
        // VERBOSE and ERROR color the whole entry, message included; other levels color only the
        // header, because the exclusive span set before appending does not grow over the later
        // text.
        if (priority == Log.VERBOSE || priority == Log.ERROR) {
            sb.append(msg);
            sb.setSpan(new ForegroundColorSpan(getLogColor(priority)), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            sb.setSpan(new ForegroundColorSpan(getLogColor(priority)), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(msg);
        }
        handler.sendMessage(handler.obtainMessage(1, sb));
    }

    void appendEventLog(final Event event, long sendTime, long returnTime, WAResult result) {
        // The platform label is red; in the checked branch the red span is widened to cover the
        // event name and check result too.
        SpannableStringBuilder sb = new SpannableStringBuilder("发送平台：WINGSDK");
        sb.setSpan(new ForegroundColorSpan(Color.RED), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String[] cps = EventParamChecker.getRequiredParams(event.getEvent());
        String contents = event.formatOutput();
        if (cps != null) {
            String check = EventParamChecker.validateParams(event, cps);
            sb.append("\n事件名称：").append(event.getEvent()).append("\n事件校验：").append(check);
            sb.setSpan(new ForegroundColorSpan(Color.RED), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append("\n发送时间：").append(formatDate(sendTime)).append("\n发送内容：\n").append(contents);
            // Offset of the content text inside the builder, used to shift positions found in the
            // content; for a builder of 80 chars with 30 chars of content, a parameter at 3 to 8
            // is bolded at 53 to 58.
            final int offset = sb.length() - contents.length();
            List<int[]> list = EventParamChecker.getParamPositions(event, contents, cps);
            for (int[] se : list) {
                sb.setSpan(new StyleSpan(Typeface.BOLD), se[0] + offset, se[1] + offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Pops a debug tip only when the check text lacks the success phrase and auto show is
            // on.
            if (!sb.toString().contains("校验正常") && autoShow) {
                WACPHelper.tipsDebug(event.getEvent() + " 事件校验失败！请检查LOG浮窗中事件校验结果.");
            }
        } else {
            sb.append("\n事件名称：").append(event.getEvent()).append("\n发送时间：").append(formatDate(sendTime))
                    .append("\n发送内容：\n").append(contents);
            final int offset = sb.length() - contents.length();
            // Without required parameters, only the extra parameters are bolded.
            List<int[]> list = EventParamChecker.getExtraParamPositions(event, contents);
            for (int[] se : list) {
                sb.setSpan(new StyleSpan(Typeface.BOLD), se[0] + offset, se[1] + offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        if (event.getContext() != null && !event.getContext().keySet().isEmpty()) {
            Set<String> keys = event.getContext().keySet();
            ArrayList<String> list = new ArrayList<>();
            for (String key : keys) {
                // Context keys with anything other than letters, digits or underscores are listed
                // in red under a separate label.
                if (!Pattern.matches("^[a-zA-Z0-9_]+$", key)) {
                    list.add(key);
                }
            }
            if (!list.isEmpty()) {
                int begin = sb.length();
                sb.append("\n错误参数名：").append(list.toString());
                int end = sb.length();
                sb.setSpan(new ForegroundColorSpan(Color.RED), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        sb.append("\n返回时间：").append(formatDate(returnTime)).append("\n返回内容：").append("code = ")
                .append(String.valueOf(result.getCode())).append("，msg = ").append(result.getMessage());
        // Any code other than 200 bolds the final line, found by the last newline, which holds the
        // returned code and message.
        if (result.getCode() != 200) {//发送失败
            int lastIndex = sb.toString().lastIndexOf("\n");
            sb.setSpan(new StyleSpan(Typeface.BOLD), lastIndex, sb.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        handler.sendMessage(handler.obtainMessage(2, sb));
    }

    /**
     * Channel entries go to the same event list; four named channels get their own colors and any
     * other channel falls back to magenta.
     */
    void appendChannelLog(String channel, String eventName, long time, String contents) {
        SpannableStringBuilder sb = new SpannableStringBuilder("发送平台：");
        sb.append(channel);
        int color;
        if ("APPSFLYER".equals(channel)) {
            color = Color.GREEN;
        } else if ("CHARTBOOST".equals(channel)) {
            color = Color.MAGENTA;
        } else if ("FACEBOOK".equals(channel)) {
            color = Color.BLUE;
        } else if ("FIREBASE".equals(channel)) {
            color = Color.parseColor("#FFC200");
        } else {
            color = Color.MAGENTA;
        }
        sb.setSpan(new ForegroundColorSpan(color), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append("\n事件名称：").append(eventName).append("\n发送时间：").append(formatDate(time))
                .append("\n发送内容：\n").append(contents);

        handler.sendMessage(handler.obtainMessage(2, sb));
    }

}
