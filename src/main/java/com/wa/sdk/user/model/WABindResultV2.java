package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

/**
 * Bind result for the V2 callback. Like WALoginResultV2, it drops the platform token and email.
 */
public final class WABindResultV2 extends WAResult {

    private String platform;
    private String platformUserId;

    /**
     * A null argument yields an empty result.
     */
    public WABindResultV2(WABindResult result) {
        if (result == null) {
            return;
        }
        setCode(result.getCode());
        setMessage(result.getMessage());
        this.data = result.getData();
        this.platform = result.getPlatform();
        this.platformUserId = result.getPlatformUserId();
    }

    public String getPlatform() {
        return platform;
    }

    public String getPlatformUserId() {
        return platformUserId;
    }
}
