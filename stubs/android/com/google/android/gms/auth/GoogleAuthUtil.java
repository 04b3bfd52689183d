/*
 * Stand-in for Google Play services' GoogleAuthUtil: the token is asked from Android's
 * AccountManager for the named com.google account of this device.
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

public class GoogleAuthUtil {
	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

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
					return token;
				}
				throw new UserRecoverableAuthException("NeedPermission", (Intent) result.getParcelable(AccountManager.KEY_INTENT));
			}
		}
		throw new GoogleAuthException("BadUsername");
	}
}
