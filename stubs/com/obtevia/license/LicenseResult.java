/*
 * Stand-in for the maker's licence service client, which can't be had here (see LicenseManager).
 */
package com.obtevia.license;

/**
 * The licence screen's answer.
 */
public class LicenseResult {

    private final boolean valid;
    private final String licenseKey;

    LicenseResult(boolean valid, String licenseKey) {
        this.valid = valid;
        this.licenseKey = licenseKey;
    }

    public boolean isValid() {
        return valid;
    }

    public String getLicenseKey() {
        return licenseKey;
    }
}
