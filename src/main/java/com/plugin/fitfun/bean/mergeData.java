/*
 * Lazily created singleton that holds a progress dialog and a role id string, letting one screen
 * store the dialog and another, such as the role list adapter, dismiss it.
 */
package com.plugin.fitfun.bean;

import android.app.ProgressDialog;

public class mergeData {
    private static mergeData instance = null;
    private ProgressDialog logindialog;

    private String RoleId;

    /**
     * Creates the instance on the first call; each later call returns that same object.
     */
    public static mergeData getInstance() {
        if (instance == null) {
            instance = new mergeData();
            return instance;
        } else
            return instance;
    }

    public ProgressDialog getLoginDialog() {
        return logindialog;
    }

    public void setLoginDialog(ProgressDialog dialog) {
        this.logindialog = dialog;
    }

    public String getRoleId() {
        return RoleId;
    }

    public void setRoleId(String roleId) {
        RoleId = roleId;
    }

    /*销毁dialog*/
    public void dismissMergeDialog(){
        // Does nothing when no dialog has been stored.
        if(logindialog!=null)
            logindialog.dismiss();
    }
}
