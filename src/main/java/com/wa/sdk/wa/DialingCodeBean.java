/*
 * Holds one country entry for a dialing-code list: a display name, a two-letter ISO code and a
 * dialing code. The name and the dialing code can be changed after construction, but the ISO code
 * is fixed. toString prints all three for logging.
 */
package com.wa.sdk.wa;

public class DialingCodeBean {

    private String name;
    private String iso2Code;
    private String dialCode;

    public DialingCodeBean(String name, String iso2Code, String dialCode) {
        this.name = name;
        this.iso2Code = iso2Code;
        this.dialCode = dialCode;
    }

    public String getDialCode() {
        return dialCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "WAIntlDialingCodeBean{" +
                "name='" + name + '\'' +
                ", iso2='" + iso2Code + '\'' +
                ", dialCode='" + dialCode + '\'' +
                '}';
    }

    public void setDialCode(String dialCode) {
        this.dialCode = dialCode;
    }

    public String getIso2Code() {
        return iso2Code;
    }
}
