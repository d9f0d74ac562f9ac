/*
 * A narrower login result carried as a Parcelable. It drops the platform-side user id and token
 * and the picture, user name and email that WALoginResult keeps, and carries the rest. It is built
 * either empty and filled through setters, or in one step from a WALoginResult through the copying
 * constructor. writeToParcel and the private Parcel constructor share one fixed field order, with
 * booleans sent as 1 or 0. That order differs from WALoginResult's, so a parcel written by one
 * class cannot be read by the other's CREATOR.
 */
package com.wa.sdk.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.wa.sdk.common.model.WAResult;

public final class WALoginResultV2 extends WAResult implements Parcelable {

    private String userId;
    private String token;
    private String platform;

    private boolean isBindMobile;
    private boolean isFirstLogin;
    private String userFlag;
    private boolean isBindUser;
    private int isBindAccount;
    private int isGuestAccount;

    @Deprecated
    private int userStatus = 1;

    @Deprecated
    private int loginRna = 0;

    @Deprecated
    private int paymentRna = 0;

    /**
     * Starts at -1, like age and gameAddiction. The copying constructor overwrites all three with
     * the source's values, which are also -1 if the source never set them.
     */
    private int userRealNameStatus = -1;

    private int age = -1;

    private int gameAddiction = -1;

    private int applyDeleteStatus;

    private String deleteDate;

    /**
     * Leaves the defaults in place: userStatus 1, loginRna and paymentRna 0, the three real-name
     * ints -1, and everything else null, false or 0.
     */
    public WALoginResultV2() {

    }

