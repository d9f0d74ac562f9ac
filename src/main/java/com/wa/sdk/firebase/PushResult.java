package com.wa.sdk.firebase;

import com.wa.sdk.common.model.WAResult;

/**
 * The result of a push request (token upload, message receipt).
 */
public class PushResult extends WAResult {
}
