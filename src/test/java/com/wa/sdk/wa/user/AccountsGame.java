package com.wa.sdk.wa.user;

import static com.peldenia.ddtank.GameTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvotix.gamesdk.GameSdkActivity;
import com.fenvotix.gamesdk.GameSide;
import com.peldenia.ddtank.GameTestSupport;
import com.peldenia.ddtank.MainActivity;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.LoginDialog2;
import com.wa.sdk.wa.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import server.LoginRoutes;

/**
 * The game as the accounts tests drive it: launched on its own device (a client id of its own, so
 * that each test has its own guest account on the server stand-in), logged in from the game's
 * Login through the login dialog. Activities that the SDK starts for a result run here and hand
 * their result back.
 */
final class AccountsGame {

    static final int GUEST = 0;
    static final int GOOGLE = 1;
    static final int FACEBOOK = 2;

    final MainActivity activity;
    private final List<String> received = new ArrayList<>();

    private AccountsGame(MainActivity activity) {
        this.activity = activity;
    }

    static AccountsGame loggedIn(int way) throws Exception {
        WASharedPrefHelper.newInstance(RuntimeEnvironment.getApplication(), "wa_sdk_config")
                .saveString("wa_sdk_client_id", UUID.randomUUID().toString());
        AccountsGame game = new AccountsGame(GameTestSupport.launchGame().get());
        // as a player, the test logs in once the SDK has initialized
        waitUntil(() -> AccountManager.getInstance().getLoginSession() != null);
        GameSide.takeReceived();
        GameSdkActivity.clearLoginCache();
        game.sdk().initSDK();
        // the SDK ignores a login screen asked for within 1.5 s of the last one, whose time a
        // former test left (each test's clock starts anew)
        Field lastLoginScreen = WAUserProxy.class.getDeclaredField("LastTimeLoginUI");
        lastLoginScreen.setAccessible(true);
        lastLoginScreen.setLong(null, -1500);
        game.sdk().Login("1");
        game.chooseLoginWay(way, game.activity);
        game.await("nativeLoginCallback(true");
        return game;
    }

    GameSdkActivity sdk() {
        return MainActivity.getGameSdk();
    }

    /** The logged-in user as the server stand-in keeps it. */
    LoginRoutes.Account account() {
        return LoginRoutes.account(WASdkProperties.getInstance().getUserId());
    }

    /**
     * Picks a way in the login dialog on top, past its privacy page; Google's sign-in runs (the
     * dialog's activity starts it).
     */
    void chooseLoginWay(int way, Activity owner) throws Exception {
        Dialog[] shown = new Dialog[1];
        waitUntil(() -> (shown[0] = loginDialog()) != null);
        Dialog dialog = shown[0];
        View agree = dialog.findViewById(R.id.wa_sdk_tv_privacy_agree);
        if (agree.isShown()) {
            agree.performClick();
        }
        ((CheckBox) dialog.findViewById(R.id.cb_privacy)).setChecked(true);
        ViewGroup ways = dialog.findViewById(R.id.wa_recv_third_login);
        waitUntil(() -> ways.getChildCount() > way);
        // the dialog takes no second click within a second of the first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ways.getChildAt(way).performClick();
        if (way == GOOGLE) {
            runStarted(owner);
        }
    }

    private static Dialog loginDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof LoginDialog2 && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    /** Whether a callback that starts so has reached the game. */
    boolean got(String start) {
        received.addAll(GameSide.takeReceived());
        return received.stream().anyMatch(call -> call.startsWith(start));
    }

    void await(String start) throws InterruptedException {
        try {
            waitUntil(() -> got(start));
        } catch (AssertionError e) {
            throw new AssertionError("no " + start + "; the game got " + received);
        }
    }

    /**
     * Runs the activity that from started for a result (once it did), and hands its result back
     * when it finished; returns it while it still runs.
     */
    Activity runStarted(Activity from) throws InterruptedException {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        Intent intent = started[0].intent;
        Activity screen;
        try {
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        if (screen.isFinishing()) {
            returnResult(from, screen);
        }
        return screen;
    }

    /** Clicks the view of the screen that shows this text (a list row: its item click). */
    static void click(Activity screen, String text) throws InterruptedException {
        View[] found = new View[1];
        waitUntil(() -> (found[0] = find(screen.getWindow().getDecorView(), text)) != null);
        if (found[0].getParent() instanceof ListView) {
            ListView list = (ListView) found[0].getParent();
            int position = list.getPositionForView(found[0]);
            list.performItemClick(found[0], position, list.getItemIdAtPosition(position));
        } else {
            found[0].performClick();
        }
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Hands the result of a screen that finished to the activity that started it. */
    static void returnResult(Activity from, Activity screen) {
        ShadowActivity shadow = shadowOf(screen);
        shadowOf(from).receiveResult(screen.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /**
     * What an SDK call answered, in order: "success CODE", "error CODE MESSAGE", "cancel", and
     * the account callback's "login PLATFORM", "bound|unbound PLATFORM", "real name CODE".
     */
    static class Answers implements WACallback<Object>, WAAccountCallback {
        final List<String> said = new ArrayList<>();
        Object data;

        @Override
        public void onSuccess(int code, String message, Object result) {
            data = result;
            said.add("success " + code);
        }

        @Override
        public void onError(int code, String message, Object result, Throwable throwable) {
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

        @SuppressWarnings("unchecked")
        <T> WACallback<T> as() {
            return (WACallback<T>) (WACallback<?>) this;
        }
    }
}
