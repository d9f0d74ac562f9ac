package com.wa.sdk.cmp;

/**
 * A component that collects data (e.g. an attribution SDK) and must follow the user's consent.
 * Each notice does nothing unless overridden.
 */
public abstract class WAICmpVendor {

    /**
     * The consent tool is on: wait for the user's consent.
     */
    public void onEnableCmp() {
    }

    /**
     * No consent is asked for (e.g. outside the regions that need it).
     */
    public void onDisableCmp() {
    }

    /**
     * The user's consent for this vendor's data use.
     */
    public void updateConsent(boolean consentUser) {
    }

    public void updateFirebaseConsent(boolean adConsent, boolean analyticsConsent) {
    }
}
