/*
 * Stand-in for ShareSDK's Facebook platform name (sign-in services are not rebuilt here).
 */
package cn.sharesdk.facebook;

public class Facebook {
    public static final String NAME = "Facebook";
}
