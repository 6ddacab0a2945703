/*
 * A progress dialog built with a given theme, title and message that the user cannot cancel with
 * back.
 */
package com.myandroid.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class initDialog extends ProgressDialog {
    public initDialog(Context context, int theme, String title, String message) {
        super(context, theme);
        setTitle(title);
        setMessage(message);
        setCancelable(false);
    }
}
