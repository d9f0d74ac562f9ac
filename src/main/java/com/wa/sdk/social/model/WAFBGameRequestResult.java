package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The Facebook game requests that the user has received.
 */
public class WAFBGameRequestResult extends WAResult {

    private final List<WAFBGameRequestData> requests = new ArrayList<>();

    public List<WAFBGameRequestData> getRequests() {
        return requests;
    }
}
