package com.wa.sdk.wa.user;

import static com.peldenia.ddtank.GameTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvotix.gamesdk.GameSdkActivity;
import com.peldenia.ddtank.GameTestSupport;
import com.peldenia.ddtank.MainActivity;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.social.GameSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import server.LoginRoutes;

/**
 * The game as the accounts tests drive it: on a device of its own (a client id of its own, so that
 * each test has its own guest account on the server stand-in), logged in from the game's Login
 * through the login dialog. The screens that the SDK starts for a result run here and hand their
 * result back.
 */
final class AccountsGame {

    static final int GUEST = 0;
    static final int GOOGLE = 1;
    static final int FACEBOOK = 2;

    final Activity activity;

    private AccountsGame(Activity activity) {
        this.activity = activity;
    }

    static AccountsGame loggedIn(int way) throws Exception {
        WASharedPrefHelper.newInstance(RuntimeEnvironment.getApplication(), "wa_sdk_config")
                .saveString("wa_sdk_client_id", UUID.randomUUID().toString());
        AccountsGame game = new AccountsGame(GameSession.start().activity);
        GameSdkActivity.clearLoginCache();
        game.sdk().initSDK();
        GameTestSupport.callLogin();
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

    /** Taps a way of the login dialog on top, past its privacy page; Google's sign-in runs. */
    void chooseLoginWay(int way, Activity owner) throws Exception {
        Dialog dialog = GameTestSupport.topDialog(R.id.wa_recv_third_login);
        if (dialog.findViewById(R.id.wa_sdk_tv_privacy_agree).isShown()) {
            GameTestSupport.tap(dialog.findViewById(R.id.wa_sdk_tv_privacy_agree));
        }
        GameTestSupport.tapLoginWay(dialog, way);
        if (way == GOOGLE) {
            runStarted(owner);
        }
    }

    void await(String start) throws InterruptedException {
        GameSession.waitFor(() -> GameSession.received(start));
    }

    /**
     * Runs the screen that from started for a result (once it did), and hands its result back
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

    /** Hands the result of a screen that finished to the activity that started it. */
    static void returnResult(Activity from, Activity screen) {
        ShadowActivity shadow = shadowOf(screen);
        shadowOf(from).receiveResult(screen.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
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
