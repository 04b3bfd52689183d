/*
 * Stand-in for Google Play services' GoogleAuthUtil: the token is asked from Android's
 * AccountManager for the named com.google account of this device. It keeps which account each
 * token it handed out belongs to, which the game server stand-in asks as the real server asks Google.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GoogleAuthUtil {
	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	private static final Map<String, String> accountsByToken = new ConcurrentHashMap<>();

	/** The account name a handed-out token belongs to, or null. */
	public static String accountOfToken(String token) {
		return accountsByToken.get(token);
	}

	/**
	 * Blocks; call it off the main thread.
	 */
	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		AccountManager accountManager = AccountManager.get(context);
		for (Account account : accountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
			if (account.name.equals(accountName)) {
				Bundle result;
				try {
					result = accountManager.getAuthToken(account, scope, null, false, null, null).getResult();
				} catch (OperationCanceledException | AuthenticatorException e) {
					throw new GoogleAuthException(e.getMessage());
				}
				String token = result.getString(AccountManager.KEY_AUTHTOKEN);
				if (token != null) {
					accountsByToken.put(token, accountName);
					return token;
				}
				throw new UserRecoverableAuthException("NeedPermission", (Intent) result.getParcelable(AccountManager.KEY_INTENT));
			}
		}
		throw new GoogleAuthException("BadUsername");
	}
}
