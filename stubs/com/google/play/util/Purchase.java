/*
 * Stand-in for Google Play billing's purchase record (billing services are not rebuilt here).
 */
package com.google.play.util;

public class Purchase {
    private final String mSku;
    private final String mPackageName;
    private final String mToken;
    private final String mDeveloperPayload;

    /**
     * Takes fields directly; the real Purchase parses them from purchase JSON.
     */
    Purchase(String sku, String packageName, String token, String developerPayload) {
        mSku = sku;
        mPackageName = packageName;
        mToken = token;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getToken() {
        return mToken;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String toString() {
        return "Purchase(sku:" + mSku + ", payload:" + mDeveloperPayload + ")";
    }
}
