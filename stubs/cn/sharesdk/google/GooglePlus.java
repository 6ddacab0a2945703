/*
 * Stand-in for ShareSDK's Google platform name (sign-in services are not rebuilt here).
 */
package cn.sharesdk.google;

public class GooglePlus {
    public static final String NAME = "GooglePlus";
}
