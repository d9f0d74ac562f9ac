package com.peldenia.ddtank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.fenvotix.gamesdk.GameSdkActivity;
import com.fenvotix.gamesdk.GameSide;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAActivityLifecycleUtil;
import com.wa.sdk.wa.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.SdkServer;

/**
 * Starts the game as a player does, on a fresh SDK: the SDK's singletons and the game's bridge
 * outlive a test otherwise (Robolectric keeps static state between tests). Waits for what the SDK
 * does on its worker threads.
 */
public final class GameTestSupport {

    private static final String[] OWN_PACKAGES = {"com.wa.sdk.", "com.fenvotix.", "com.im.sdk.", "com.peldenia."};

    private GameTestSupport() {
    }

    /** Launches the game's activity, which initializes the SDK against the server stand-in. */
    public static ActivityController<MainActivity> launchGame() throws Exception {
        SdkServer.start();
        resetStaticState();
        GameSide.takeReceived();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The game's Login for a new user: the login dialog, past the privacy policy page. */
    public static Dialog openLoginDialog() throws Exception {
        GameSdkActivity.clearLoginCache();
        MainActivity.getGameSdk().initSDK();
        callLogin();
        Dialog dialog = topDialog(R.id.wa_recv_third_login);
        if (dialog.findViewById(R.id.wa_sdk_tv_privacy_agree).isShown()) {
            dialog.findViewById(R.id.wa_sdk_tv_privacy_agree).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return dialog;
    }

    /** The game's Login, a moment after any earlier one (the SDK refuses a Login within 1.5 s of the last). */
    public static void callLogin() throws InterruptedException {
        Thread.sleep(1500);
        MainActivity.getGameSdk().Login("1");
    }

    /** Waits for the dialog on top to be one that holds the view with that id, and gives it. */
    public static Dialog topDialog(int viewId) throws InterruptedException {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the login dialog's way at index way (0 guest, 1 Google, 2 Facebook), the policy agreed to. */
    public static void tapLoginWay(Dialog dialog, int way) throws InterruptedException {
        ((CheckBox) dialog.findViewById(R.id.cb_privacy)).setChecked(true);
        ViewGroup ways = dialog.findViewById(R.id.wa_recv_third_login);
        waitUntil(() -> ways.getChildCount() > way);
        tap(ways.getChildAt(way));
    }

    /** Taps a view a moment after the last tap, as a player does (the SDK drops taps within a second of the last). */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.performClick();
    }

    /**
     * Runs each screen that the activity started for a result (e.g. Google's sign-in) and hands
     * its result back to the activity, as the system does. True when there was one.
     */
    public static boolean finishStartedForResult(Activity activity) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null) {
            return false;
        }
        Class<? extends Activity> screen = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        ShadowActivity result = shadowOf(Robolectric.buildActivity(screen, started.intent).setup().get());
        shadowOf(activity).receiveResult(started.intent, result.getResultCode(), result.getResultIntent());
        return true;
    }

    /** Runs the main looper (its clock included) until done holds, for at most 20 s. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** The root views of the windows shown, bottom to top (activities, dialogs, floating buttons). */
    @SuppressWarnings("unchecked")
    public static List<View> windowViews() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        return new ArrayList<>((List<View>) views.get(global.getMethod("getInstance").invoke(null)));
    }

    /**
     * Drops every static reference to the project's own objects (singletons, the game's bridge)
     * and the created components, and turns debug mode off, so that the next launch starts as a
     * new process does.
     */
    static void resetStaticState() throws Exception {
        File root = new File("target/classes");
        resetIn(root, root);
        sFirstReset = false;
        for (Field field : Class.forName("com.wa.sdk.core.WAComponentFactory").getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && Map.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                ((Map<?, ?>) field.get(null)).clear();
            }
        }
        LogUtil.setDebugMode(false);
        Field application = WAActivityLifecycleUtil.class.getDeclaredField("mApplication");
        application.setAccessible(true);
        application.set(WAActivityLifecycleUtil.getInstance(), null);
    }

    /** Singletons that their class makes as it loads (found at the first reset, before any SDK code ran). */
    private static final java.util.Set<Field> EAGER_SINGLETONS = new java.util.HashSet<>();
    private static boolean sFirstReset = true;

    private static void resetIn(File root, File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                resetIn(root, file);
                continue;
            }
            String path = root.toPath().relativize(file.toPath()).toString();
            if (!path.endsWith(".class")) {
                continue;
            }
            String name = path.substring(0, path.length() - 6).replace(File.separatorChar, '.');
            if (!isOwn(name)) {
                continue;
            }
            try {
                for (Field field : Class.forName(name, false, GameTestSupport.class.getClassLoader()).getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && isOwn(field.getType().getName())) {
                        field.setAccessible(true);
                        if (sFirstReset && field.get(null) != null && field.getType() == field.getDeclaringClass()) {
                            EAGER_SINGLETONS.add(field);
                        }
                        if (EAGER_SINGLETONS.contains(field)) {
                            // made when its class loads, never again: a new one stands in for it
                            java.lang.reflect.Constructor<?> make = field.getType().getDeclaredConstructor();
                            make.setAccessible(true);
                            field.set(null, make.newInstance());
                        } else {
                            field.set(null, null);
                        }
                    }
                }
            } catch (Throwable ignored) {
                // a class that can't be loaded here holds nothing to reset
            }
        }
    }

    private static boolean isOwn(String className) {
        for (String prefix : OWN_PACKAGES) {
            if (className.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
