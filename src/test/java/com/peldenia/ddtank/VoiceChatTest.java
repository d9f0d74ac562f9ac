package com.peldenia.ddtank;

import static com.peldenia.ddtank.GameTestSupport.launchGame;
import static com.peldenia.ddtank.GameTestSupport.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvotix.gamesdk.GameSide;
import com.im.sdk.ImSdkActivity;
import com.yunva.im.sdk.lib.core.YunvaImSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceChatTest {

    private final List<String> received = new ArrayList<>();

    @Test
    public void theGameLogsInRecordsGetsTheSpokenTextPlaysItAndCancelsATake() throws Exception {
        launchGame();
        ImSdkActivity voice = ImSdkActivity.getInstance();
        GameSide.takeReceived();

        voice.login("r1", "Player", "s1", 11);
        waitUntil(() -> receivedCall("lua#11(success)"));

        YunvaImSdk.spokenText = "see you at the gate";
        record(voice, 12);
        voice.endAudioRecord(13);
        waitUntil(() -> receivedCall("lua#13(see you at the gate)"));
        String url = received.stream().filter(call -> call.startsWith("lua#12(")).findFirst().get();
        assertTrue(url, url.startsWith("lua#12(file:"));

        String path = new File(URI.create(url.substring("lua#12(".length(), url.length() - 1))).getPath();
        voice.playAudio(path, 14);
        waitUntil(() -> receivedCall("lua#14(success)"));

        record(voice, 15);
        voice.cancelAudioRecord(0, 16);
        waitUntil(() -> "已取消语音发送".equals(ShadowToast.getTextOfLatestToast()));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(receivedCall("lua#15("));
    }

    /** Starts a take and lets two seconds pass while the player speaks. */
    private static void record(ImSdkActivity voice, int callback) throws InterruptedException {
        voice.startAudioRecord(callback);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private boolean receivedCall(String prefix) {
        received.addAll(GameSide.takeReceived());
        for (String call : received) {
            if (call.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
