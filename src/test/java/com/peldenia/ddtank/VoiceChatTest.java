/*
 * Exercises the voice chat bridge end to end: login, a recorded take, playback of its file, and a
 * cancelled take that must never report. Each call carries a callback number, and results arrive
 * as captured strings of the form lua#N(...), read through await, take and received. record blocks
 * until the recorder logs its start, then advances the main looper's clock two seconds so the take
 * has length before it is ended or cancelled.
 */
package com.peldenia.ddtank;

import static com.peldenia.ddtank.GameTestSupport.await;
import static com.peldenia.ddtank.GameTestSupport.idle;
import static com.peldenia.ddtank.GameTestSupport.launchGame;
import static com.peldenia.ddtank.GameTestSupport.received;
import static com.peldenia.ddtank.GameTestSupport.take;
import static com.peldenia.ddtank.GameTestSupport.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.im.sdk.ImSdkActivity;
import com.yunva.im.sdk.lib.core.YunvaImSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VoiceChatTest {

    @Test
    public void theGameLogsInRecordsGetsTheSpokenTextPlaysItAndCancelsATake() throws Exception {
        launchGame();
        ImSdkActivity voice = ImSdkActivity.getInstance();

        voice.login("r1", "Player", "s1", 11);
        await("lua#11(success)");

        // spokenText is the transcript the test double hands back, expected below as the result of
        // callback 13.
        YunvaImSdk.spokenText = "see you at the gate";
        record(voice, 12);
        voice.endAudioRecord(13);
        await("lua#13(see you at the gate)");
        String url = take("lua#12(");
        assertTrue(url, url.startsWith("lua#12(file:"));

        // Strips the lua#12( prefix and the closing parenthesis to leave a file URI; for
        // lua#12(file:/tmp/a) this gives file:/tmp/a and then the path /tmp/a.
        String path = new File(URI.create(url.substring("lua#12(".length(), url.length() - 1))).getPath();
        voice.playAudio(path, 14);
        await("lua#14(success)");

        record(voice, 15);
        voice.cancelAudioRecord(0, 16);
        waitUntil(() -> "已取消语音发送".equals(ShadowToast.getTextOfLatestToast()));
        // The sleep plus idle gives a late callback 15 time to arrive, so its absence below means
        // something.
        Thread.sleep(300);
        idle();
        assertFalse(received("lua#15("));
    }

    /** Starts a take and, once it runs (on its own thread), lets two seconds pass while the player speaks. */
    private static void record(ImSdkActivity voice, int callback) throws InterruptedException {
        // Counting start log lines before and after lets the wait detect this take even though
        // earlier takes logged the same message.
        long takes = takesStarted();
        voice.startAudioRecord(callback);
        waitUntil(() -> takesStarted() > takes);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static long takesStarted() {
        return ShadowLog.getLogs().stream().filter(log -> "audio start success".equals(log.msg)).count();
    }
}
