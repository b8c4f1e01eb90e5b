/*
 * Holds the signed-in account id in one process-wide instance.
 */
package com.mi.milink.sdk.account.manager;

/**
 * 当前登录的账户
 */
public class MiAccountManager {

    private static final MiAccountManager sInstance = new MiAccountManager();

    /**
     * Volatile, so a value set on one thread is seen by readers on others.
     */
    private volatile String mUserId = "";

    public static MiAccountManager getInstance() {
        return sInstance;
    }

    /** 登录账户的Id，未登录时为空串 */
    public String getUserId() {
        return mUserId;
    }

    /** 登录时设为账户Id，登出时设为空串 */
    public void setUserId(String userId) {
        // Null becomes the empty string, so getUserId never returns null.
        mUserId = userId == null ? "" : userId;
    }
}
