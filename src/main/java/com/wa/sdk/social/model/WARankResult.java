package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

/**
 * The result of a leaderboard query.
 */
public class WARankResult extends WAResult {
}
