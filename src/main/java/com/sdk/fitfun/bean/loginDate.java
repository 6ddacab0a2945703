/*
 * Keeps the current login type string in one lazily created instance shared across the process.
 * getInstance builds the instance on first use, and later calls return that same object.
 */
package com.sdk.fitfun.bean;

public class loginDate {
    private static loginDate instance ;

    private String LoginType ;  //登录的类型

    public static loginDate getInstance(){
        if (instance==null){
            instance = new loginDate();
            return instance;
        }
        return instance;
    }

    public String getLoginType() {
        return LoginType;
    }

    public void setLoginType(String loginType) {
        LoginType = loginType;
    }
}
