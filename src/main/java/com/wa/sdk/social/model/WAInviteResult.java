package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

/**
 * The result of a game invite.
 */
public class WAInviteResult extends WAResult {
}
