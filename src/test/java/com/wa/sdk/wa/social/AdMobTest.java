/*
 * Checks that with no ad loaded, the AdMob proxy reports interstitial, app-open and the named
 * rewarded ad as not ready, and that showing a rewarded ad never calls onAdShowed. It then opens
 * the floating web page and calls showAds on its WingSDK JavaScript bridge by reflection. It
 * expects no JavaScript to be evaluated back into the page and the page's URL to stay unchanged.
 */
package com.wa.sdk.wa.social;

import static com.peldenia.ddtank.GameTestSupport.idle;
import static com.peldenia.ddtank.GameTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.admob.WAAdMobPublicProxy;
import com.wa.sdk.admob.model.WAAdMobAdsCallback;
import com.wa.sdk.wa.user.floating.WAFloatingWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class AdMobTest {

    @Test
    public void adsAnswerThatNoAdIsReady() throws Exception {
        Activity activity = startGame();
        assertFalse(WAAdMobPublicProxy.checkInterstitialAdReady());
        assertFalse(WAAdMobPublicProxy.checkAppOpenAdReady());
        assertFalse(WAAdMobPublicProxy.isOpenRewardedWithAdName("daily_gift"));
        // A one-element array lets the anonymous callback set a flag the test can read, since
        // captured locals must be effectively final.
        boolean[] showed = {false};
        WAAdMobPublicProxy.showRewardedAd(activity, "r1", "daily_gift", new WAAdMobAdsCallback() {
            @Override
            public void onAdShowed() {
                showed[0] = true;
            }
        });
        // Gives any queued main-thread work the chance to call onAdShowed before the flag is
        // checked.
        idle();
        assertFalse(showed[0]);

        // the floating page's rewarded ad: the page hears of no reward
        Intent open = new Intent(activity, WAFloatingWebActivity.class).putExtra("WebUrl", "http://localhost/floating");
        WAFloatingWebActivity page = Robolectric.buildActivity(WAFloatingWebActivity.class, open).setup().get();
        Object bridge = shadowOf(page.getWebView()).getJavascriptInterface("WingSDK");
        Method showAds = bridge.getClass().getMethod("showAds", int.class, String.class, String.class);
        // getMethod finds only public methods, but the bridge's class itself may not be public, so
        // access is opened before invoke.
        showAds.setAccessible(true);
        showAds.invoke(bridge, 0, "daily_gift", "extra");
        idle();
        // No evaluated JavaScript means the page was sent no reward message.
        assertNull(shadowOf(page.getWebView()).getLastEvaluatedJavascript());
        assertEquals("http://localhost/floating", shadowOf(page.getWebView()).getLastLoadedUrl());
    }
}
