/*
 * Mutable holder of consent booleans; only consentFlag starts true.
 */
package com.wa.sdk.wa;

public class ConsentFlags {

    public boolean cmpEnabled;

    public boolean cmpConfigured;

    public boolean userStatusNeeded;

    public boolean consentFlag = true;

}
