/*
 * Extends WAResult with four bind details set through setters. Only platform and platformUserId
 * have getters.
 */
package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

/**
 * The result of binding a platform account to the WA user.
 */
public class WABindResult extends WAResult {

    /**
     * accessToken and email have setters but no getters. WABindResultV2 copies only code, message
     * and data, so none of these four fields carry over into it.
     */
    private String accessToken;
    private String platform;
    private String platformUserId;
    private String email;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatformUserId() {
        return platformUserId;
    }

    public void setPlatformUserId(String platformUserId) {
        this.platformUserId = platformUserId;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
