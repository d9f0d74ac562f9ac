package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

/**
 * The result of a Facebook Graph query.
 */
public class WAFBGraphObjectResult extends WAResult {
}
