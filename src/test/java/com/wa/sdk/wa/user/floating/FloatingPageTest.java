/*
 * Checks the floating web page the SDK opens after login: how its address is built and signed,
 * what its JavaScript bridge reports and replies, and which links its WebView client keeps in the
 * page. The first test clicks the floating button, takes the WebUrl extra of the started Intent
 * and builds WAFloatingWebActivity from that same Intent. The second test builds the activity from
 * a hand-made Intent and asks its WebViewClient directly, with requests made by request.
 */
package com.wa.sdk.wa.user.floating;

import static com.peldenia.ddtank.GameTestSupport.GUEST;
import static com.peldenia.ddtank.GameTestSupport.loggedIn;
import static com.peldenia.ddtank.GameTestSupport.startGame;
import static com.peldenia.ddtank.GameTestSupport.waitUntil;
import static com.peldenia.ddtank.GameTestSupport.windowView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.peldenia.ddtank.MainActivity;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.core.sdkadid.WASdkAdIdHelper;

import net.aihelp.ui.HostActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import server.CoreRoutes;

@RunWith(RobolectricTestRunner.class)
public class FloatingPageTest {

    @Test
    public void afterLoginTheFloatingButtonOpensTheSignedPageWhoseJsCallsReportAndGetReplies() throws Exception {
        MainActivity game = loggedIn(GUEST);
        String userId = WASdkProperties.getInstance().getUserId();
        waitUntil(() -> floatingButton() != null);

        floatingButton().performClick();
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes the intent off Robolectric's queue, so the one-slot array
        // keeps it once the lambda has found it.
        waitUntil(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
        String url = started[0].getStringExtra("WebUrl");
        Uri page = Uri.parse(url);
        assertEquals("http://localhost:47680/pages/floating.html", page.buildUpon().clearQuery().build().toString());
        assertEquals(userId, page.getQueryParameter("userId"));
        assertEquals("r1", page.getQueryParameter("gameUserId"));
        // osign must be the MD5 of every other query value, joined in the order the names appear,
        // followed by the app key. For example, a query userId=7&gameUserId=r1&osign=… would be
        // signed over "7r1local-app-key".
        StringBuilder signed = new StringBuilder();
        for (String name : page.getQueryParameterNames()) {
            if (!"osign".equals(name)) {
                signed.append(page.getQueryParameter(name));
            }
        }
        assertEquals(CoreRoutes.md5(signed + "local-app-key"), page.getQueryParameter("osign"));

        WAFloatingWebActivity web = Robolectric.buildActivity(WAFloatingWebActivity.class, started[0]).setup().get();
        ShadowWebView webView = shadowOf(web.getWebView());
        assertEquals(url, webView.getLastLoadedUrl());
        WAFloatingWebActivity.JsBridge bridge = (WAFloatingWebActivity.JsBridge) webView.getJavascriptInterface("WingSDK");
        // Of these arguments only the second, third and sixth are checked, as the click's
        // channelId, campaignId and targetAppId.
        bridge.openBrowserDownload("http://localhost:47680/pages/other_game.apk", "ch1", "spring", "", "", "com.other.game", "");
        waitUntil(() -> !CoreRoutes.adClicks().isEmpty());
        Map<String, String> click = CoreRoutes.adClicks().get(0);
        assertEquals(userId, click.get("userId"));
        assertEquals("ch1 spring com.other.game", click.get("channelId") + " " + click.get("campaignId") + " " + click.get("targetAppId"));
        // The click's sdkAdId must be 32 lower-case hex digits and the same id that
        // WASdkAdIdHelper reads back for this activity.
        assertTrue(click.get("sdkAdId").matches("[0-9a-f]{32}"));
        assertEquals(WASdkAdIdHelper.readSdkAdId(web), click.get("sdkAdId"));

        bridge.getAiHelpUnreadCount();
        // The bridge first asks the page whether receiveWingSDK is a function. The test answers
        // "true" through the captured callback, and only then is the reply loaded as a javascript:
        // URL.
        assertEquals("typeof receiveWingSDK === 'function'", webView.getLastEvaluatedJavascript());
        webView.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        String reply = webView.getLastLoadedUrl();
        // Cutting the call prefix and the closing parenthesis leaves the JSON argument, whose code
        // and unread count are then checked.
        JSONObject json = new JSONObject(reply.substring("javascript:receiveWingSDK(".length(), reply.length() - 1));
        assertEquals(1000, json.getInt("code"));
        assertEquals(HostActivity.getUnreadCount(), json.getInt("unreadMessageCount"));
    }

    @Test
    public void theSignedPageNavigatesWithinItsSiteAndOpensLinksToOtherSitesInTheBrowser() throws Exception {
        startGame();
        Intent open = new Intent().putExtra("WebUrl", "http://localhost:47680/pages/floating.html?userId=1");
        WAFloatingWebActivity web = Robolectric.buildActivity(WAFloatingWebActivity.class, open).setup().get();
        WebViewClient client = shadowOf(web.getWebView()).getWebViewClient();

        // A page on the same localhost:47680 site returns false, so the WebView loads it itself
        // and no activity starts.
        assertFalse(client.shouldOverrideUrlLoading(web.getWebView(), request("http://localhost:47680/pages/rewards.html", true)));
        assertEquals(null, shadowOf(web).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(web.getWebView(), request("https://other.example/page.html", true)));
        assertEquals(Uri.parse("https://other.example/page.html"), shadowOf(web).getNextStartedActivity().getData());
        // A link to another site in a sub-frame is also overridden, but unlike the main-frame case
        // nothing is started.
        assertTrue(client.shouldOverrideUrlLoading(web.getWebView(), request("https://other.example/frame.html", false)));
        assertEquals(null, shadowOf(web).getNextStartedActivity());
    }

    /** A navigation as the WebView asks its client about it. */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    private static View floatingButton() {
        // Returns null until a FloatingButton is among the window views, which is why the first
        // test waits for it.
        return windowView(view -> view instanceof FloatingButton);
    }
}
