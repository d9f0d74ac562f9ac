package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

/**
 * The result of sending or asking for a gift.
 */
public class WAGiftingResult extends WAResult {
}
