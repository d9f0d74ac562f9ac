package io.didomi.sdk;

/**
 * Stand-in for Didomi's Regulation (see Didomi): the privacy law that applies to the user.
 */
public enum Regulation {
    GDPR, NONE
}
