/*
 * Looks up the device's accounts of one type through AccountManager and returns the first
 * account's name, logging every name it finds. Any failure, or no matching account, yields an
 * empty string.
 */
package com.xiaomi.gamecenter.alipay.device;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.naga.support.ConfigStringDecoder;
import com.xiaomi.gamecenter.alipay.log.Logger;

public class AccountHelper {

	public static String getAccountName(Context context) {
		String account = "";
		try {
			AccountManager accountManager = AccountManager.get(context);
			Account[] accounts = accountManager.getAccountsByType(ConfigStringDecoder.decode(""));
			if(accounts != null && accounts.length > 0){
				for(Account acc:accounts){
					Logger.debug(new StringBuilder(ConfigStringDecoder.decode("")).append(acc.name).toString());
				}
				// Only the first entry is returned, in whatever order getAccountsByType supplies
				// them.
				account = accounts[0].name;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return account;
	}
}
