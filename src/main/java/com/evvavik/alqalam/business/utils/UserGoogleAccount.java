package com.evvavik.alqalam.business.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * The Google accounts on the device.
 */
public class UserGoogleAccount {

    /**
     * The e-mail of the first Google account, or "" when there is none.
     */
    public static String getAnyFirstGoogleEmail(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        return accounts.length > 0 ? accounts[0].name : "";
    }
}
