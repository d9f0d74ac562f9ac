/*
 * Every ad-ready check returns false, and each show call only logs a warning without calling its
 * ads callback or reward listener. The consent callbacks get a fixed answer at once, and
 * isOpenAdsWithCallback reports false.
 */
package com.wa.sdk.admob;

import android.app.Activity;
import android.view.ViewGroup;

import com.wa.sdk.admob.model.WAAdMobAdsCallback;
import com.wa.sdk.admob.model.WAAdMobRewardListener;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;

/**
 * Stand-in for the SDK's AdMob module (the ADMOB / AD component; no ad network can be had here):
 * no ad is ever ready, so none is shown and no reward is earned; no consent form is needed.
 */
public class WAAdMob extends WAIAdMob {

    private static final String TAG = "WA_ADMOB";

    @Override
    public void setTest(boolean isTest) {
        LogUtil.d(TAG, "test mode " + isTest + ": no ads either way");
    }

    @Override
    public void showUmpOptions(Activity activity, WACallback optionCallback) {
        if (optionCallback != null) {
            optionCallback.onError(400, "no consent options form is required", null, null);
        }
    }

    @Override
    public void bindBannerAd(Activity activity, ViewGroup viewGroup) {
        LogUtil.w(TAG, "no banner ad ready");
    }

    @Override
    public boolean checkInterstitialAdReady() {
        return false;
    }

    @Override
    public void showInterstitialAd(Activity activity, WAAdMobAdsCallback callback) {
        LogUtil.w(TAG, "no interstitial ad ready");
    }

    @Override
    public boolean checkAppOpenAdReady() {
        return false;
    }

    @Override
    public void showAppOpenAd(Activity activity, WAAdMobAdsCallback callback) {
        LogUtil.w(TAG, "no app open ad ready");
    }

    @Override
    public void showRewardedAd(Activity activity, String gameUserId, String adZoneId, WAAdMobAdsCallback rewardedCallback, WAAdMobRewardListener rewardListener) {
        LogUtil.w(TAG, "no rewarded ad ready for " + adZoneId);
    }

    @Override
    public boolean checkUmpOptions() {
        return false;
    }

    @Override
    public void addUmpInitCallback(WACallback umpInitCallback) {
        if (umpInitCallback != null) {
            umpInitCallback.onSuccess(200, "consent information is up to date", null);
        }
    }

    @Override
    public void isOpenAdsWithCallback(int adsType, String adName, WACallback<Boolean> commonCallback, int delayTime) {
        if (commonCallback != null) {
            commonCallback.onSuccess(200, "no ads", false);
        }
    }
}
