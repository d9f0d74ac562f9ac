package com.peldenia.ddtank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenvotix.gamesdk.GameSdkActivity;
import com.fenvotix.gamesdk.GameSide;
import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAActivityLifecycleUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.HttpEventSender;
import com.wa.sdk.wa.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Predicate;

import server.LoginRoutes;
import server.PayRoutes;
import server.SdkServer;
import server.TrackRoutes;

/**
 * The game as the tests (and the start command) drive it: launched as a player does, on a fresh
 * SDK (the SDK's singletons and the game's bridge outlive a test otherwise: Robolectric keeps
 * static state between tests) and on a device of its own; waiting for what the SDK does on its
 * worker threads; logging in through the login dialog; and reading what reached the game, the
 * SDK server stand-in and the tracking server stand-in.
 */
public final class GameTestSupport {

    /** The login dialog's ways, by their index. */
    public static final int GUEST = 0;
    public static final int GOOGLE = 1;
    public static final int FACEBOOK = 2;

    /** An address where nothing answers. */
    public static final String UNREACHABLE = "http://127.0.0.1:1";

    private static final String[] OWN_PACKAGES = {"com.wa.sdk.", "com.fenvotix.", "com.im.sdk.", "com.peldenia."};

    /** The callbacks that reached the game since it was launched, not yet taken. */
    private static final List<String> RECEIVED = new ArrayList<>();
    /** The game launched last: it holds the game's activity, which the SDK keeps only weakly. */
    private static ActivityController<MainActivity> sGame;
    /** How many events the tracking server had received before the game launched. */
    private static int sTrackedBefore;

    private GameTestSupport() {
    }

    /**
     * Launches the game through the manifest's launcher, as the system does on a device of its own
     * (a client id of its own, so its own guest account on the server stand-in), after creating
     * the manifest's content providers. The game initializes the SDK against the server stand-in.
     */
    public static ActivityController<MainActivity> launchGame() throws Exception {
        return launchGame(null);
    }

    /** Launches the game as launchGame() does, opened from the link when it isn't null (see linkIntent). */
    public static ActivityController<MainActivity> launchGame(String link) throws Exception {
        SdkServer.start();
        resetStaticState();
        GameSide.takeReceived();
        RECEIVED.clear();
        sTrackedBefore = TrackRoutes.receivedEvents().size();
        Application app = RuntimeEnvironment.getApplication();
        WASharedPrefHelper.newInstance(app, "wa_sdk_config").saveString("wa_sdk_client_id", UUID.randomUUID().toString());
        Intent launch = startApp();
        sGame = Robolectric.buildActivity(MainActivity.class, link == null ? launch : linkIntent(link)).setup();
        return sGame;
    }