    public WALoginResultV2(WALoginResult result) {
        // A null source returns at once, giving the same state as the no-argument constructor
        // rather than throwing.
        if(result == null) {
            return;
        }
        setCode(result.getCode());
        setMessage(result.getMessage());
        // Assigns the base-class data field directly from the source, so both results refer to the
        // same object that getData returns. writeToParcel does not write data, so it does not
        // survive a parcel round trip.
        this.data = result.getData();

        // Copies every field both classes share. The source's platformUserId, platformToken,
        // picture, userName and email have no counterpart here and are dropped.
        this.userId = result.getUserId();
        this.token = result.getToken();
        this.platform = result.getPlatform();
        this.isBindMobile = result.isBindMobile();
        this.isFirstLogin = result.isFirstLogin();
        this.userFlag = result.getUserFlag();
        this.isBindUser = result.isBindUser();
        this.applyDeleteStatus = result.getApplyDeleteStatus();
        this.deleteDate = result.getDeleteDate();
        // The deprecated status values are copied as well, so callers still reading them see the
        // same numbers as on the source.
        this.userStatus = result.getUserStatus();
        this.loginRna = result.getLoginRna();
        this.paymentRna = result.getPaymentRna();
        this.userRealNameStatus = result.getUserRealNameStatus();
        this.age = result.getAge();
        this.gameAddiction = result.getGameAddiction();
        this.isBindAccount = result.getIsBindAccount();
        this.isGuestAccount = result.getIsGuestAccount();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPlatform() {
        return platform;
    }

    public boolean isFirstLogin() {
        return isFirstLogin;
    }

    public void setFirstLogin(boolean firstLogin) {
        isFirstLogin = firstLogin;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public boolean isBindMobile() {
        return isBindMobile;
    }

    public void setBindMobile(boolean bindMobile) {
        isBindMobile = bindMobile;
    }

    /**
     * @return 游戏账号是否绑定用户 1=已绑定
     */
    public int getIsBindAccount() {
        return isBindAccount;
    }

    /**
     * @param bindAccount 游戏账号是否绑定用户 1=已绑定
     */
    public void setIsBindAccount(int bindAccount) {
        isBindAccount = bindAccount;
    }

    /**
     * @return 是否是游客账号 1=游客账号
     */
    public int getIsGuestAccount() {
        return isGuestAccount;
    }

    /**
     * @param guestAccount 是否是游客账号 1=游客账号
     */
    public void setIsGuestAccount(int guestAccount) {
        isGuestAccount = guestAccount;
    }

    /**
     * @return 用户状态 为1正常
     * @deprecated
     */
    @Deprecated
    public int getUserStatus() {
        return userStatus;
    }

    /**
     * @deprecated
     */
    @Deprecated
    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    /**
     * @return 是否登录防沉迷 为1则验证通过 0未通过
     * @deprecated
     */
    @Deprecated
    public int getLoginRna() {
        return loginRna;
    }

    /**
     * @deprecated
     */
    @Deprecated
    public void setLoginRna(int loginRna) {
        this.loginRna = loginRna;
    }

    /**
     * @return 是否支付时防沉迷 : 为1则验证通过 0未通过
     * @deprecated
     */
    @Deprecated
    public int getPaymentRna() {
        return paymentRna;
    }

    /**
     * @deprecated
     */
    @Deprecated
    public void setPaymentRna(int paymentRna) {
        this.paymentRna = paymentRna;
    }

    public String getUserFlag() {
        return userFlag;
    }

    public void setUserFlag(String userFlag) {
        this.userFlag = userFlag;
    }

    public boolean isBindUser() {
        return isBindUser;
    }

    public void setBindUser(boolean bindUser) {
        isBindUser = bindUser;
    }

    public int getUserRealNameStatus() {
        return userRealNameStatus;
    }

    public void setUserRealNameStatus(int userRealNameStatus) {
        this.userRealNameStatus = userRealNameStatus;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGameAddiction() {
        return gameAddiction;
    }

    public void setGameAddiction(int gameAddiction) {
        this.gameAddiction = gameAddiction;
    }

    public int getApplyDeleteStatus() {
        return applyDeleteStatus;
    }

    public void setApplyDeleteStatus(int applyDeleteStatus) {
        this.applyDeleteStatus = applyDeleteStatus;
    }

    public String getDeleteDate() {
        return deleteDate;
    }

    public void setDeleteDate(String deleteDate) {
        this.deleteDate = deleteDate;
    }

    @Override
    public String toString() {
        // The output starts with the label WALoginResult, the same as the other class's, so in
        // logs the two are told apart only by the missing platform and profile fields.
        return "WALoginResult{" +
                "userId='" + userId + '\'' +
                ", token='" + token + '\'' +
                ", platform='" + platform + '\'' +
                ", isBindMobile=" + isBindMobile +
                ", isFirstLogin=" + isFirstLogin +
                ", userFlag='" + userFlag + '\'' +
                ", isBindUser=" + isBindUser +
                ", isBindAccount=" + isBindAccount +
                ", isGuestAccount=" + isGuestAccount +
                ", userStatus=" + userStatus +
                ", loginRna=" + loginRna +
                ", paymentRna=" + paymentRna +
                ", userRealNameStatus=" + userRealNameStatus +
                ", age=" + age +
                ", gameAddiction=" + gameAddiction +
                ", applyDeleteStatus=" + applyDeleteStatus +
                ", deleteDate=" + deleteDate +
                '}' + super.toString();
    }

    /**
     * Follows WALoginResult's layout without the platform id and token and the three trailing
     * profile strings. For example, the third string here is platform, while in WALoginResult it
     * is platformUserId.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getCode());
        dest.writeString(getMessage());
        dest.writeString(userId);
        dest.writeString(token);
        dest.writeString(platform);
        // Booleans go out as 1 or 0 and read back as true only for 1.
        dest.writeInt(isBindMobile ? 1 : 0);
        dest.writeInt(isFirstLogin ? 1 : 0);
        dest.writeInt(userStatus);
        dest.writeInt(loginRna);
        dest.writeInt(paymentRna);
        dest.writeString(userFlag);
        dest.writeInt(isBindUser ? 1 : 0);
        dest.writeInt(userRealNameStatus);
        dest.writeInt(isBindAccount);
        dest.writeInt(isGuestAccount);
        dest.writeInt(age);
        dest.writeInt(gameAddiction);
        dest.writeInt(applyDeleteStatus);
        dest.writeString(deleteDate);
    }

    @Override
    public int describeContents() {
        // Returns 0 since no file descriptors are written.
        return 0;
    }

    /**
     * Required by Android to recreate instances from a parcel; it delegates to the private
     * constructor below.
     */
    public static final Creator<WALoginResultV2> CREATOR = new Creator<WALoginResultV2>() {
        @Override
        public WALoginResultV2 createFromParcel(Parcel source) {
            return new WALoginResultV2(source);
        }

        @Override
        public WALoginResultV2[] newArray(int size) {
            return new WALoginResultV2[size];
        }
    };

    /**
     * Reads back in exactly the order writeToParcel wrote, so editing one side without the other
     * misaligns every following field.
     */
    private WALoginResultV2(Parcel source) {
        setCode(source.readInt());
        setMessage(source.readString());
        this.userId = source.readString();
        this.token = source.readString();
        this.platform = source.readString();
        this.isBindMobile = source.readInt() == 1;
        this.isFirstLogin = source.readInt() == 1;
        this.userStatus = source.readInt();
        this.loginRna = source.readInt();
        this.paymentRna = source.readInt();
        this.userFlag = source.readString();
        this.isBindUser = source.readInt() == 1;
        this.userRealNameStatus = source.readInt();
        this.isBindAccount = source.readInt();
        this.isGuestAccount = source.readInt();
        this.age = source.readInt();
        this.gameAddiction = source.readInt();
        this.applyDeleteStatus = source.readInt();
        this.deleteDate = source.readString();
    }

}
