/*
 * Stand-in for the maker's licence service client, which can't be had here (see LicenseManager).
 */
package com.obtevia.license.request;

/**
 * What the licence screen is asked to activate: the app's key and the signed-in user's token.
 */
public class LicenseRequest {

    final String appKey;
    final String token;

    public LicenseRequest(String appKey, String token) {
        this.appKey = appKey;
        this.token = token;
    }
}
