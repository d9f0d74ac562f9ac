package com.wa.sdk.track;

/**
 * The standard event names of the game's tracking. The tracker sends these names as they are;
 * other names the game gives get the "ghw_self_" prefix.
 */
public final class WAEventType {

    /** 登录 */
    public static final String LOGIN = "ghw_login";

    /** 创建角色 */
    public static final String USER_CREATE = "ghw_user_create";

    /** 角色进服 */
    public static final String USER_IMPORT = "ghw_user_import";

    /** 角色信息更新 */
    public static final String USER_INFO_UPDATE = "ghw_user_info_update";

    /** 等级达成 */
    public static final String LEVEL_ACHIEVED = "ghw_level_achieved";

    /** 发起支付 */
    public static final String INITIATED_PAYMENT = "ghw_initiated_payment";

    /** 支付成功 */
    public static final String PAYMENT = "ghw_payment";

    /** 发起虚拟币消费 */
    public static final String INITIATED_PURCHASE = "ghw_initiated_purchase";

    /** 虚拟币消费 */
    public static final String PURCHASE = "ghw_purchase";

    private WAEventType() {
    }
}
