/*
 * Stand-in for ShareSDK's per-platform store (sign-in services are not rebuilt here):
 * holds the signed-in user id.
 */
package cn.sharesdk.framework;

public class PlatformDb {
    private String mUserId;

    public String getUserId() {
        return mUserId;
    }

    void putUserId(String userId) {
        mUserId = userId;
    }
}
