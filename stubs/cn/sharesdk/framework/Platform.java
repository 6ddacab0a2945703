/*
 * Stand-in for a ShareSDK sign-in platform (Facebook, Google; the services are not rebuilt here).
 * showUser reports onError until a test or a try has named the user who signs in with
 * nameSignInUser; then it reports onComplete and the db keeps that user id, so the
 * authorisation is valid from then on.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;

    private final String mName;
    private final PlatformDb mDb = new PlatformDb();
    private PlatformActionListener mListener;
    private String mSignInUser;

    Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public PlatformDb getDb() {
        return mDb;
    }

    public boolean isAuthValid() {
        return mDb.getUserId() != null;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /**
     * Ignored here; in ShareSDK it switches single sign-on.
     */
    public void SSOSetting(boolean disabled) {
    }

    /** For tests and tries: the user who signs in on this platform's next showUser. */
    public void nameSignInUser(String userId) {
        mSignInUser = userId;
    }

    public void showUser(String account) {
        if (mListener == null) {
            return;
        }
        if (mSignInUser == null) {
            mListener.onError(this, ACTION_USER_INFOR, new IllegalStateException(mName + ": nobody signed in"));
            return;
        }
        mDb.putUserId(mSignInUser);
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("id", mSignInUser);
        mListener.onComplete(this, ACTION_USER_INFOR, res);
    }
}
