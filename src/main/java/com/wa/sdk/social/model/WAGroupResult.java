package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

/**
 * The result of a group query.
 */
public class WAGroupResult extends WAResult {
}
