/*
 * Gives the SDK's screens shared UI helpers and two sign-in paths. Facebook login uses a
 * CallbackManager created in onCreate; onActivityResult feeds it every request code except the two
 * Google ones, and hook methods are left for subclasses. Google login loops through getUsername.
 * With no email it opens the account chooser; the chosen email comes back through
 * onActivityResult, which calls getUsername again, and that call runs GetUsernameTask to fetch a
 * token and send it to the server.
 */
package com.weldavel.game321sdk;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.weldavel.game321sdk.net.NetCallBack;
import com.weldavel.game321sdk.net.NetWork;
import com.weldavel.game321sdk.tools.LogUtil;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.tools.RTools;
import com.weldavel.game321sdk.util.ProgressDialogUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the SDK's screens: the title bar, hint dialogs, and Facebook and Google sign-in.
 */
public class BaseActivity extends Activity {
	private static final String TAG = "BaseActivity";
	/**
	 * These two codes are checked before the Facebook callback manager, so Facebook's own request
	 * codes must differ from them.
	 */
	static final int REQUEST_CODE_PICK_ACCOUNT = 1000;
	static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
	// GoogleAuthUtil expects "oauth2:" followed by the scopes separated by spaces.
	static final String GOOGLE_SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/plus.login";

	/** The Google account picked in the account chooser. */
	public String mEmail;
	/**
	 * Null until onCreate runs; onActivityResult depends on it for Facebook results.
	 */
	private CallbackManager callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The callback is registered on the LoginManager singleton, and its results reach this
		// screen through callbackManager.onActivityResult below.
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				onFacebookLoginSuccess(result);
			}

			@Override
			public void onCancel() {
				onFacebookLoginCancel();
			}

			@Override
			public void onError(FacebookException error) {
				onFacebookLoginError(error);
			}
		});
	}

	/**
	 * The content view must contain the TextView that RTools resolves for "tv_title", or this
	 * throws NullPointerException.
	 */
	public void setViewTitle(String title) {
		((TextView) findViewById(RTools.getId(getApplicationContext(), "tv_title"))).setText(title);
	}

	/**
	 * The title bar's back button.
	 */
	public void onTitleBack(View view) {
		// Takes a View so a layout can bind it with android:onClick.
		finish();
	}

	public void showHintDialog(String msg) {
		ProgressDialogUtil.showDialog(this, RTools.getString(getApplicationContext(), "com_weldavel_hint"), msg,
				RTools.getString(getApplicationContext(), "com_weldavel_confirm"));
	}

	/**
	 * Tells that the guest is bound; confirming closes the screen.
	 */
	public static void showBindSuccessDialog(final Activity activity) {
		// The dialog cannot be cancelled, so back does not dismiss it; only the confirm button
		// closes it and finishes the activity.
		new AlertDialog.Builder(activity).setTitle(RTools.getString(activity, "com_weldavel_hint"))
				.setMessage(RTools.getString(activity, "com_weldavel_bind_success")).setCancelable(false)
				.setPositiveButton(RTools.getString(activity, "com_weldavel_confirm"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).show();
	}

	public void onClickLogin() {
		// The result comes back through onActivityResult and the callback registered in onCreate.
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
	}

	public void onClickLogout() {
		LoginManager.getInstance().logOut();
	}

	/**
	 * These three hooks only log; subclasses override them to act on the outcome.
	 */
	public void onFacebookLoginSuccess(LoginResult result) {
		LogUtil.d(TAG, "facebook login success");
	}

	public void onFacebookLoginCancel() {
		LogUtil.d(TAG, "facebook login cancelled");
	}

	public void onFacebookLoginError(FacebookException error) {
		LogUtil.d(TAG, "facebook login error: " + error.getMessage());
	}

	/**
	 * Opens Android's account chooser for Google accounts.
	 */
	public void pickUserAccount() {
		// Only Google-type accounts are offered, and the other arguments leave the choice
		// unrestricted.
		Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[] { GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE },
				null, null, null, null);
		startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
	}

	/**
	 * Logs in with the picked Google account, or asks for one first.
	 */
	public void getUsername() {
		// The first call opens the chooser; the second, made from onActivityResult after a pick,
		// starts the token task.
		if (mEmail == null) {
			pickUserAccount();
		} else {
			new GetUsernameTask(this, mEmail, GOOGLE_SCOPE).execute();
		}
	}

	/**
	 * Shows the screen where the user can grant the token, then tries again.
	 */
	public void handleException(final UserRecoverableAuthException e) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Posted to the UI thread because handleException is called from the task's
				// background thread.
				startActivityForResult(e.getIntent(), REQUEST_CODE_RECOVER_FROM_AUTH_ERROR);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
			if (resultCode == RESULT_OK) {
				// A cancelled pick leaves mEmail null, and nothing more happens until getUsername
				// is called again.
				mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				getUsername();
			}
		} else if (requestCode == REQUEST_CODE_RECOVER_FROM_AUTH_ERROR) {
			if (resultCode == RESULT_OK) {
				// Once the user has granted access, the same email is tried again.
				getUsername();
			}
		} else {
			// Every other request code is treated as a Facebook login result.
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The Google login: the account's token, then googleLogin; the account keeps the picked email
	 * so a later login can ask for its token again.
	 */
	public class GetUsernameTask extends AsyncTask<Void, Void, String> {
		BaseActivity mActivity;
		String mScope;
		String mEmail;

		GetUsernameTask(BaseActivity activity, String email, String scope) {
			this.mActivity = activity;
			this.mScope = scope;
			this.mEmail = email;
		}

		@Override
		protected String doInBackground(Void... params) {
			// The return value tells onPostExecute the outcome. It is the token on success and
			// null after a network IOException. It is "" after an auth error, including the
			// recoverable case whose consent screen has already been launched.
			try {
				return GoogleAuthUtil.getToken(mActivity, mEmail, mScope);
			} catch (UserRecoverableAuthException e) {
				mActivity.handleException(e);
			} catch (GoogleAuthException e) {
				LogUtil.d(TAG, "google token: " + e.getMessage());
			} catch (IOException e) {
				LogUtil.d(TAG, "google token: " + e);
				return null;
			}
			return "";
		}

		@Override
		protected void onPostExecute(final String token) {
			// Null means the network failed, so the user sees a hint, while "" ends quietly.
			if (token == null) {
				mActivity.showHintDialog(mActivity.getString(RTools.getString(mActivity, "com_weldavel_net_work_fault")));
				return;
			}
			if ("".equals(token)) {
				return;
			}
			final ProgressDialog progress = ProgressDialogUtil.showProgressView(mActivity, RTools.getString(mActivity, "com_weldavel_wait_login"));
			HashMap<String, String> dataMap = new HashMap<String, String>();
			// The token is sent under the key "token" to the server's googleLogin call, and the
			// progress dialog shown above stays until the callback runs.
			dataMap.put("token", token);
			NetWork netWork = new NetWork();
			netWork.asyncHttp(mActivity, "googleLogin", dataMap);
			netWork.setNetCallBack(new NetCallBack() {
				@Override
				public void onResult(int resultCode, String msg, String result) {
					switch (resultCode) {
					case 0:
						try {
							JSONObject data = new JSONObject(result).getJSONObject("data");
							Toast.makeText(mActivity, mActivity.getString(RTools.getString(mActivity, "com_weldavel_login_success")), Toast.LENGTH_SHORT).show();
							// Passes the server's id and name, the picked email, Google's token,
							// and the server's own token or "" when it has none. The account type
							// is "3", which SDKProxy_kor's getUserType maps to "google".
							NGameDefinition.onLoginSuccess(mActivity, data.getString("id"), data.getString("name"), mEmail, token,
									data.optString("token"), String.valueOf(3), 1, "");
							mActivity.finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case NetWork.CODE_NET_FAULT:
						mActivity.showHintDialog(mActivity.getString(RTools.getString(mActivity, "com_weldavel_net_work_fault")));
						break;
					default:
						mActivity.showHintDialog(msg);
						break;
					}
					// Reached after every case, so the progress dialog closes on success, failure
					// and parse errors alike.
					progress.cancel();
				}
			});
		}
	}
}
