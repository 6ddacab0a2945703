/*
 * Stand-in for ShareSDK's one-key share sheet (share services are not rebuilt here):
 * show prints what it would share.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {
    private boolean mSsoDisabled = false;
    private String mImagePath;
    private String mText;

    public void disableSSOWhenAuthorize() {
        mSsoDisabled = true;
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    public void setText(String text) {
        mText = text;
    }

    public void show(Context context) {
        System.out.println("OnekeyShare text=" + mText + " image=" + mImagePath + " sso=" + (mSsoDisabled ? "off" : "on"));
    }
}
