package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

/**
 * Bind result for the V2 callback: the code, message and data of the bind result.
 */
public final class WABindResultV2 extends WAResult {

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
    }
}
