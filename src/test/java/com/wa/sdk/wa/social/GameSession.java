package com.wa.sdk.wa.social;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.fenvotix.gamesdk.GameSdkActivity;
import com.fenvotix.gamesdk.GameSide;
import com.peldenia.ddtank.GameTestSupport;
import com.peldenia.ddtank.MainActivity;
import com.wa.sdk.common.model.WACallback;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.SdkServer;

/**
 * The game as the tests drive it: the server stand-in, MainActivity with the SDK initialized, and
 * a guest logged in through the login dialog.
 */
public final class GameSession {

    /** The callbacks that have reached the game. */
    private static final List<String> RECEIVED = new ArrayList<>();

    public final Activity activity;

    private GameSession(Activity activity) {
        this.activity = activity;
    }

    public static GameSession start() throws Exception {
        RECEIVED.clear();
        Activity activity = GameTestSupport.launchGame().get();
        // the game logs the SDK's initialize success once every module has started
        waitFor(() -> ShadowLog.getLogsForTag("GameSdkActivity").stream()
                .anyMatch(log -> log.msg.startsWith("WACoreProxy.initialize success")));
        return new GameSession(activity);
    }

    public GameSdkActivity game() {
        return MainActivity.getGameSdk();
    }

    /**
     * Logs in from the game's Login with the login dialog's way at index way (0 guest, 2
     * Facebook), then enters server s1 as role r1.
     */
    public GameSession loginAndEnterGame(int way) throws Exception {
        tapLoginWay(way);
        waitFor(() -> received("nativeLoginCallback(true"));
        game().gotoGame("{\"roleId\":\"r1\",\"serverId\":\"s1\",\"roleLevel\":\"3\"}");
        idle();
        return this;
    }

    /** The game's Login for a new user, and a tap on the login dialog's way at index way. */
    public Dialog tapLoginWay(int way) throws Exception {
        Dialog dialog = openLoginDialog();
        GameTestSupport.tapLoginWay(dialog, way);
        return dialog;
    }

    /** The game's Login for a new user: the login dialog, past the privacy policy page. */
    Dialog openLoginDialog() throws Exception {
        return GameTestSupport.openLoginDialog();
    }

    /** Whether a callback that starts so has reached the game. */
    public static boolean received(String start) {
        RECEIVED.addAll(GameSide.takeReceived());
        return RECEIVED.stream().anyMatch(call -> call.startsWith(start));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and lets background requests finish) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) {
            received("");
            fail("timed out; the game got " + RECEIVED);
        }
    }

    /** Posts form fields to a path of the SDK server stand-in, as another device would. */
    static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + SdkServer.PORT
                + SdkServer.SDK_PREFIX + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Keeps the last outcome of an SDK call. */
    public static class Outcome<T> implements WACallback<T> {
        public String text;
        public T data;

        @Override
        public void onSuccess(int code, String message, T result) {
            text = "success " + code;
            data = result;
        }

        @Override
        public void onError(int code, String message, T result, Throwable throwable) {
            text = "error " + code + " " + message;
        }

        @Override
        public void onCancel() {
            text = "cancel";
        }
    }
}
