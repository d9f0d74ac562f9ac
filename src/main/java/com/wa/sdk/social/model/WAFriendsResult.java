package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

/**
 * The result of a friends query.
 */
public class WAFriendsResult extends WAResult {
}
