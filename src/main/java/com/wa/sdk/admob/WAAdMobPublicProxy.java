package com.wa.sdk.admob;

import android.app.Activity;
import android.view.ViewGroup;

import com.wa.sdk.admob.model.WAAdMobAdsCallback;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;

/**
 * Static facade over the AdMob module. Each call looks the module up again. If the module is
 * absent, void methods do nothing and boolean methods return false.
 */
public class WAAdMobPublicProxy {
    /**
     * Set test.
     * @param activity  Android activity, used to initialize the components.
     * @param isTest    test flag passed to the AdMob module.
     */
    @Deprecated
    public static void setTest(Activity activity, boolean isTest) {
        // Components are initialised here before the lookup, so this call works even before the
        // SDK has set them up. The other methods assume that set-up has already happened.
        WASdkProperties.getInstance().initComponents(activity);
        WAIAdMob waiAd = waiAd();
        if (waiAd != null) {
            waiAd.setTest(isTest);
        }
    }

    /**
     * Bind banner ad.
     * @param activity      Android activity.
     * @param viewGroup     Android ViewGroup, banner in this.
     */
    public static void bindBannerAd(Activity activity, ViewGroup viewGroup) {
        WAIAdMob waiAd = waiAd();
        if (waiAd != null) {
            waiAd.bindBannerAd(activity, viewGroup);
        }
    }

    /**
     * Check whether the Interstitial AD is ready.
     * @return true, ready to show.
     */
    public static boolean checkInterstitialAdReady() {
        WAIAdMob waiAd = waiAd();
        if (waiAd != null) {
            return waiAd.checkInterstitialAdReady();
        }
        // A missing module counts as not ready, so callers never try to show an ad.
        return false;
    }

    /**
     * Show Interstitial AD.
     * @param activity  Android activity.
     * @param callback  ad callback.
     */
    public static void showInterstitialAd(Activity activity, WAAdMobAdsCallback callback) {
        WAIAdMob waiAd = waiAd();
        if (waiAd != null) {
            waiAd.showInterstitialAd(activity, callback);
        }
    }

    /**
     * Check whether the App Open AD is ready.
     * @return true, ready to show.
     */
    public static boolean checkAppOpenAdReady() {
        WAIAdMob waiAd = waiAd();
        if (waiAd != null) {
            return waiAd.checkAppOpenAdReady();
        }
        return false;
    }

    /**
     * Show App Open AD.
     * @param activity  Android activity.
     * @param callback  ad callback.
     */
    public static void showAppOpenAd(Activity activity, WAAdMobAdsCallback callback) {
        WAIAdMob waiAd = waiAd();
        if (waiAd != null) {
            waiAd.showAppOpenAd(activity, callback);
        }
    }

    /**
     * Show Rewarded AD.
     * @param activity  Android activity.
     * @param gameUserUid game user id
     * @param adZoneId  ad zone id.
     * @param callback  ad callback.
     */
    public static void showRewardedAd(Activity activity, String gameUserUid, String adZoneId, WAAdMobAdsCallback callback) {
        WAIAdMob waiAd = waiAd();
        if (waiAd != null) {
            // The public API offers no reward listener, so null is always passed for it.
            waiAd.showRewardedAd(activity, gameUserUid, adZoneId, callback, null);
        }
    }

    /**
     * Returns false when the module is absent, the same as when the options check fails.
     */
    public static boolean checkUmpOptions() {
        WAIAdMob waiAd = waiAd();
        if (waiAd != null) {
            return waiAd.checkUmpOptions();
        }
        return false;
    }

    /**
     * Show the UMP options page.
     * @param activity          Android activity.
     * @param optionCallback    options callback.
     */
    public static void showUmpOptions(Activity activity, WACallback optionCallback) {
        WAIAdMob waiAd = waiAd();
        if (waiAd != null) {
            waiAd.showUmpOptions(activity, optionCallback);
        }
    }

