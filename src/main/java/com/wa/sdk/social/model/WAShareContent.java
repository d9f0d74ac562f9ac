package com.wa.sdk.social.model;

/**
 * The content of a share.
 */
public class WAShareContent {
}
