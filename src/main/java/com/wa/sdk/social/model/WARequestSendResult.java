package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

/**
 * The result of sending a game request.
 */
public class WARequestSendResult extends WAResult {
}
