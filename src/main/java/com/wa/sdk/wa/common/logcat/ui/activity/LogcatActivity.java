/*
 * Displays SDK diagnostics in a full-screen tabbed activity with four tabs: two LogFragment tabs
 * that differ only by an int "type" argument, a crash tab and a device-info tab. onCreate builds
 * the tabs, stretches the window, registers a receiver for the close action and then broadcasts an
 * opened action limited to this app's package. Both the back callback and the receiver's close
 * action lead to exit, which finishes the activity and broadcasts a closed action the same way.
 * onDestroy unregisters the receiver and clears the observers held by the WALogcat singleton.
 */
package com.wa.sdk.wa.common.logcat.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentTabHost;

import com.wa.sdk.wa.CrashLogFragment;
import com.wa.sdk.wa.DeviceInfoFragment;
import com.wa.sdk.wa.LogFragment;
import com.wa.sdk.wa.LogcatTabView;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseActivity;
import com.wa.sdk.wa.common.logcat.WALogcat;

public class LogcatActivity extends BaseActivity {

    private FragmentTabHost tabHost;
    /**
     * Created once in the constructor so that onCreate registers and onDestroy unregisters the
     * very same instance.
     */
    private LocalReceiver receiver;

    public LogcatActivity(){
        receiver = new LocalReceiver();
    }

    /**
     * Tab order fixes the indexes: the event tab is index 0, which onCreate selects. Each tab gets
     * a fresh LogcatTabView because one view can have only one parent.
     */
    private void addTabs() {
        LogcatTabView logcatTabView = new LogcatTabView(this);
        logcatTabView.setTitle(R.string.wa_sdk_event);
        Bundle bundleEvent = new Bundle();
        // The event tab passes type 2 and the log tab passes type 1; this argument is the only
        // difference between the two LogFragment tabs.
        bundleEvent.putInt("type", 2);
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.wa_sdk_event)).setIndicator(logcatTabView), LogFragment.class, bundleEvent);

        logcatTabView = new LogcatTabView(this);
        logcatTabView.setTitle(R.string.wa_sdk_log);
        Bundle bundleLog = new Bundle();
        bundleLog.putInt("type", 1);
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.wa_sdk_log)).setIndicator(logcatTabView), LogFragment.class, bundleLog);

        logcatTabView = new LogcatTabView(this);
        logcatTabView.setTitle(R.string.wa_sdk_crash);
        // The crash and device tabs pass no arguments.
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.wa_sdk_crash)).setIndicator(logcatTabView), CrashLogFragment.class, null);

        logcatTabView = new LogcatTabView(this);
        logcatTabView.setTitle(R.string.wa_sdk_device);
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.wa_sdk_device)).setIndicator(logcatTabView), DeviceInfoFragment.class, null);
    }
    
    private void initTabs() {
        tabHost = findViewById(R.id.wa_sdk_fth_log_main_tabs);
        // setup must run before any addTab call, and the selected tab's fragment is placed into
        // the container id given here.
        tabHost.setup(this, getSupportFragmentManager(), R.id.wa_sdk_fl_logcat_container);
        addTabs();
    }

    @Override
    protected OnBackPressedCallback createBackPressedCallback() {
        return new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back goes through exit rather than a plain finish, so listeners still receive
                // the closed broadcast.
                exit();
            }
        };
    }

    @Override
    public void exit() {
        // finish only schedules the close and does not end this method, so the broadcast below is
        // still sent.
        finish();
        Intent broadcastIntent = new Intent("com.ghw.sdk.ACTION_LOGCAT_CLOSED");
        // setPackage limits delivery to receivers inside this app.
        broadcastIntent.setPackage(getApplicationContext().getPackageName());
        sendBroadcast(broadcastIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_sdk_activity_logcat);
        initTabs();

        // Both dimensions are forced to MATCH_PARENT after the content view is set, so the window
        // fills the screen whatever the theme's size.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        tabHost.setCurrentTab(0);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ghw.sdk.ACTION_CLOSE_LOGCAT");
        // On API 33 and above the flagged overload with RECEIVER_NOT_EXPORTED keeps other apps
        // from delivering the close action. Older versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED); // 13
        } else {
            registerReceiver(receiver, intentFilter);
        }

        // The opened broadcast is sent only after the receiver is registered, so a close action
        // sent in response can already be handled.
        Intent intent = new Intent("com.ghw.sdk.ACTION_LOGCAT_OPENED");
        intent.setPackage(getApplicationContext().getPackageName());
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registration in onCreate happens unconditionally, so this unregister call always has a
        // matching registration.
        unregisterReceiver(receiver);
        WALogcat.getInstance().clearObservers();
    }

    private class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the close action triggers exit. A null intent or any other action is ignored.
            if(intent != null && "com.ghw.sdk.ACTION_CLOSE_LOGCAT".equals(intent.getAction())) {
                exit();
            }
        }
    }
}
