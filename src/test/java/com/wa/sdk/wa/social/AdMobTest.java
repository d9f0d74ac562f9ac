package com.wa.sdk.wa.social;

import static org.junit.Assert.assertFalse;

import com.wa.sdk.admob.WAAdMobPublicProxy;
import com.wa.sdk.admob.model.WAAdMobAdsCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdMobTest {

    @Test
    public void adsAnswerThatNoAdIsReady() throws Exception {
        GameSession session = GameSession.start();
        assertFalse(WAAdMobPublicProxy.checkInterstitialAdReady());
        assertFalse(WAAdMobPublicProxy.checkAppOpenAdReady());
        assertFalse(WAAdMobPublicProxy.isOpenRewardedWithAdName("daily_gift"));
        boolean[] showed = {false};
        WAAdMobPublicProxy.showRewardedAd(session.activity, "r1", "daily_gift", new WAAdMobAdsCallback() {
            @Override
            public void onAdShowed() {
                showed[0] = true;
            }
        });
        GameSession.idle();
        assertFalse(showed[0]);
    }
}
