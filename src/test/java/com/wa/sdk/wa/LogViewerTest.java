/*
 * Turns on debug mode once start-up has tracked its first event, taps the LOG button that then
 * appears among the windows, and builds the log viewer from the intent the tap started. The
 * viewer's tab host is then walked through four tabs. The event and log tabs are each counted
 * against WALogcat and told apart by a leading marker text. A crash list is filled by an uncaught
 * exception on a new thread, and the device tab shows the client id. rows reads the list of
 * whichever tab is shown, and showTab idles so that tab's content is in place first.
 */
package com.wa.sdk.wa;

import static com.peldenia.ddtank.GameTestSupport.idle;
import static com.peldenia.ddtank.GameTestSupport.launchGame;
import static com.peldenia.ddtank.GameTestSupport.settle;
import static com.peldenia.ddtank.GameTestSupport.texts;
import static com.peldenia.ddtank.GameTestSupport.tracked;
import static com.peldenia.ddtank.GameTestSupport.waitUntil;
import static com.peldenia.ddtank.GameTestSupport.windowView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.fenvotix.gamesdk.GameSdkActivity;
import com.peldenia.ddtank.MainActivity;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.common.logcat.ui.activity.LogcatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogViewerTest {

    @Test
    public void debugModePutsALogButtonOnTheGameThatOpensTheViewersEventLogCrashAndDeviceTabs() throws Exception {
        MainActivity game = launchGame().get();
        // Waiting for the startup event guarantees the event tab has a row to find.
        waitUntil(() -> !tracked("ghw_startup", e -> true).isEmpty());
        settle();
        GameSdkActivity.setDebugMode(true);
        windowView(view -> view instanceof Button && "LOG".contentEquals(((Button) view).getText())).performClick();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(LogcatActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric records the start without launching it, so the viewer is built and set up
        // here from that intent.
        LogcatActivity viewer = Robolectric.buildActivity(LogcatActivity.class, started).setup().get();
        FragmentTabHost tabs = viewer.findViewById(R.id.wa_sdk_fth_log_main_tabs);

        List<String> events = rows(viewer);
        assertEquals(WALogcat.getInstance().getEventCount(), events.size());
        assertTrue(String.join("\n", events).contains("ghw_startup"));
        for (String event : events) {
            // Every event row begins with the same marker text and no log row does, which is how
            // the two tabs are told apart.
            assertTrue(event, event.startsWith("发送平台"));
        }
        showTab(tabs, 1);
        List<String> logs = rows(viewer);
        assertEquals(WALogcat.getInstance().getLogCount(), logs.size());
        // The client parameter request made at start-up must appear among the logged lines.
        assertTrue(String.join("\n", logs).contains("/v6/config/client.do"));
        for (String log : logs) {
            assertFalse(log, log.startsWith("发送平台"));
        }

        // Storage is reported mounted before the crash; the crash tab below must then list exactly
        // one entry.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom in the game");
        });
        // join waits for the thread to die, so its uncaught exception has been handled before the
        // tab is opened.
        crashing.start();
        crashing.join();
        showTab(tabs, 2);
        ListView crashes = viewer.findViewById(R.id.wa_sdk_lv_crash);
        assertEquals(1, crashes.getAdapter().getCount());
        // Clicking row 0 through the listener opens a dialog whose text must include the exception
        // message.
        crashes.getOnItemClickListener().onItemClick(crashes, null, 0, 0);
        assertTrue(String.join("\n", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())).contains("boom in the game"));

        showTab(tabs, 3);
        TextView clientId = viewer.findViewById(R.id.wa_sdk_tv_client_id);
        assertEquals(WACoreProxy.getClientId(viewer), clientId.getText().toString());
    }

    private static void showTab(FragmentTabHost tabs, int index) {
        tabs.setCurrentTab(index);
        idle();
    }

    /** The rows of the shown tab's log list. */
    private static List<String> rows(LogcatActivity viewer) {
        // The event and log tabs share this list id, so the rows depend on which tab is shown.
        ListView list = viewer.findViewById(R.id.wa_sdk_lv_log);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is the adapter item's toString, which the marker checks above rely on.
            rows.add(list.getAdapter().getItem(i).toString());
        }
        return rows;
    }
}
