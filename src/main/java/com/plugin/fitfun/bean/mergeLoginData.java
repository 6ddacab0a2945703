/*
 * Lazily created singleton for shared login state. It holds a logout click string, a list of login
 * strings and a guest flag, each set and read through plain accessors by other code.
 */
package com.plugin.fitfun.bean;

import java.util.ArrayList;

public class mergeLoginData {
    private static mergeLoginData instance = null;
    private String LogoutClickData;
    private ArrayList<String> LoginData;
    private boolean bGuest;

    public static mergeLoginData getInstance() {
        if (instance == null) {
            instance = new mergeLoginData();
            return instance;
        } else
            return instance;
    }

    public String getLogoutClickData() {
        return LogoutClickData;
    }

    public void setLogoutClickData(String logoutClickData) {
        LogoutClickData = logoutClickData;
    }

    /**
     * Returns the stored list itself, which setLoginData keeps as given without copying, so
     * changes made through either reference show up for every reader.
     */
    public ArrayList<String> getLoginData() {
        return LoginData;
    }

    public void setLoginData(ArrayList<String> loginData) {
        LoginData = loginData;
    }

    /**
     * False until setbGuest is called, since the field has no initializer.
     */
    public boolean getbGuest() {
        return bGuest;
    }

    public void setbGuest(boolean b) {
        bGuest = b;
    }
}
