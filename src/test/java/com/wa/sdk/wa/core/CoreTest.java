package com.wa.sdk.wa.core;

import static com.peldenia.ddtank.GameTestSupport.launchGame;
import static com.peldenia.ddtank.GameTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import com.peldenia.ddtank.MainActivity;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.SdkTestSupport;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.core.sdkadid.WASdkAdIdHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.CoreRoutes;
import server.TrackRoutes;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @After
    public void restoreAppKey() {
        CoreRoutes.putApp("local-app-id", "local-app-key");
    }

    @Test
    public void startingTheGameLoadsTheParametersAndStartsTheComponents() throws Exception {
        int tracked = TrackRoutes.receivedEvents().size();
        MainActivity game = launchGame().get();

        waitUntil(() -> trackedEvents(tracked).contains("ghw_self_install_campaign"));
        assertEquals(200, WASdkOnlineParameter.getInstance().getClientParameter().getCode());
        assertEquals(1, WASdkOnlineParameter.getInstance().getClientParameter().getFloatingPageSwitch());
        assertEquals("http://localhost:47680/pages/privacy.html", WACoreProxy.getPrivacyUrl(game));
        assertEquals(1, WASharedPrefHelper.newInstance(game, "wa_sdk_config").getInt("sp_key_is_open_account_delete", 0));
        assertTrue(trackedEvents(tracked).contains("ghw_startup"));
    }

    @Test
    public void initializeRetriesWhileTheServerRefusesItThenReportsTheError() throws Exception {
        MainActivity game = launchGame().get();
        waitUntil(() -> WASdkOnlineParameter.getInstance().getClientParameter().getCode() == 200);
        CoreRoutes.putApp("local-app-id", "another-key");
        List<String> outcomes = new ArrayList<>();

        int refused = refusals();
        WACoreProxy.initialize(game, recorder(outcomes));
        waitUntil(() -> !outcomes.isEmpty());
        assertEquals("error 4002", outcomes.get(0));
        assertEquals(refused + 6, refusals());

        // a refusal, then an answer: the retry succeeds
        outcomes.clear();
        WACoreProxy.initialize(game, recorder(outcomes));
        waitUntil(() -> refusals() == refused + 7);
        CoreRoutes.putApp("local-app-id", "local-app-key");
        waitUntil(() -> !outcomes.isEmpty());
        assertEquals("success 200", outcomes.get(0));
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
        SdkTestSupport.initialize(null);
        WASharedPrefHelper config = WASharedPrefHelper.newInstance(app, "wa_sdk_config");

        assertEquals(CoreRoutes.md5("a1b2c3d4"), WACoreProxy.getClientId(app));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "e5f6");
        assertEquals(CoreRoutes.md5("a1b2c3d4"), WACoreProxy.getClientId(app));

        config.remove("wa_sdk_client_id");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        String fingerprint = WACoreProxy.getClientId(app);
        assertTrue(fingerprint.matches("[0-9a-f]{32}"));
        assertNotEquals(CoreRoutes.md5("9774d56d682e549c"), fingerprint);
        config.remove("wa_sdk_client_id");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        assertEquals(fingerprint, WACoreProxy.getClientId(app));
    }

    @Test
    public void theAdIdProviderAnswersAQueryWithTheIdWrittenOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkTestSupport.initialize(null);
        assertNull(queryAdId(app));

        assertTrue(WASdkAdIdHelper.writeSdkAppId(app));
        String adId = WASdkAdIdHelper.readSdkAdId(app);
        assertTrue(adId.matches("[0-9a-f]{32}"));
        assertEquals(adId, queryAdId(app));
        assertTrue(WASdkAdIdHelper.writeSdkAppId(app));
        assertEquals(adId, WASdkAdIdHelper.readSdkAdId(app));
    }

    private static String queryAdId(Application app) {
        Uri uri = Uri.parse("content://com.peldenia.ddtank.com.wa.provider.ad/sdkAdId");
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("ad_id")) : null;
        }
    }

    /** The names of the events the tracking server received after the first skipped ones. */
    private static List<String> trackedEvents(int skipped) {
        List<String> names = new ArrayList<>();
        List<JSONObject> events = TrackRoutes.receivedEvents();
        for (JSONObject event : events.subList(skipped, events.size())) {
            names.add(event.optString("event"));
        }
        return names;
    }

    private static WACallback<Void> recorder(List<String> outcomes) {
        return new WACallback<Void>() {
            @Override
            public void onSuccess(int code, String message, Void result) {
                outcomes.add("success " + code);
            }

            @Override
            public void onError(int code, String message, Void result, Throwable throwable) {
                outcomes.add("error " + code);
            }

            @Override
            public void onCancel() {
                outcomes.add("cancel");
            }
        };
    }
}
