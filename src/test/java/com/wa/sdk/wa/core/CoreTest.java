/*
 * Covers core SDK behaviour against the local server's CoreRoutes: initialise retries, the client
 * id, the ad id content provider, and the privacy and open-url pages. The retry test changes the
 * server's key for the app so that parameter loads are refused with a sign error. refusals counts
 * those refusals from WALogcat lines. restoreAppKey puts the key back after every test, so later
 * tests start from an accepted key. queryAdId reads the ad id the provider serves and returns null
 * when the cursor has no row.
 */
package com.wa.sdk.wa.core;

import static com.peldenia.ddtank.GameTestSupport.GUEST;
import static com.peldenia.ddtank.GameTestSupport.idle;
import static com.peldenia.ddtank.GameTestSupport.initializeSdk;
import static com.peldenia.ddtank.GameTestSupport.launchGame;
import static com.peldenia.ddtank.GameTestSupport.loggedIn;
import static com.peldenia.ddtank.GameTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebView;

import com.peldenia.ddtank.GameTestSupport.Answers;
import com.peldenia.ddtank.MainActivity;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.core.sdkadid.WASdkAdIdHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.CoreRoutes;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @After
    public void restoreAppKey() {
        // As an @After method this runs even when a test fails midway, so a changed key does not
        // carry into the next test.
        CoreRoutes.putApp("local-app-id", "local-app-key");
    }

    @Test
    public void initializeRetriesWhileTheServerRefusesItThenReportsTheError() throws Exception {
        MainActivity game = launchGame().get();
        waitUntil(() -> WASdkOnlineParameter.getInstance().getClientParameter().getCode() == 200);
        // With the key changed, the server answers parameter loads with a sign error.
        CoreRoutes.putApp("local-app-id", "another-key");
        // Counting from the current total keeps earlier refusals out of the arithmetic below.
        int refused = refusals();
        Answers<Void> refusedAnswers = new Answers<>();
        WACoreProxy.initialize(game, refusedAnswers);
        waitUntil(() -> !refusedAnswers.said.isEmpty());
        assertTrue(refusedAnswers.last(), refusedAnswers.last().startsWith("error 4002 "));
        // The error is reported only after six refused loads, so the retry gives up at six.
        assertEquals(refused + 6, refusals());

        // a refusal, then an answer: the retry succeeds
        Answers<Void> answers = new Answers<>();
        WACoreProxy.initialize(game, answers);
        // After one more refusal (refused + 7), the key is restored so the next attempt is
        // accepted.
        waitUntil(() -> refusals() == refused + 7);
        CoreRoutes.putApp("local-app-id", "local-app-key");
        waitUntil(() -> !answers.said.isEmpty());
        // Exactly one success is reported, with no error for the refusal that came first.
        assertEquals(List.of("success 200"), answers.said);
    }

    /** The parameter loads the server refused, as the SDK's log viewer lists them. */
    private static int refusals() {
        int count = 0;
        for (int i = 0; i < WALogcat.getInstance().getLogCount(); i++) {
            if (WALogcat.getInstance().getLog(i).toString().contains("sign error")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void clientIdIsTheAndroidIdsHashOrTheDeviceFingerprintAndIsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        initializeSdk(null);
        WASharedPrefHelper config = WASharedPrefHelper.newInstance(app, "wa_sdk_config");

        // The client id is the MD5 of ANDROID_ID, here CoreRoutes.md5 of the string just written.
        assertEquals(CoreRoutes.md5("a1b2c3d4"), WACoreProxy.getClientId(app));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "e5f6");
        // Changing ANDROID_ID later has no effect, because the first id is kept in the
        // wa_sdk_config preferences.
        assertEquals(CoreRoutes.md5("a1b2c3d4"), WACoreProxy.getClientId(app));

        // Removing the kept id forces the next call to derive it again.
        config.remove("wa_sdk_client_id");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        String fingerprint = WACoreProxy.getClientId(app);
        assertTrue(fingerprint.matches("[0-9a-f]{32}"));
        // This ANDROID_ID is not hashed: the result is a 32-hex-digit fingerprint that differs
        // from its MD5.
        assertNotEquals(CoreRoutes.md5("9774d56d682e549c"), fingerprint);
        config.remove("wa_sdk_client_id");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        // An empty ANDROID_ID also falls back, and yields the same fingerprint as above.
        assertEquals(fingerprint, WACoreProxy.getClientId(app));
    }

    @Test
    public void theAdIdProviderAnswersAQueryWithTheIdWrittenOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        initializeSdk(null);
        // Before anything is written the provider has no row, so the query returns null.
        assertNull(queryAdId(app));

        assertTrue(WASdkAdIdHelper.writeSdkAppId(app));
        String adId = WASdkAdIdHelper.readSdkAdId(app);
        assertTrue(adId.matches("[0-9a-f]{32}"));
        assertEquals(adId, queryAdId(app));
        // A second write keeps the id from the first, so the provider's answer stays the same.
        assertTrue(WASdkAdIdHelper.writeSdkAppId(app));
        assertEquals(adId, WASdkAdIdHelper.readSdkAdId(app));
    }

    @Test
    public void thePrivacyPageAndTheOpenUrlPageShowTheOnlineParametersPages() throws Exception {
        Activity activity = loggedIn(GUEST);
        Answers<WAResult> privacy = new Answers<>();
        WACoreProxy.showPrivacyUI(activity, privacy);
        idle();
        Dialog page = ShadowDialog.getLatestDialog();
        // The web view must load the privacy URL from the online parameters.
        assertEquals("http://localhost:47680/pages/privacy.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        page.findViewById(R.id.img_close).performClick();
        // The close button reports cancel.
        assertEquals("cancel", privacy.last());

        Answers<WAResult> open = new Answers<>();
        WACoreProxy.showOpenUrl(activity, open);
        idle();
        // showOpenUrl reports success right away, and the page URL carries the logged-in user id
        // as uid.
        assertEquals("success 200", open.last());
        assertEquals("http://localhost:47680/pages/open.html?uid=" + WASdkProperties.getInstance().getUserId(),
                shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webview)).getLastLoadedUrl());
    }

    private static String queryAdId(Application app) {
        Uri uri = Uri.parse("content://com.peldenia.ddtank.com.wa.provider.ad/sdkAdId");
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            // Reads the ad_id column of the first row; getColumnIndexOrThrow throws if that column
            // is absent.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("ad_id")) : null;
        }
    }
}
