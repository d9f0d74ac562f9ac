package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

/**
 * An account-deletion application: the day it was applied for and the day the account goes.
 */
public class WADeleteResult extends WAResult {

    private final String applyDate;
    private final String deleteDate;

    public WADeleteResult(String applyDate, String deleteDate) {
        this.applyDate = applyDate;
        this.deleteDate = deleteDate;
    }

    public String getApplyDate() {
        return applyDate;
    }

    public String getDeleteDate() {
        return deleteDate;
    }
}
