package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

/**
 * The result of a share.
 */
public class WAShareResult extends WAResult {
}
