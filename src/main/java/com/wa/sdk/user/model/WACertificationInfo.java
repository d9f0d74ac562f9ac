package com.wa.sdk.user.model;

/**
 * The user's real-name certification: age and real-name status, as the login session keeps them.
 */
public class WACertificationInfo {

    private int age;
    private int userRealNameStatus;

    public void setAge(int age) {
        this.age = age;
    }

    public void setUserRealNameStatus(int userRealNameStatus) {
        this.userRealNameStatus = userRealNameStatus;
    }
}
