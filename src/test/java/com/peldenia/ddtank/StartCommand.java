package com.peldenia.ddtank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.fenvotix.gamesdk.GameSdkActivity;
import com.im.sdk.ImSdkActivity;
import com.peldenia.ddtank.localNotification.LocalNotificationHelper;
import com.yunva.im.sdk.lib.core.YunvaImSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import server.LoginRoutes;
import server.SdkServer;
import server.TrackRoutes;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (run by start.sh, not part of the test run): launches the game's activity
 * under Robolectric, then performs each step of target/start-steps.txt, one per line:
 * a call the game makes (a method of GameSdkActivity, ImSdkActivity or LocalNotificationHelper
 * with its arguments, e.g. "pay sku1 ext" or "gotoGame {...}"), "tap:NAME" (taps the view whose
 * id name or text is NAME in the window on top), "back", and the others that README.md, section
 * Start, lists. After each step it prints what reached the game and the texts of the window on
 * top, and saves that window as a PNG in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCommand {

    @Test
    public void start() throws Exception {
        SdkServer.start();
        Intent launch = launchIntent(GameTestSupport.startApp());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        System.out.println("== start " + launcher.getSimpleName());
        SCREENS.add(new Screen(Robolectric.buildActivity(launcher, launch).setup(), null));
        report(0);

        List<String> steps = Files.readAllLines(new File("target/start-steps.txt").toPath(), StandardCharsets.UTF_8);
        int number = 0;
        for (String step : steps) {
            if (step.trim().isEmpty()) {
                continue;
            }
            number++;
            System.out.println("== " + step);
            try {
                if (step.startsWith("tap:")) {
                    GameTestSupport.tap(topWindow(), step.substring(4));
                } else if (step.equals("back")) {
                    topActivity().onBackPressed();
                } else if (step.equals("grant") || step.equals("deny")) {
                    answerPermissions(step.equals("grant"));
                } else if (step.startsWith("push ")) {
                    push(step.substring(5).trim());
                } else if (step.equals("home")) {
                    SCREENS.get(SCREENS.size() - 1).pause(true);
                } else if (step.equals("alarms")) {
                    ringAlarms();
                } else if (step.equals("open")) {
                    openNotification();
                } else if (step.startsWith("type:")) {
                    type(step.substring(5));
                } else if (step.startsWith("wait ")) {
                    GameTestSupport.advance(Integer.parseInt(step.substring(5).trim()));
                } else if (step.startsWith("say ")) {
                    YunvaImSdk.spokenText = step.substring(4).trim();
                } else if (step.startsWith("link ")) {
                    openLink(step.substring(5).trim(), number == 1);
                } else {
                    call(step.trim());
                }
            } catch (Throwable t) {
                System.out.println("  ! " + t);
            }
            report(number);
        }
    }

    /** An activity of the game on the system's stack, with the request that started it. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final ShadowActivity.IntentForResult request;
        boolean paused;
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller, ShadowActivity.IntentForResult request) {
            this.controller = controller;
            this.request = request;
        }

        void pause(boolean stop) {
            if (!paused) {
                controller.pause();
                paused = true;
            }
            if (stop && !stopped) {
                controller.stop();
                stopped = true;
            }
        }

        void resume() {
            if (stopped) {
                controller.restart();
                stopped = false;
            }
            if (paused) {
                controller.resume();
                paused = false;
            }
        }
    }

    private static final List<Screen> SCREENS = new ArrayList<>();

    /**
     * Does what the system does with the activities started during a step: runs the game's own
     * (the one below pauses), and when one finishes, hands its result to the one below, which
     * resumes. An activity outside the game (a browser, a chooser) is named; one started for a
     * result comes back canceled, as when the player returns.
     */
    private static void followActivities() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (boolean changed = true; changed; ) {
            changed = false;
            ShadowActivity.IntentForResult started;
            while ((started = shadowOf(topActivity()).getNextStartedActivityForResult()) != null) {
                changed = true;
                Intent intent = started.intent;
                android.content.pm.ResolveInfo resolved = context.getPackageManager().resolveActivity(intent, 0);
                Activity caller = topActivity();
                if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                    sPermissionPrompt = started;
                    sPermissionCaller = caller;
                    System.out.println("  asks for " + java.util.Arrays.toString(intent.getStringArrayExtra(
                            "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")) + ": answer with grant or deny");
                    continue;
                }
                if (resolved == null || !context.getPackageName().equals(resolved.activityInfo.packageName)) {
                    System.out.println("  opens outside the game: " + intent);
                    if (started.requestCode >= 0) {
                        shadowOf(caller).receiveResult(intent, Activity.RESULT_CANCELED, null);
                    }
                    continue;
                }
                show(intent, resolved.activityInfo, started);
                settle();
            }
            for (int i = SCREENS.size() - 1; i > 0; i--) {
                Screen screen = SCREENS.get(i);
                if (screen.controller.get().isFinishing()) {
                    changed = true;
                    ShadowActivity finished = shadowOf(screen.controller.get());
                    screen.pause(true);
                    screen.controller.destroy();
                    SCREENS.remove(i);
                    Screen below = SCREENS.get(i - 1);
                    if (screen.request.requestCode >= 0) {
                        shadowOf(below.controller.get()).receiveResult(screen.request.intent,
                                finished.getResultCode(), finished.getResultIntent());
                    }
                    if (i == SCREENS.size()) {
                        below.resume();
                    }
                    settle();
                }
            }
        }
    }

    /**
     * Calls a method of the game's bridge, its voice chat or its notification helper, or, as
     * "Facade.method args", a method of one of the SDK's public facades (its activity is the one on
     * top, and each callback prints what it is told).
     */
    private static void call(String step) throws Exception {
        String name = step.split("\\s+", 2)[0];
        String rest = step.length() > name.length() ? step.substring(name.length()).trim() : "";
        Object[][] targets = {
                {GameSdkActivity.class, MainActivity.getGameSdk()},
                {ImSdkActivity.class, ImSdkActivity.getInstance()},
                {LocalNotificationHelper.class, null}};
        if (name.contains(".")) {
            String facade = name.substring(0, name.indexOf('.'));
            name = name.substring(facade.length() + 1);
            targets = new Object[][]{{Class.forName(FACADES.get(facade)), null}};
        }
        int words = rest.isEmpty() ? 0 : rest.split("\\s+").length;
        // a method taking as many words as given first, then one whose last string takes the rest
        for (boolean exact : new boolean[]{true, false}) {
            for (Object[] target : targets) {
                for (Method method : ((Class<?>) target[0]).getMethods()) {
                    Object[] args = method.getName().equals(name) ? arguments(method, rest, words, exact) : null;
                    if (args == null) {
                        continue;
                    }
                    Object receiver = Modifier.isStatic(method.getModifiers()) ? null : target[1];
                    Object result = method.invoke(receiver, args);
                    if (method.getReturnType() != void.class) {
                        System.out.println("  = " + result);
                    }
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no call " + name + " with those arguments");
    }

    /** The SDK's public facades that a step may call by their simple name. */
    private static final java.util.Map<String, String> FACADES = new java.util.HashMap<>();

    static {
        for (String facade : new String[]{"com.wa.sdk.core.WACoreProxy", "com.wa.sdk.user.WAUserProxy",
                "com.wa.sdk.pay.WAPayProxy", "com.wa.sdk.social.WASocialProxy", "com.wa.sdk.cmp.WACmpProxy",
                "com.wa.sdk.csc.WACscProxy", "com.wa.sdk.admob.WAAdMobPublicProxy", "com.wa.sdk.common.WACommonProxy"}) {
            FACADES.put(facade.substring(facade.lastIndexOf('.') + 1), facade);
        }
    }

    /** The method's arguments from the step's words, or null when they don't fit it. */
    private static Object[] arguments(Method method, String rest, int words, boolean exact) throws Exception {
        Class<?>[] types = method.getParameterTypes();
        int wordTypes = 0;
        for (Class<?> type : types) {
            if (!Context.class.isAssignableFrom(type) && !isCallback(type)) {
                wordTypes++;
            }
        }
        if (exact ? words != wordTypes : wordTypes == 0 && words > 0) {
            return null;
        }
        String[] given = words == 0 ? new String[0] : rest.split("\\s+", wordTypes);
        Object[] args = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            if (Context.class.isAssignableFrom(types[i])) {
                args[i] = topActivity();
            } else if (isCallback(types[i])) {
                args[i] = printingCallback(types[i]);
            } else if (next < given.length) {
                args[i] = convert(given[next++], types[i]);
                if (args[i] == NOT_A_WORD) {
                    return null;
                }
            } else if (types[i] == String.class) {
                // a string left out is empty (e.g. "Login" for Login(String))
                args[i] = "";
            } else {
                return null;
            }
        }
        return args;
    }

    /** A callback: an interface other than a list (Collection, List, Set), or a class named *Callback or *Listener. */
    private static boolean isCallback(Class<?> type) {
        return type.isInterface() ? !java.util.Collection.class.isAssignableFrom(type)
                : type.getSimpleName().endsWith("Callback") || type.getSimpleName().endsWith("Listener");
    }

    /**
     * A callback that prints each of its calls; a callback class gets an instance of its own,
     * whose methods answer as that class does (printing them would take generating a subclass).
     */
    private static Object printingCallback(Class<?> type) throws Exception {
        if (!type.isInterface()) {
            return type.getConstructor().newInstance();
        }
        return java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            System.out.println("  callback: " + method.getName() + (args == null ? "()" : java.util.Arrays.toString(args)));
            return method.getReturnType() == boolean.class ? false : null;
        });
    }

    private static final Object NOT_A_WORD = new Object();

    private static Object convert(String word, Class<?> type) {
        try {
            if (type == int.class) {
                return Integer.parseInt(word);
            } else if (type == long.class) {
                return Long.parseLong(word);
            } else if (type == float.class) {
                return Float.parseFloat(word);
            } else if (type == boolean.class) {
                return Boolean.parseBoolean(word);
            } else if (type == String.class) {
                return word.equals("null") ? null : word;
            } else if (java.util.Collection.class.isAssignableFrom(type)) {
                // a list takes its word as comma-separated items, e.g. "100002,100003"
                List<String> items = new ArrayList<>(java.util.Arrays.asList(word.split(",")));
                return type.isInstance(items) ? items : new java.util.LinkedHashSet<>(items);
            }
        } catch (NumberFormatException e) {
            return NOT_A_WORD;
        }
        return NOT_A_WORD;
    }

    /** The system's permission prompt that a step opened, until "grant" or "deny" answers it. */
    private static ShadowActivity.IntentForResult sPermissionPrompt;
    private static Activity sPermissionCaller;

    /** Answers the system's permission prompt as the player would. */
    private static void answerPermissions(boolean grant) {
        if (sPermissionPrompt == null) {
            throw new IllegalStateException("no permission prompt is open");
        }
        String[] names = sPermissionPrompt.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(sPermissionCaller).receiveResult(sPermissionPrompt.intent, Activity.RESULT_OK, answer);
        sPermissionPrompt = null;
    }

    /** Every alarm set goes off now, as the system's alarm clock does: each starts its service. */
    private static void ringAlarms() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarms.fireAlarm(alarm);
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            String service = app.getPackageManager().resolveService(started, 0).serviceInfo.name;
            try {
                Class<? extends android.app.IntentService> type = Class.forName(service).asSubclass(android.app.IntentService.class);
                Robolectric.buildIntentService(type, started).create().handleIntent();
            } catch (ClassNotFoundException | ClassCastException e) {
                System.out.println("  ! no service to start for " + started);
            }
        }
    }

    /** The player taps the latest notification: its intent opens the game's activity again. */
    private static void openNotification() throws Exception {
        List<android.app.Notification> posted = shadowOf((android.app.NotificationManager) RuntimeEnvironment
                .getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        Intent opens = shadowOf(posted.get(posted.size() - 1).contentIntent).getSavedIntent();
        show(opens, RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(opens.getComponent(), 0), null);
    }

    /**
     * Shows the game's activity for an intent: a single-task one already running comes to the
     * front with the intent (the ones above it close); any other starts over the one on top.
     */
    private static void show(Intent intent, android.content.pm.ActivityInfo info, ShadowActivity.IntentForResult request)
            throws Exception {
        for (int i = 0; i < SCREENS.size(); i++) {
            Screen running = SCREENS.get(i);
            if (info.launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK
                    && running.controller.get().getClass().getName().equals(info.name)) {
                while (SCREENS.size() > i + 1) {
                    Screen above = SCREENS.remove(SCREENS.size() - 1);
                    above.pause(true);
                    above.controller.destroy();
                }
                running.controller.newIntent(intent);
                running.resume();
                return;
            }
        }
        SCREENS.get(SCREENS.size() - 1).pause(false);
        Class<? extends Activity> activity = Class.forName(info.name).asSubclass(Activity.class);
        SCREENS.add(new Screen(Robolectric.buildActivity(activity, intent).setup(), request));
    }

    /**
     * Types into the text field whose id name or hint is NAME in the window on top ("NAME=TEXT",
     * "NAME#N=TEXT" the N-th); "@code" types the verification code the server stand-in sent last.
     */
    private static void type(String nameAndText) throws InterruptedException {
        String name = nameAndText.substring(0, nameAndText.indexOf('='));
        String text = nameAndText.substring(name.length() + 1);
        ((android.widget.TextView) GameTestSupport.named(topWindow(), name, android.widget.TextView::getHint))
                .setText(text.equals("@code") ? LoginRoutes.lastSentCode() : text);
    }

    /** The launcher's intent, or the link's when the first step is "link URL" (the game opens from it). */
    private static Intent launchIntent(Intent launcher) throws Exception {
        for (String step : Files.readAllLines(new File("target/start-steps.txt").toPath(), StandardCharsets.UTF_8)) {
            if (!step.trim().isEmpty()) {
                Intent link = step.startsWith("link ") ? GameTestSupport.linkIntent(step.substring(5).trim()) : null;
                return link != null ? link : launcher;
            }
        }
        return launcher;
    }

    /**
     * The player opens the game from a link: as the first step, the game was launched with it;
     * later, the activity that takes it gets it as a new intent (or starts over the one on top).
     */
    private static void openLink(String link, boolean launchedWithIt) throws Exception {
        Intent intent = GameTestSupport.linkIntent(link);
        if (intent == null) {
            System.out.println("  opens outside the game: " + link);
        } else if (launchedWithIt) {
            System.out.println("  the game was launched with " + intent);
        } else {
            show(intent, RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0), null);
        }
    }

    /** Delivers a push message, as Firebase Cloud Messaging does, to the app's messaging service. */
    private static void push(String titleAndContent) throws Exception {
        String[] words = titleAndContent.split("\\s+", 2);
        Intent delivery = new Intent("com.google.firebase.MESSAGING_EVENT")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("msgSource", "WA").putExtra("msgId", "m" + System.currentTimeMillis())
                .putExtra("title", words[0]).putExtra("content", words.length > 1 ? words[1] : "");
        String service = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveService(delivery, 0).serviceInfo.name;
        Robolectric.buildService(Class.forName(service).asSubclass(android.app.Service.class), delivery)
                .create().startCommand(0, 1);
    }

    /**
     * The shell's own log tags: what it logs of the SDK's answers (e.g. the init outcome); and the
     * ad stand-in's, whose only answer to a show is its log line (e.g. no rewarded ad ready).
     */
    private static final List<String> SHELL_LOG_TAGS = java.util.Arrays.asList(
            "GameSdkActivity", "com.im.sdk.ImSdkActivity", "LocalNotificationHelper", "ActionService", "WA_ADMOB");

    /** What every tracked event tells of the device: left out of the report. */
    private static final List<String> DEVICE_KEYS = java.util.Arrays.asList("deviceType", "op", "product",
            "os", "tz", "model", "device", "resolution", "deviceBrand", "network");

    /** Lets the main looper and the background work run until nothing happens for a while. */
    private static void settle() throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 20000;
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < 1500) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                quietSince = System.currentTimeMillis();
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static int sLogsShown;
    private static int sEventsShown;
    private static int sNotificationsShown;
    private static int sToastsShown;

    private static void report(int number) throws Exception {
        settle();
        followActivities();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; sLogsShown < logs.size(); sLogsShown++) {
            ShadowLog.LogItem log = logs.get(sLogsShown);
            if (SHELL_LOG_TAGS.contains(log.tag)) {
                System.out.println("  log: " + log.msg);
            }
        }
        for (String call : GameTestSupport.received()) {
            System.out.println("  game <- " + call);
        }
        GameTestSupport.received().clear();
        List<android.app.Notification> posted = shadowOf((android.app.NotificationManager) RuntimeEnvironment
                .getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (; sNotificationsShown < posted.size(); sNotificationsShown++) {
            android.os.Bundle extras = posted.get(sNotificationsShown).extras;
            System.out.println("  notification: " + extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                    + " / " + extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
        }
        List<android.widget.Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; sToastsShown < toasts.size(); sToastsShown++) {
            System.out.println("  toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(sToastsShown)), "text"));
        }
        List<JSONObject> events = TrackRoutes.receivedEvents();
        for (; sEventsShown < events.size(); sEventsShown++) {
            JSONObject event = events.get(sEventsShown);
            JSONObject context = event.optJSONObject("context");
            for (String device : DEVICE_KEYS) {
                if (context != null) {
                    context.remove(device);
                }
            }
            System.out.println("  tracked: " + event.optString("event") + " user=" + event.optString("userId")
                    + " role=" + event.optString("gameUserId") + " server=" + event.optString("serverId")
                    + " value=" + event.optString("value") + " " + context);
        }
        View top = topWindow();
        System.out.println("  window: " + String.join(" | ", GameTestSupport.texts(top)));
        if (top.getWidth() > 0 && top.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // the root is drawn at its own scroll, as a device's renderer does (each child gets its own from its parent)
            canvas.translate(-top.getScrollX(), -top.getScrollY());
            top.draw(canvas);
            File png = new File("target/start-" + number + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  saved " + png.getPath());
        }
    }

    /** The root view of the window on top (an activity's or a dialog's). */
    private static View topWindow() {
        List<View> roots = GameTestSupport.windowViews();
        return roots.get(roots.size() - 1);
    }

    /** The activity on top of the game's stack. */
    private static Activity topActivity() {
        return SCREENS.get(SCREENS.size() - 1).controller.get();
    }
}
