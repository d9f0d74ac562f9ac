/*
 * Holds the string names of the events the SDK tracks on its own, grouped under headings for
 * startup, the login flow, invitations and the floating page. They are package-private, so only
 * code in this package can use them, and the final class with a private constructor is never
 * instantiated.
 */
package com.wa.sdk.wa.track;

/**
 * The names of the events the SDK tracks by itself. Like the names in WAEventType, EventTracker
 * sends them as they are, without the "ghw_self_" prefix.
 */
final class EventTypeNames {

    /** 启动 */
    static final String STARTUP = "ghw_startup";
    /**
     * Each value is its constant's name in lower case with the ghw_ prefix, for example
     * AF_TRACKING_INIT gives ghw_af_tracking_init; new names should follow the same form.
     */
    static final String SESSION = "ghw_session";
    static final String HEARTBEAT = "ghw_heartbeat";
    static final String AF_TRACKING_INIT = "ghw_af_tracking_init";

    /** 登录流程 */
    static final String CALL_LOGIN_UI = "ghw_call_login_ui";
    static final String SHOW_LOGIN_WINDOW = "ghw_show_login_window";
    static final String SHOW_LOGIN_WINDOW_SUCCESS = "ghw_show_login_window_success";
    static final String INITIATED_LOGIN_WAY = "ghw_initiated_login_way";
    static final String POST_LOGIN_WAY = "ghw_post_login_way";
    static final String INITIATED_PLATFORM_LOGIN = "ghw_initiated_platform_login";
    static final String POST_THIRD_PARTY_LOGIN = "ghw_post_third_party_login";
    static final String POST_WING_LOGIN = "ghw_post_wing_login";
    static final String PRIVACY_CLICK = "ghw_privacy_click";

    /** 邀请 */
    static final String INVITE_LINK_GENERATE = "ghw_invite_link_generate";
    static final String INVITE_LINK_LONG = "ghw_invite_link_long";
    static final String INVITE_LINK_SHARE = "ghw_invite_link_share";
    static final String INVITE_ATTRIBUTION = "ghw_invite_attribution";
    static final String INVITE_ATTRIBUTION_SUCCESS = "ghw_invite_attribution_success";

    /** 悬浮页 */
    static final String FLOATING_PAGE_USER_OPEN = "ghw_floating_page_user_open";
    static final String FLOATING_PAGE_AUTO_OPEN = "ghw_floating_page_auto_open";
    static final String FLOATING_PAGE_CLOSE = "ghw_floating_page_close";
    static final String FLOATING_PAGE_UPDATE_NOT_REMIND = "ghw_floating_page_update_not_remind";
    static final String FLOATING_PAGE_CALL_SHOW_ADS = "ghw_floating_page_call_show_ads";
    static final String FLOATING_PAGE_OPEN_WEB_ACTIVITY = "ghw_floating_page_open_web_activity";

    /**
     * The private constructor blocks instances; the class only holds constants.
     */
    private EventTypeNames() {
    }
}
