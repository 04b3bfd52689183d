/*
 * Lets a guest pick how to bind the guest account: register a new account, link an existing
 * account, or use Facebook or Google. Unless the needCheckBind extra is true, onCreate asks the
 * server through checkGuestIdBinding whether the guest is already bound. A true answer sets
 * mIsBind, which blocks every option, and shows a dialog that closes the screen. Facebook binding
 * runs from the login callback through a Graph "me" request to
 * AccountBindingActivity.bindFaceBookAccount. Google binding fetches an OAuth token in
 * GetBindTokenTask and passes it to bindGoogleAccount. The register and account-link options are
 * hidden unless getNGamesLogin returns "true".
 */
package com.weldavel.game321sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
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
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择绑定方式界面
 */
public class SelectBindActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mFacebookBindBtn;
    private RelativeLayout mGame321BindBtn;
    private TextView mRegisterBtn;
    private final String TAG = "SelectBindActivity";
    private RelativeLayout mGoogleBindBtn;

    public static final String INTENT_KEY_NEEDCHECKBIND = "needCheckBind";

    /****游客是否绑定**/
    private boolean mIsBind = false;
    /**
     * Created in onFacebookLoginSuccess and dismissed in the Graph callback; the binding-check
     * callback also dismisses it when it exists.
     */
    ProgressDialog obtainProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RTools.getLayout(getApplicationContext(), "com_weldavel_layout_select_bind"));
        LogUtil.d(TAG, "onCreate");
        setViewTitle(getString(RTools.getString(getApplicationContext(), "com_weldavel_account_bound")));
        mRegisterBtn = (TextView) findViewById(RTools.getId(getApplicationContext(), "register_btn"));
        mRegisterBtn.setOnClickListener(this);
        mFacebookBindBtn = (RelativeLayout) findViewById(RTools.getId(getApplicationContext(), "layout_facebook_bind"));
        mFacebookBindBtn.setOnClickListener(this);
        mGame321BindBtn = (RelativeLayout) findViewById(RTools.getId(getApplicationContext(), "layout_game321_bind"));
        // Only the views are hidden; their click listeners are still set below.
        if (!NGameDefinition.getNGamesLogin(this).equals("true")) {
            mGame321BindBtn.setVisibility(View.GONE);
            mRegisterBtn.setVisibility(View.GONE);
        }
        mGame321BindBtn.setOnClickListener(this);
        // The check runs when the extra is absent or false. RegisterActivity sets it to true when
        // going back to this screen, so the server is not asked again.
        if (!getIntent().getBooleanExtra(INTENT_KEY_NEEDCHECKBIND, false)) {
            checkGuestIsBind();
        }
        mGoogleBindBtn = (RelativeLayout) findViewById(RTools.getId(getApplicationContext(), "layout_google_bind"));
        mGoogleBindBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        /****如果游客绑定就不能再绑定**/
        if (mIsBind) {
            Toast.makeText(this, getString(RTools.getString(getApplicationContext(), "com_weldavel_guest_is_bind")), Toast.LENGTH_SHORT).show();
        } else {
            int id = v.getId();
            if (id == mRegisterBtn.getId()) {
                Intent intent_guest = new Intent(getApplicationContext(), RegisterActivity.class);
                // registerType 1 makes RegisterActivity send the guestId with the new account, and
                // the from extra makes its back action reopen this screen.
                intent_guest.putExtra("registerType", 1);
                intent_guest.putExtra(RegisterActivity.INTENT_KEY_FROM, RegisterActivity.ACTIVITY_SELECT_BIND);
                startActivity(intent_guest);
                finish();
            } else if (id == mFacebookBindBtn.getId()) {
                // With an existing Facebook access token, onClickLogout runs before onClickLogin,
                // so binding always starts from a new login.
                if (AccessToken.getCurrentAccessToken() == null) {
                    onClickLogin();
                } else {
                    onClickLogout();
                    onClickLogin();
                }
            } else if (id == mGame321BindBtn.getId()) {
                startActivity(new Intent(getApplicationContext(), AccountBindingActivity.class));
                finish();
            } else if (id == mGoogleBindBtn.getId()) {
                pickUserAccount();
            }
        }
    }

    @Override
    public void onTitleBack(View view) {
        finish();
    }

    @Override
    public void onFacebookLoginSuccess(LoginResult loginResult) {
        LogUtil.d(TAG, "binding success");
        // The dialog opened here stays up until the Graph request below completes.
        obtainProgress = ProgressDialogUtil.showProgressView(SelectBindActivity.this, RTools.getString(getApplicationContext(), "com_weldavel_info_obtain"));
        requestBind(loginResult.getAccessToken());
        super.onFacebookLoginSuccess(loginResult);
    }

    @Override
    public void onFacebookLoginCancel() {
        super.onFacebookLoginCancel();
    }

    @Override
    public void onFacebookLoginError(FacebookException error) {
        super.onFacebookLoginError(error);
    }

    public void requestBind(final AccessToken accessToken) {
        // Requests the Facebook user's profile. The email, when present, is only logged; the bind
        // call receives just the access token string, the value 2 and null.
        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject user,
                            GraphResponse response) {
                        obtainProgress.dismiss();
                        // A null user (failed Graph request) ends with only the dialog dismissed
                        // and no bind attempt.
                        if (user != null) {
                            LogUtil.d(TAG, user.toString());
                            String token = accessToken.getToken();
                            if (user.has("email") && !TextUtils.isEmpty(user.optString("email"))) {
                                String email = user.optString("email");
                                LogUtil.d(TAG, "email:" + email);
                            }
                            LogUtil.d(TAG, "执行绑定");
                            AccountBindingActivity.bindFaceBookAccount(SelectBindActivity.this, 2, token, null);
                        }
                    }
                });
        request.executeAsync();
    }

    /****检测游客是否绑定**/
    private void checkGuestIsBind() {
        final ProgressDialog progress = ProgressDialogUtil.showProgressView(this, RTools.getString(getApplicationContext(), "com_weldavel_check_guest_is_bind"));

        HashMap<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("guestId", NGameDefinition.getGuestID(SelectBindActivity.this));
        NetWork netWork = new NetWork();
        netWork.asyncHttp(SelectBindActivity.this, "checkGuestIdBinding", dataMap);
        netWork.setNetCallBack(new NetCallBack() {
            @Override
            public void onResult(int resultCode, String msg, String result) {
                // Code 0 parses the boolean "data" (JSONObject also accepts the strings "true" and
                // "false"), CODE_NET_FAULT and other codes show a dialog, and both progress
                // dialogs are closed after every branch.
                switch (resultCode) {
                    case 0:
                        try {
                            JSONObject resultJSON = new JSONObject(result);
                            mIsBind = resultJSON.getBoolean("data");
                            if (mIsBind) {
                                showCancleDialog(RTools.getString(SelectBindActivity.this.getApplicationContext(), "com_weldavel_hint"), getString(RTools.getString(getApplicationContext(), "com_weldavel_guest_is_bind")), RTools.getString(getApplicationContext(), "com_weldavel_confirm"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case NetWork.CODE_NET_FAULT:
                        showHintDialog(getString(RTools.getString(getApplicationContext(), "com_weldavel_net_work_fault")));
                        break;
                    default:
                        showHintDialog(msg);
                        break;
                }
                if (obtainProgress != null)
                    obtainProgress.dismiss();
                progress.cancel();
            }
        });
    }

    /**
     * Because setCancelable(false) stops back and outside taps from cancelling it, the positive
     * button is the user's only way out, and it closes this screen.
     */
    public void showCancleDialog(int resTitle, String msg, int resPosBtn) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(resTitle).setMessage(msg).setCancelable(false).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        }).setPositiveButton(resPosBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create().show();
    }

    @Override
    public void getUsername() {
        if (mEmail == null) {
            pickUserAccount();
        } else {
            new GetBindTokenTask(this, mEmail, GOOGLE_SCOPE).execute();
        }
    }

    /**
     * Returns the token, null when the network fails, or "" on any other failure.
     */
    public class GetBindTokenTask extends AsyncTask {
        Activity mActivity;
        String mScope;
        String mEmail;

        /**
         * The activity is later cast to SelectBindActivity in fetchToken, so only this activity
         * may be passed in.
         */
        GetBindTokenTask(Activity activity, String email, String scope) {
            this.mActivity = activity;
            this.mScope = scope;
            this.mEmail = email;
        }

        /**
         * Executes the asynchronous job. This runs when you call execute()
         * on the AsyncTask instance.
         */
        @Override
        protected Object doInBackground(Object... params) {
            try {
                String token = fetchToken();
                // fetchToken turns both kinds of auth exception into "", so only an IOException
                // produces null here.
                if (token != null) {
                    return token;
                }
            } catch (IOException e) {
                // The fetchToken() method handles Google-specific exceptions,
                // so this indicates something went wrong at a higher level.
                return null;
            }
            return "";
        }

        /**
         * Gets an authentication token from Google and handles any
         * GoogleAuthException that may occur.
         */
        protected String fetchToken() throws IOException {
            try {

                // GoogleAuthUtil.getToken blocks while it contacts Google, which is why it runs
                // inside doInBackground rather than on the UI thread.
                return GoogleAuthUtil.getToken(mActivity, mEmail, mScope);
            } catch (UserRecoverableAuthException userRecoverableException) {
                // The user can recover from this, so show the recovery UI in the activity.
                ((SelectBindActivity) mActivity).handleException(userRecoverableException);
            } catch (GoogleAuthException fatalException) {
                // Some other type of unrecoverable exception has occurred.
            }
            // Reached after either auth exception. The recoverable case has already passed the
            // exception to handleException, and "" makes onPostExecute skip binding.
            return "";
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // result is null when the network failed, else a token or "".
            if (result == null) {
                showHintDialog(getString(RTools.getString(getApplicationContext(), "com_weldavel_net_work_fault")));
            } else if (!result.equals("")) {
                // Only a non-empty token is bound, passing the value 3 and null. The "" from auth
                // failures leaves the screen as it is.
                AccountBindingActivity.bindGoogleAccount(SelectBindActivity.this, 3, result.toString(), null);
            }
        }
    }


}
