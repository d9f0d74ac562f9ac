/*
 * Turns each step of the login funnel into an analytics event: every method puts its arguments
 * into a map under fixed keys, names the event after the method, and tracks it through WAEvent
 * with the given context.
 */
package com.wa.sdk.wa;

import android.content.Context;

import com.wa.sdk.track.WAILoginTrack;
import com.wa.sdk.track.model.WAEvent;

import java.util.HashMap;
import java.util.Map;

public class LoginTrackImpl extends WAILoginTrack {
    @Override
    public void ghwCallLoginUI(Context context, int loginWayCount) {
        Map<String, Object> map = new HashMap<>();
        map.put("loginWayCount", loginWayCount);
        new WAEvent.Builder().setDefaultEventName("ghw_call_login_ui").setDefaultEventValues(map).build().track(context);
    }

    @Override
    public void ghwShowLoginWindow(Context context, boolean showDialog, int loginWayCount) {
        Map<String, Object> map = new HashMap<>();
        map.put("showDialog", showDialog);
        map.put("loginWayCount", loginWayCount);
        new WAEvent.Builder().setDefaultEventName("ghw_show_login_window").setDefaultEventValues(map).build().track(context);
    }

    @Override
    public void ghwShowLoginWindowSuccess(Context context) {
        new WAEvent.Builder().setDefaultEventName("ghw_show_login_window_success").build().track(context);
    }

    @Override
    public void ghwInitiatedLoginWay(Context context) {
        new WAEvent.Builder().setDefaultEventName("ghw_initiated_login_way").build().track(context);
    }

    @Override
    public void ghwInitiatedPlatformLogin(Context context, String platformName) {
        Map<String, Object> map = new HashMap<>();
        map.put("platformName", platformName);
        new WAEvent.Builder().setDefaultEventName("ghw_initiated_platform_login").setDefaultEventValues(map).build().track(context);
    }

    @Override
    public void ghwPostThirdPartyLogin(Context context, String platformName, String loginStatus) {
        Map<String, Object> map = new HashMap<>();
        map.put("platformName", platformName);
        map.put("loginStatus", loginStatus);
        new WAEvent.Builder().setDefaultEventName("ghw_post_third_party_login").setDefaultEventValues(map).build().track(context);
    }

    @Override
    public void ghwPostThirdPartyLogin(Context context, String platformName, String loginStatus, String errorMsg) {
        Map<String, Object> map = new HashMap<>();
        map.put("platformName", platformName);
        map.put("loginStatus", loginStatus);
        map.put("errorMsg", errorMsg);
        new WAEvent.Builder().setDefaultEventName("ghw_post_third_party_login").setDefaultEventValues(map).build().track(context);
    }

    @Override
    public void ghwPostLoginWay(Context context, String loginWayCount) {
        Map<String, Object> map = new HashMap<>();
        map.put("loginWayCount", loginWayCount);
        new WAEvent.Builder().setDefaultEventName("ghw_post_login_way").setDefaultEventValues(map).build().track(context);
    }

    @Override
    public void ghwPostWingLogin(Context context, String loginStatus) {
        Map<String, Object> map = new HashMap<>();
        map.put("loginStatus", loginStatus);
        new WAEvent.Builder().setDefaultEventName("ghw_post_wing_login").setDefaultEventValues(map).build().track(context);
    }

    @Override
    public void ghwPrivacyClick(Context context, int status) {
        Map<String, Object> map = new HashMap<>();
        map.put("status", status);
        new WAEvent.Builder().setDefaultEventName("ghw_privacy_click").setDefaultEventValues(map).build().track(context);
    }
}
