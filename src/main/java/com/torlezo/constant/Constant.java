/*
 * Static settings read fresh on every call. The address getters return a system property when it
 * is set and a default otherwise, while credentials and ids are fixed constants. The derived
 * addresses fall back to getBaseUrl or getMasterPassUrl, so overriding only the base moves them as
 * well.
 */
package com.torlezo.constant;

/**
 * Settings of this app. Addresses can be pointed elsewhere with system properties.
 */
public class Constant {

    public static final String TOKEN_GRANT_TYPE = "password";

    private static final String TOKEN_USERNAME = "torlezo-mobile";
    private static final String TOKEN_PASSWORD = "torlezo-mobile-secret";
    private static final String MASTER_PASS_CLIENT_ID = "torlezo-client";
    private static final String MASTER_PASS_MERCHANT_ID = "torlezo-merchant";

    public static String getBaseUrl() {
        return System.getProperty("torlezo.baseUrl", "http://127.0.0.1:8080/");
    }

    public static String getTokenUsername() {
        return TOKEN_USERNAME;
    }

    public static String getTokenPassword() {
        return TOKEN_PASSWORD;
    }

    public static String getMasterPassUrl() {
        return System.getProperty("torlezo.masterPassUrl", "http://127.0.0.1:8081/");
    }

    public static String getMasterPassTermsUrl() {
        return System.getProperty("torlezo.masterPassTermsUrl", getMasterPassUrl() + "TermsAndConditions");
    }

    public static String getMasterPassClientId() {
        return MASTER_PASS_CLIENT_ID;
    }

    public static String getMasterPassMerchantId() {
        return MASTER_PASS_MERCHANT_ID;
    }

    public static String getGeocodingUrl() {
        // With torlezo.baseUrl set to a value ending in a slash, this is that value followed by
        // the geocoding path; a base without the trailing slash would join the path straight onto
        // it.
        return System.getProperty("torlezo.geocodingUrl", getBaseUrl() + "maps/api/geocode/json");
    }

    public static String getResultUrl3d() {
        return System.getProperty("torlezo.resultUrl3d", getBaseUrl() + "api/masterpass/result-3d");
    }
}