    /** Creates the manifest's content providers, as the system does when the app's process starts, and gives the launcher's intent. */
    static Intent startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * The intent with which the system opens the game from a link that the player taps (a VIEW
     * intent, as a browser sends), routed to the game's activity whose intent filter takes it;
     * null when none does.
     */
    static Intent linkIntent(String link) {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link))
                .addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        android.content.pm.ResolveInfo taker = app.getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
        return taker == null ? null : view.setClassName(taker.activityInfo.packageName, taker.activityInfo.name);
    }

    /** Launches the game and waits until the SDK's initialize succeeded (the game logs it once every module has started). */
    public static MainActivity startGame() throws Exception {
        MainActivity activity = launchGame().get();
        waitUntil(() -> ShadowLog.getLogsForTag("GameSdkActivity").stream()
                .anyMatch(log -> log.msg.startsWith("WACoreProxy.initialize success")));
        return activity;
    }

    /** The game's bridge that MainActivity holds. */
    public static GameSdkActivity game() {
        return MainActivity.getGameSdk();
    }

    /** Starts the game and logs in with the login dialog's way (GUEST, GOOGLE or FACEBOOK), as logIn does. */
    public static MainActivity loggedIn(int way) throws Exception {
        MainActivity activity = startGame();
        logIn(activity, way);
        return activity;
    }

    /** Logs in from the game's Login through the login dialog's way, then enters server s1 as role r1. */
    public static void logIn(Activity activity, int way) throws Exception {
        openLoginDialog();
        loginWith(activity, way);
        take("nativeLoginCallback(true");
        game().gotoGame("{\"roleId\":\"r1\",\"serverId\":\"s1\",\"roleLevel\":\"3\"}");
        idle();
    }

    /** The logged-in user as the server stand-in keeps it. */
    public static LoginRoutes.Account account() {
        return LoginRoutes.account(WASdkProperties.getInstance().getUserId());
    }

    /** The game's Login for a new user (no saved session): the login dialog, past its privacy policy page. */
    public static Dialog openLoginDialog() throws Exception {
        GameSdkActivity.clearLoginCache();
        game().initSDK();
        callLogin();
        return loginDialog();
    }

    /** The game's Login, a moment after any earlier one (the SDK refuses a Login within 1.5 s of the last). */
    public static void callLogin() throws InterruptedException {
        Thread.sleep(1500);
        game().Login("1");
    }

    /** The login dialog on top, past its privacy policy page. */
    public static Dialog loginDialog() throws InterruptedException {
        Dialog dialog = topDialog(R.id.wa_recv_third_login);
        View agree = dialog.findViewById(R.id.wa_sdk_tv_privacy_agree);
        if (agree.isShown()) {
            tap(agree);
        }
        return dialog;
    }

    /** Taps the way of the login dialog on top, which owner shows; Google's sign-in screen runs and hands its result back. */
    public static void loginWith(Activity owner, int way) throws Exception {
        tapLoginWay(loginDialog(), way);
        if (way == GOOGLE) {
            runStarted(owner);
        }
    }

    /** Taps the login dialog's way at that index, the policy agreed to. */
    public static void tapLoginWay(Dialog dialog, int way) throws InterruptedException {
        ((CheckBox) dialog.findViewById(R.id.cb_privacy)).setChecked(true);
        ViewGroup ways = dialog.findViewById(R.id.wa_recv_third_login);
        waitUntil(() -> ways.getChildCount() > way);
        tap(ways.getChildAt(way));
    }

    /** Waits for the dialog on top to be one that holds the view with that id, and gives it. */
    public static Dialog topDialog(int viewId) throws InterruptedException {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Taps a view a moment after the last tap, as a player does (the SDK drops taps within a second
     * of the last): the view or the first of its parents that takes a click, else its list row.
     */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        View target = view;
        while (!target.isClickable() && !target.hasOnClickListeners() && target.getParent() instanceof View
                && !(target.getParent() instanceof AdapterView)) {
            target = (View) target.getParent();
        }
        if (!target.isClickable() && !target.hasOnClickListeners() && target.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) target.getParent();
            int position = list.getPositionForView(target);
            list.performItemClick(target, position, list.getItemIdAtPosition(position));
        } else {
            target.performClick();
        }
        idle();
    }

    /** Taps, once the window under root shows it, the view whose id name or text is name ("NAME#N": the N-th such view). */
    public static void tap(View root, String name) throws InterruptedException {
        tap(named(root, name, TextView::getText));
    }

    /** Waits for the window under root to show the view whose id name or label (e.g. its text) is name ("NAME#N": the N-th such view), and gives it. */
    public static View named(View root, String name, Function<TextView, CharSequence> label) throws InterruptedException {
        String[] parts = name.split("#", 2);
        int index = parts.length > 1 ? Integer.parseInt(parts[1]) - 1 : 0;
        Predicate<View> named = view -> parts[0].equals(idName(view))
                || view instanceof TextView && parts[0].equals(String.valueOf(label.apply((TextView) view)));
        waitUntil(() -> views(root, named).size() > index);
        return views(root, named).get(index);
    }

    /** Taps, once the screen shows it, the view whose id name or text is name. */
    public static void tap(Activity screen, String name) throws InterruptedException {
        tap(screen.getWindow().getDecorView(), name);
    }

    private static String idName(View view) {
        try {
            return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    /**
     * Runs the screen that from started for a result (waiting until it did), and hands its result
     * back when it finished at once (e.g. Google's sign-in); gives the screen.
     */
    public static Activity runStarted(Activity from) throws Exception {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        Intent intent = started[0].intent;
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        if (screen.isFinishing()) {
            returnResult(from, screen);
        }
        return screen;
    }

    /** Hands the result of a screen that finished to the activity that started it, as the system does. */
    public static void returnResult(Activity from, Activity screen) {
        if (!screen.isFinishing()) {
            throw new AssertionError(screen.getClass().getSimpleName() + " has not finished");
        }
        ShadowActivity shadow = shadowOf(screen);
        shadowOf(from).receiveResult(screen.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock moving on 100 ms at a time, until done holds; fails after 30 s. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; the game got " + received());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Runs the main looper, its clock standing, until it and the SDK's worker threads (its
     * executor and AsyncTask's) have had nothing to do for a few checks in a row.
     */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor sdk = (ThreadPoolExecutor) WAExecutor.getInstance().getExecutorNetwork();
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 30000;
        for (int quiet = 0; quiet < 3; ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the SDK is still busy");
            }
            idle();
            Thread.sleep(10);
            boolean busy = sdk.getActiveCount() > 0 || tasks.getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** Moves the clock on by the seconds, 5 s at a time, letting the work due at each step finish before the next. */
    public static void advance(int seconds) throws InterruptedException {
        for (int s = 0; s < seconds; s += 5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Math.min(5, seconds - s)));
            settle();
        }
    }

    /** The callbacks that reached the game since it was launched, oldest first, less those taken. */
    public static List<String> received() {
        RECEIVED.addAll(GameSide.takeReceived());
        return RECEIVED;
    }

    /** Whether a callback that starts so has reached the game. */
    public static boolean received(String start) {
        return received().stream().anyMatch(call -> call.startsWith(start));
    }

    /** Waits for a callback that starts so. */
    public static void await(String start) throws InterruptedException {
        waitUntil(() -> received(start));
    }

    /** Waits for a callback that starts so, and takes the first such one. */
    public static String take(String start) throws InterruptedException {
        await(start);
        String call = received().stream().filter(c -> c.startsWith(start)).findFirst().get();
        RECEIVED.remove(call);
        return call;
    }

    /** Posts form fields to a path of the SDK server stand-in, as another device would. */
    public static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + SdkServer.PORT
                + SdkServer.SDK_PREFIX + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Points the SDK's requests at another base URL (UNREACHABLE + "/sdkapi": the server is down), or back at the stand-in's (null). */
    public static void sdkServerAt(String baseUrl) throws Exception {
        Field url = WASdkProperties.class.getDeclaredField("mSdkBaseUrl");
        url.setAccessible(true);
        url.set(WASdkProperties.getInstance(), baseUrl != null ? baseUrl : "http://localhost:" + SdkServer.PORT + SdkServer.SDK_PREFIX);
    }

    /** Makes the tracking server unreachable, or reachable again, for the SDK's tracker (its requests share one address). */
    public static void trackingServerReachable(boolean reachable) {
        new HttpEventSender(8000).setTag(reachable
                ? "http://localhost:" + SdkServer.PORT + SdkServer.TRACK_PREFIX + "/v3.do"
                : UNREACHABLE + "/v3.do");
    }

    /** The events of that name that the tracking server received since the game launched and that match. */
    public static List<JSONObject> tracked(String name, Predicate<JSONObject> match) {
        List<JSONObject> events = TrackRoutes.receivedEvents();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject event : events.subList(Math.min(sTrackedBefore, events.size()), events.size())) {
            if (name.equals(event.optString("event")) && match.test(event)) {
                found.add(event);
            }
        }
        return found;
    }

    /** Waits for the tracking server to receive such an event, and gives the first. */
    public static JSONObject awaitTracked(String name, Predicate<JSONObject> match) throws InterruptedException {
        waitUntil(() -> !tracked(name, match).isEmpty());
        return tracked(name, match).get(0);
    }

    /** A tracked event's own values and the common ones (level, ...). */
    public static JSONObject values(JSONObject event) {
        return event.optJSONObject("context");
    }

    /** A session event's type: 0 start, 1 stop, 2 heartbeat. */
    public static int sessionType(JSONObject event) {
        return values(event).optInt("sessionType", -1);
    }

    /** The server stand-in's order that carries the game's extInfo, or null. */
    public static JSONObject order(String extInfo) {
        for (JSONObject order : PayRoutes.orders()) {
            if (extInfo.equals(order.optString("extInfo"))) {
                return order;
            }
        }
        return null;
    }

    /** The status of that order on the server stand-in (1 paid, 2 failed, 3 canceled), -1 without one. */
    public static int orderStatus(String extInfo) {
        JSONObject order = order(extInfo);
        return order == null ? -1 : order.optInt("status");
    }

    /** The app's shared preferences of that name (the SDK's caches on the device). */
    public static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The root views of the windows shown, bottom to top (activities, dialogs, floating buttons). */
    @SuppressWarnings("unchecked")
    public static List<View> windowViews() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(global.getMethod("getInstance").invoke(null)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first view shown in any window that matches, or null. */
    public static View windowView(Predicate<View> match) {
        for (View root : windowViews()) {
            List<View> found = views(root, match);
            if (!found.isEmpty()) {
                return found.get(0);
            }
        }
        return null;
    }

    /** The views shown under root (root included) that match, in layout order. */
    public static List<View> views(View root, Predicate<View> match) {
        List<View> found = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (match.test(root)) {
            found.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), match));
        }
        return found;
    }

    /** The texts shown under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View view : views(root, view -> view instanceof TextView && ((TextView) view).getText().length() > 0)) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    /**
     * Keeps what an SDK call answered, in order: "success CODE", "error CODE MESSAGE", "cancel",
     * and the account callback's "login PLATFORM", "bound|unbound PLATFORM", "real name CODE";
     * with the data and the message of the last success.
     */
    public static class Answers<T> implements WACallback<T>, WAAccountCallback {
        public final List<String> said = new ArrayList<>();
        public T data;
        public String message;

        /** The last answer, or null. */
        public String last() {
            return said.isEmpty() ? null : said.get(said.size() - 1);
        }

        @Override
        public void onSuccess(int code, String message, T result) {
            data = result;
            this.message = message;
            said.add("success " + code);
        }

        @Override
        public void onError(int code, String message, T result, Throwable throwable) {
            said.add("error " + code + " " + message);
        }

        @Override
        public void onCancel() {
            said.add("cancel");
        }

        @Override
        public void onLoginAccountChanged(WALoginResult result) {
            said.add("login " + result.getPlatform());
        }

        @Override
        public void onBoundAccountChanged(boolean bound, WABindResult result) {
            said.add((bound ? "bound " : "unbound ") + result.getPlatform());
        }

        @Override
        public void onRealNameAuthChanged(WAResult<WACertificationInfo> result) {
            said.add("real name " + result.getCode());
        }
    }

    /** Initializes a new WASdkProperties from the manifest, its HTTP_BASE_URL meta-data replaced by baseUrl when that isn't null. */
    public static WASdkProperties initializeSdk(String baseUrl) throws Exception {
        resetStaticState();
        Application app = RuntimeEnvironment.getApplication();
        if (baseUrl != null) {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.metaData.putString("com.wa.sdk.HTTP_BASE_URL", baseUrl);
        }
        WASdkProperties.getInstance().initialize(app);
        return WASdkProperties.getInstance();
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
        Field started = com.appsflyer.AppsFlyerLib.class.getDeclaredField("started");
        started.setAccessible(true);
        started.set(com.appsflyer.AppsFlyerLib.getInstance(), false);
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