    /**
     * Add callback if ump initialize.
     * @param umpInitCallback UMP initialization callback.
     */
    public static void addUmpInitCallback(WACallback umpInitCallback) {
        WAIAdMob waiAd = waiAd();
        if (waiAd != null) {
            waiAd.addUmpInitCallback(umpInitCallback);
        }
    }

    /**
     * Check whether the app open AD is turned on.
     * @return true, open.
     */
    public static boolean isOpenAppOpenAd() {
        WAIAdMob waiAd = waiAd();
        if (waiAd == null) {
            return false;
        }
        // Type codes follow WAIAdMob: 1 app open, 2 banner, 3 interstitial, 4 rewarded. Only
        // rewarded uses a name, so the others pass an empty one.
        return waiAd.isOpenAds(1, "");
    }

    /**
     * Check whether the banner AD is turned on.
     * @return true, open.
     */
    public static boolean isOpenBannerAd() {
        WAIAdMob waiAd = waiAd();
        if (waiAd == null) {
            return false;
        }
        return waiAd.isOpenAds(2, "");
    }

    /**
     * Check whether the interstitial AD is turned on.
     * @return true, open.
     */
    public static boolean isOpenInterstitialAd() {
        WAIAdMob waiAd = waiAd();
        if (waiAd == null) {
            return false;
        }
        return waiAd.isOpenAds(3, "");
    }

    /**
     * Check whether the rewarded AD is turned on.
     * @param adName Ad Name.
     * @return true, open.
     */
    public static boolean isOpenRewardedWithAdName(String adName) {
        WAIAdMob waiAd = waiAd();
        if (waiAd == null) {
            return false;
        }
        return waiAd.isOpenAds(4, adName);
    }

    /**
     * Check whether the app open AD is turned on.
     * @param commonCallback result callback.
     */
    public static void isOpenAppOpenAdWithCallback(WACallback<Boolean> commonCallback) {
        // When the module is absent the callback is never called, so callers must not wait on it
        // as if it always answers.
        WAIAdMob waiAd = waiAd();
        if (waiAd != null) {
            // A delay of 0 asks for the result without waiting.
            waiAd.isOpenAdsWithCallback(1, "", commonCallback, 0);
        }
    }

    /**
     * Check whether the banner AD is turned on.
     * @param commonCallback result callback.
     */
    public static void isOpenBannerAdWithCallback(WACallback<Boolean> commonCallback) {
        WAIAdMob waiAd = waiAd();
        if (waiAd != null) {
            waiAd.isOpenAdsWithCallback(2, "", commonCallback, 0);
        }
    }

    /**
     * Check whether the interstitial AD is turned on.
     * @param commonCallback result callback.
     */
    public static void isOpenInterstitialAdWithCallback(WACallback<Boolean> commonCallback) {
        WAIAdMob waiAd = waiAd();
        if (waiAd != null) {
            waiAd.isOpenAdsWithCallback(3, "", commonCallback, 0);
        }
    }

    /**
     * Check whether the rewarded AD is turned on.
     * @param adName        Ad Name.
     * @param commonCallback result callback.
     */
    public static void isOpenRewardedWithAdNameCallback(String adName, WACallback<Boolean> commonCallback) {
        WAIAdMob waiAd = waiAd();
        if (waiAd != null) {
            waiAd.isOpenAdsWithCallback(4, adName, commonCallback, 0);
        }
    }

    /**
     * Returns null when no AdMob component is registered, and logs an error naming the public
     * method that was called.
     */
    private static WAIAdMob waiAd() {
        WAIAdMob waiAd = (WAIAdMob) WAComponentFactory.createComponent("ADMOB", "AD");
        if (waiAd != null) {
            return waiAd;
        }
        // Index 3 of the stack trace is the public method that was called
        LogUtil.e("WA_INTERFACE_5.3.0", "admob module dose not supported call by method: "
                + Thread.currentThread().getStackTrace()[3].getMethodName()
                + ", please implementation 'wa-sdk-admob'.");
        return null;
    }

}
