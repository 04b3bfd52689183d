package com.weldavel.game321sdk.tools;

import android.content.Context;

import com.weldavel.game321sdk.db.User;
import com.weldavel.game321sdk.pop.PopMenuView;
import com.weldavel.game321sdk.util.GuestUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Properties;

/**
 * The SDK's settings (assets/game321sdk_config.properties), the game server's request form, and
 * the end of every login: the account is stored and handed to the game.
 */
public class NGameDefinition {
	private static final String TAG = "NGameDefinition";
	private static final String CONFIG_FILE = "game321sdk_config.properties";
	private static final String PREFS = "game321sdk";
	private static final String KEY_LAST_ACCOUNT_ID = "last_account_id";

	/**
	 * Set by the game's channel proxy; told of every login.
	 */
	public interface LoginListener {
		void onLoginSuccess(String id, String account, String email, String token, String serviceToken, String accountType);
	}

	private static LoginListener loginListener;

	public static void setLoginListener(LoginListener listener) {
		loginListener = listener;
	}

	private static Properties config;

	private static synchronized String getConfig(Context context, String key) {
		if (config == null) {
			config = new Properties();
			try {
				InputStream in = context.getAssets().open(CONFIG_FILE);
				config.load(in);
				in.close();
			} catch (IOException e) {
				LogUtil.d(TAG, "config file not readable: " + e);
			}
		}
		return config.getProperty(key, "");
	}

	public static String getNGameAppID(Context context) {
		return getConfig(context, "app_id");
	}

	public static String getNGameLang(Context context) {
		return getConfig(context, "lang");
	}

	public static String getNGameMyCard(Context context) {
		return getConfig(context, "mycard");
	}

	public static String getNGameFacebookFans(Context context) {
		return getConfig(context, "facebook_fans");
	}

	public static String getNGameBahamut(Context context) {
		return getConfig(context, "bahamut");
	}

	public static String getNGameForum(Context context) {
		return getConfig(context, "forum");
	}

	/** "true" when the game321 account options are offered. */
	public static String getNGamesLogin(Context context) {
		return getConfig(context, "game321_login");
	}

	public static String getPublicKey(Context context) {
		return getConfig(context, "public_key");
	}

	public static String getMethodUrl(Context context, String method) {
		return getConfig(context, "server_url") + method;
	}

	/**
	 * The form body of a request: the app id and the map's values, a null value sent empty.
	 */
	public static String getRequestParams(Context context, Map<String, String> dataMap) {
		StringBuilder params = new StringBuilder("app_id=").append(encode(getNGameAppID(context)));
		for (Map.Entry<String, String> entry : dataMap.entrySet()) {
			params.append('&').append(encode(entry.getKey())).append('=')
					.append(encode(entry.getValue() == null ? "" : entry.getValue()));
		}
		return params.toString();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The guest id kept on this device, or "" when there is none.
	 */
	public static String getGuestID(Context context) {
		try {
			return GuestUtil.getLocalGuest(context);
		} catch (IOException e) {
			return "";
		}
	}

	public static String getLastAccountId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LAST_ACCOUNT_ID, "");
	}

	/**
	 * Stores the account (with its password), remembers it as the last account and hands it to
	 * the login listener. action: 1 login, 2 guest bound to an existing account, 3 new account
	 * registered, 4 guest bound by registering.
	 */
	public static void onLoginSuccess(Context context, String id, String account, String email, String token,
			String serviceToken, String accountType, int action, String password) {
		LogUtil.d(TAG, "login " + id + " type " + accountType + " action " + action);
		DBTools.saveAccount(context, new User(id, account, email, token, serviceToken, Integer.parseInt(accountType), password));
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_LAST_ACCOUNT_ID, id).commit();
		// The floating menu offers binding to a guest only.
		PopMenuView.mAccountType = accountType;
		PopMenuView.updatePopViewUI();
		if (loginListener != null) {
			loginListener.onLoginSuccess(id, account, email, token, serviceToken, accountType);
		}
	}
}
