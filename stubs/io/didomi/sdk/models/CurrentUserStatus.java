package io.didomi.sdk.models;

import java.util.Map;

/**
 * Stand-in for Didomi's CurrentUserStatus (see io.didomi.sdk.Didomi): the user's consent to each
 * vendor, and the consent string that records it.
 */
public class CurrentUserStatus {

    private final Map<String, VendorStatus> vendors;
    private final String consentString;

    public CurrentUserStatus(Map<String, VendorStatus> vendors, String consentString) {
        this.vendors = vendors;
        this.consentString = consentString;
    }

    public Map<String, VendorStatus> getVendors() {
        return vendors;
    }

    public String getConsentString() {
        return consentString;
    }

    public static class VendorStatus {

        private final boolean enabled;

        public VendorStatus(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean getEnabled() {
            return enabled;
        }
    }
}
