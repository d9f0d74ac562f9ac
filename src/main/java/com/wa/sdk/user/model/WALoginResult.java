/*
 * Holds the outcome of a login. It carries the WAResult code and message, user and platform
 * identifiers with their tokens, and binding and guest flags. It also holds real-name, age and
 * addiction values, deletion status, and the picture, user name and email strings. Instances are
 * filled through the constructors and setters, then passed between Android components as a
 * Parcelable. writeToParcel and the private Parcel constructor share one fixed field order:
 * booleans travel as 1 or 0, and the int-coded status fields travel as raw ints.
 */
package com.wa.sdk.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.wa.sdk.common.model.WAResult;

/**
 * Code and message come from WAResult through getCode/setCode and getMessage/setMessage, and they
 * are the only base values this class puts into a parcel.
 */
public final class WALoginResult extends WAResult implements Parcelable {

    private String userId;

    private String token;

    private String platformUserId;

    private String platformToken;

    private String platform;

    private boolean isBindMobile;

    private boolean isFirstLogin;

    private String userFlag;

    private boolean isBindUser;

    /**
     * Unlike isBindMobile and isBindUser, this field and isGuestAccount are plain ints, so a value
     * other than 0 or 1 passes through a parcel unchanged.
     */
    private int isBindAccount;

    private int isGuestAccount;

    /**
     * Defaults to 1, which the getter's doc marks as a normal user. It is still written to and
     * read from the parcel, so removing it would shift every later field.
     */
    @Deprecated
    private int userStatus = 1;

    @Deprecated
    private int loginRna = 0;

    @Deprecated
    private int paymentRna = 0;

    /**
     * This field, age and gameAddiction start at -1 rather than 0, so a result nobody filled in
     * can be told apart from an explicit zero. The -1 default is carried through a parcel as is.
     */
    private int userRealNameStatus = -1;

    private int age = -1;

    private int gameAddiction = -1;

    private int applyDeleteStatus;

    private String deleteDate;

    private String picture;

    private String userName;

    private String email;

    /**
     * Leaves every field at its declared default: null strings, false flags, 0 for most ints, 1
     * for userStatus and -1 for the three real-name related ints.
     */
    public WALoginResult() {

    }

    /**
     * Sets only the identity and token fields. Code and message keep whatever WAResult's own
     * construction gives them, and all flags stay at their defaults.
     */
    public WALoginResult(String userId, String token, String platformUserId, String platformToken, String platform) {
        this.userId = userId;
        this.token = token;
        this.platformUserId = platformUserId;
        this.platformToken = platformToken;
        this.platform = platform;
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

    public String getPlatformUserId() {
        return platformUserId;
    }

    public void setPlatformUserId(String platformUserId) {
        this.platformUserId = platformUserId;
    }

    public String getPlatformToken() {
        return platformToken;
    }

    public void setPlatformToken(String platformToken) {
        this.platformToken = platformToken;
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

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Lists every field, including both token strings, then appends the base class's toString, so
     * code and message show up after the closing brace.
     */
    @Override
    public String toString() {
        return "WALoginResult{" +
                "userId='" + userId + '\'' +
                ", token='" + token + '\'' +
                ", platformUserId='" + platformUserId + '\'' +
                ", platformToken='" + platformToken + '\'' +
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
                ", picture=" + picture +
                ", userName=" + userName +
                ", email=" + email +
                '}' + super.toString();
    }

    /**
     * The flags argument is ignored. The sequence below is the wire format: the private Parcel
     * constructor must read the same types in the same order, and any field added here must be
     * added at the same spot there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getCode());
        dest.writeString(getMessage());
        dest.writeString(userId);
        dest.writeString(token);
        dest.writeString(platformUserId);
        dest.writeString(platformToken);
        dest.writeString(platform);
        // Booleans go out as 1 or 0, and the reader turns only 1 back into true.
        dest.writeInt(isBindMobile ? 1 : 0);
        dest.writeInt(isFirstLogin ? 1 : 0);
        dest.writeInt(userStatus);
        dest.writeInt(loginRna);
        dest.writeInt(paymentRna);
        // userFlag sits between paymentRna and isBindUser, not in declaration order; keep that
        // position when editing either side.
        dest.writeString(userFlag);
        dest.writeInt(isBindUser ? 1 : 0);
        dest.writeInt(userRealNameStatus);
        dest.writeInt(isBindAccount);
        dest.writeInt(isGuestAccount);
        dest.writeInt(age);
        dest.writeInt(gameAddiction);
        dest.writeInt(applyDeleteStatus);
        dest.writeString(deleteDate);
        dest.writeString(picture);
        dest.writeString(userName);
        dest.writeString(email);
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written here is a file descriptor.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances. createFromParcel delegates
     * to the private constructor, and newArray just allocates an empty array.
     */
    public static final Creator<WALoginResult> CREATOR = new Creator<WALoginResult>() {
        @Override
        public WALoginResult createFromParcel(Parcel source) {
            return new WALoginResult(source);
        }

        @Override
        public WALoginResult[] newArray(int size) {
            return new WALoginResult[size];
        }
    };

    /**
     * Mirrors writeToParcel step for step; reading a string where an int was written, or skipping
     * a read, misaligns every later field.
     */
    private WALoginResult(Parcel source) {
        setCode(source.readInt());
        setMessage(source.readString());
        this.userId = source.readString();
        this.token = source.readString();
        this.platformUserId = source.readString();
        this.platformToken = source.readString();
        this.platform = source.readString();
        // Any value other than 1 becomes false, so a parcel carrying 2 here still reads as not
        // bound to a mobile.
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
        this.picture = source.readString();
        this.userName = source.readString();
        this.email = source.readString();
    }

}
