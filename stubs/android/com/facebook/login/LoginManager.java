/*
 * Stand-in for the Facebook SDK's LoginManager: signs in a Facebook account of this device
 * (Android account type com.facebook.auth.login), chosen in Android's account chooser; the token is
 * that account's auth token. No such account chosen: the login is cancelled.
 */
package com.facebook.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Arrays;
import java.util.Collection;

public class LoginManager {
	static final int REQUEST_CODE_LOGIN = 64206;
	static final String ACCOUNT_TYPE = "com.facebook.auth.login";

	private static LoginManager instance;
	private Context context;

	public static LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(REQUEST_CODE_LOGIN, new CallbackManager.Callback() {
			@Override
			public boolean onActivityResult(int resultCode, Intent data) {
				Account account = null;
				if (resultCode == Activity.RESULT_OK && data != null) {
					account = new Account(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME), ACCOUNT_TYPE);
				}
				AccountManager accountManager = AccountManager.get(context);
				if (account == null || !Arrays.asList(accountManager.getAccountsByType(ACCOUNT_TYPE)).contains(account)) {
					callback.onCancel();
					return true;
				}
				String token = accountManager.peekAuthToken(account, ACCOUNT_TYPE);
				if (token == null) {
					callback.onError(new FacebookException("No token for " + account.name));
					return true;
				}
				AccessToken accessToken = new AccessToken(token, account.name);
				AccessToken.setCurrentAccessToken(accessToken);
				callback.onSuccess(new LoginResult(accessToken));
				return true;
			}
		});
	}

	/**
	 * This stub ignores the permissions and logs in through Android's account chooser, whereas the
	 * Facebook SDK opens its own login flow that asks for those permissions.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		context = activity.getApplicationContext();
		Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[] { ACCOUNT_TYPE }, null, null, null, null);
		activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
