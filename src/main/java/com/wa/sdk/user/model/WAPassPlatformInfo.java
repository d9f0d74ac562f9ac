/*
 * Holds PASS membership details on top of a WAResult: whether the user is a member, whether a
 * subscription exists, the expiry timestamp and the days left until expiry. Values arrive only
 * through the setters, and nothing here derives the days from the timestamp or checks that the two
 * agree.
 */
package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

public class WAPassPlatformInfo extends WAResult {

    private int passStatus; //是否是PASS会员 1.是Pass用户 0.不是
    private int subscribeStatus; //是否有订阅 1.有订阅用户 0.无订阅
    private long passExpireTimestamp; //Pass会员到期时间戳
    private int passExpireDays; //距离Pass会员到期天数

    public int getPassStatus() {
        return passStatus;
    }

    public void setPassStatus(int passStatus) {
        this.passStatus = passStatus;
    }

    public int getSubscribeStatus() {
        return subscribeStatus;
    }

    public void setSubscribeStatus(int subscribeStatus) {
        this.subscribeStatus = subscribeStatus;
    }

    public long getPassExpireTimestamp() {
        return passExpireTimestamp;
    }

    public void setPassExpireTimestamp(long passExpireTimestamp) {
        this.passExpireTimestamp = passExpireTimestamp;
    }

    public int getPassExpireDays() {
        return passExpireDays;
    }

    public void setPassExpireDays(int passExpireDays) {
        this.passExpireDays = passExpireDays;
    }

    @Override
    public String toString() {
        // Unlike the login result classes, this does not append super.toString, so code and
        // message are absent from the output.
        return "WAPassPlatformInfo{" +
                "passStatus=" + passStatus +
                ", subscribeStatus=" + subscribeStatus +
                ", passExpireTimestamp=" + passExpireTimestamp +
                ", passExpireDays=" + passExpireDays +
                '}';
    }
}
