package com.wa.sdk.admob;

import android.app.Activity;
import android.view.ViewGroup;

import com.wa.sdk.admob.model.WAAdMobAdsCallback;
import com.wa.sdk.admob.model.WAAdMobRewardListener;
import com.wa.sdk.common.model.WACallback;

/**
 * Contract for the AdMob module, which the proxy obtains from the component factory under
 * "ADMOB"/"AD". The two isOpen methods have defaults, so a subclass that overrides neither reports
 * every type off. By default it also never calls the callback.
 */
public abstract class WAIAdMob {

    /**
     * Set test.
     * @param isTest test flag.
     */
    public abstract void setTest(boolean isTest);

    /**
     * Show the UMP options page.
     * @param activity          Android activity.
     * @param optionCallback    options callback.
     */
    public abstract void showUmpOptions(Activity activity, WACallback optionCallback);

    /**
     * Bind banner ad.
     * @param activity      Android activity.
     * @param viewGroup     Android ViewGroup, banner in this.
     */
    public abstract void bindBannerAd(Activity activity, ViewGroup viewGroup);

    /**
     * Check whether the Interstitial AD is ready.
     * @return true, ready.
     */
    public abstract boolean checkInterstitialAdReady();

    /**
     * Show Interstitial AD.
     * @param activity  Android activity.
     * @param callback  ad callback.
     */
    public abstract void showInterstitialAd(Activity activity, WAAdMobAdsCallback callback);

    /**
     * Check whether the App Open AD is ready.
     * @return true, ready.
     */
    public abstract boolean checkAppOpenAdReady();

    /**
     * Show App Open AD.
     * @param activity  Android activity.
     * @param callback  ad callback.
     */
    public abstract void showAppOpenAd(Activity activity, WAAdMobAdsCallback callback);

    /**
     * Show Rewarded AD.
     * @param activity      Android activity.
     * @param gameUserId    game user id
     * @param adZoneId      ad zone id.
     * @param rewardedCallback  ad callback.
     * @param rewardListener    reward listener
     */
    public abstract void showRewardedAd(Activity activity, String gameUserId, String adZoneId, WAAdMobAdsCallback rewardedCallback, WAAdMobRewardListener rewardListener);

    /**
     * Check the UMP options.
     * @return true, ready.
     */
    public abstract boolean checkUmpOptions();

    /**
     * Add callback if ump initialize.
     * @param umpInitCallback UMP initialization callback.
     */
    public abstract void addUmpInitCallback(WACallback umpInitCallback);

    /**
     * Check whether an advertisement type is turned on.
     * @param adsType 1 app open, 2 banner, 3 interstitial, 4 rewarded.
     * @param adName Rewarded ad name.
     * @return true, open.
     */
    public boolean isOpenAds(int adsType, String adName) {
        // Default answer is off for every type and name. A subclass must override this to turn any
        // ad type on.
        return false;
    }

    /**
     * Check whether an advertisement type is turned on, with the result passed to the callback.
     * @param adsType 1 app open, 2 banner, 3 interstitial, 4 rewarded.
     * @param adName Rewarded ad name.
     * @param commonCallback result callback.
     * @param delayTime delay time.
     */
    public void isOpenAdsWithCallback(int adsType, String adName, WACallback<Boolean> commonCallback, int delayTime) {
    }

}
