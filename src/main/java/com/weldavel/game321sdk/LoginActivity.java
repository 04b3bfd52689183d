/*
 * Runs the SDK login screen. It shows either a saved-account layout or a provider-choice layout,
 * then sends each click into a Facebook, Google, game321/NGames or guest login. Successful paths
 * report the account through NGameDefinition.onLoginSuccess, show a success toast and finish the
 * activity. Server calls go through NetWork, and their results arrive in NetCallBack.onResult. The
 * fields currentUser and loginProgress are shared: onClick or checkGuestIsBind sets them, and the
 * direct-login helpers and callbacks read them.
 */
package com.weldavel.game321sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.weldavel.game321sdk.db.User;
import com.weldavel.game321sdk.inf.AccountDeleteListener;
import com.weldavel.game321sdk.net.NetCallBack;
import com.weldavel.game321sdk.net.NetWork;
import com.weldavel.game321sdk.tools.DBTools;
import com.weldavel.game321sdk.tools.LogUtil;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.tools.RTools;
import com.weldavel.game321sdk.util.GuestUtil;
import com.weldavel.game321sdk.util.ProgressDialogUtil;
import com.weldavel.game321sdk.util.Util;
import com.weldavel.game321sdk.view.AccountAutoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
    public static final String TAG = "LoginActivity";
    /**
     * Found only in the saved-account layout. onClick reads it only after btn_login is clicked,
     * and btn_login belongs to that same layout.
     */
    AccountAutoView accountAutoView;
    private LinearLayout ll_login_facebook, ll_login_ngames, ll_login_google;
    Button btn_guest_login;
    /**
     * Starts as the DB check made in onCreate, and becomes true once a Facebook access token
     * arrives.
     */
    private boolean isLogin = false;// 是否有登录过的相关信息
    private TextView btn_login;// 登录按钮

    ViewStub viewstub_login_exist;
    AccessToken accessToken;
    String token;
    /**
     * The account being logged in. It comes from the account picker on a btn_login click, or is
     * rebuilt in checkGuestIsBind for an ngames binding. The on*DirLogin helpers read it, so it
     * must be set before they run.
     */
    public User currentUser;

    /**
     * Shared wait dialog, shown in onClick. Whichever path finishes dismisses it, and
     * onActivityResult also dismisses it if it is still showing.
     */
    ProgressDialog loginProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RTools.getLayout(getApplicationContext(), "com_weldavel_activity_login"));
        // Only one of the two ViewStubs is inflated. The findViewById calls in the init methods
        // therefore resolve against whichever layout was chosen here.
        isLogin = DBTools.getAccountExist(getApplicationContext());
        if (isLogin) {
            viewstub_login_exist = (ViewStub) findViewById(RTools.getId(getApplicationContext(), "viewstub_login_exist"));
            // Inflation must come before initExistLayout, because every view it looks up lives in
            // the inflated stub layout.
            viewstub_login_exist.inflate();
            initExistLayout();
        } else {
            ViewStub viewstub_login_noexist = (ViewStub) findViewById(RTools.getId(getApplicationContext(), "viewstub_login_noexist"));
            viewstub_login_noexist.inflate();
            initNoExistLayout();
        }
    }

    /**
     * Wires the login button and the three provider buttons, and fills the account picker from the
     * locally stored account list. It also registers a delete listener so the screen can fall back
     * to the provider layout.
     */
    public void initExistLayout() {
        btn_login = (TextView) findViewById(RTools.getId(getApplicationContext(), "btn_login"));

        ll_login_facebook = (LinearLayout) findViewById(RTools.getId(getApplicationContext(), "ll_login_facebook"));
        ll_login_ngames = (LinearLayout) findViewById(RTools.getId(getApplicationContext(), "ll_login_ngames"));
        ll_login_google = (LinearLayout) findViewById(RTools.getId(getApplicationContext(), "ll_login_google"));

        btn_login.setOnClickListener(this);
        ll_login_facebook.setOnClickListener(this);
        ll_login_ngames.setOnClickListener(this);
        ll_login_google.setOnClickListener(this);

        accountAutoView = (AccountAutoView) findViewById(RTools.getId(getApplicationContext(), "accountAutoView"));
        final ArrayList<User> userlist = DBTools.getAccountList(getApplicationContext());
        accountAutoView.setData(userlist);
        accountAutoView.setAccountDeleteListener(new AccountDeleteListener() {
            @Override
            public void onNull() {
                LogUtil.d(TAG, "本地无帐号");
                viewstub_login_exist.setVisibility(View.GONE);
                ViewStub viewstub_login_noexist = (ViewStub) findViewById(RTools.getId(getApplicationContext(), "viewstub_login_noexist"));
                viewstub_login_noexist.inflate();
                initNoExistLayout();
            }

            @Override
            public void onChange() {

            }
        });
    }

    /**
     * Binds the provider-choice layout. It has a guest button but no btn_login or account picker,
     * so the account-type branch of onClick cannot start from this layout.
     */
    public void initNoExistLayout() {
        ll_login_facebook = (LinearLayout) findViewById(RTools.getId(getApplicationContext(), "ll_login_facebook"));
        ll_login_ngames = (LinearLayout) findViewById(RTools.getId(getApplicationContext(), "ll_login_ngames"));
        ll_login_google = (LinearLayout) findViewById(RTools.getId(getApplicationContext(), "ll_login_google"));
        btn_guest_login = (Button) findViewById(RTools.getId(getApplicationContext(), "btn_guest_login"));
        ll_login_facebook.setOnClickListener(this);
        ll_login_ngames.setOnClickListener(this);
        ll_login_google.setOnClickListener(this);
        btn_guest_login.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFacebookLoginSuccess(LoginResult result) {
        // Keeps the token from the Facebook result. Only a non-null token is exchanged through
        // loginFaceBook. The hint view is null there, so errors show as a dialog rather than
        // inline text. The base handler runs afterwards in either case.
        accessToken = result.getAccessToken();    //保存FB返回的Token
        if (accessToken != null) {
            isLogin = true;
            loginFaceBook(this,accessToken.getToken(),null);
        }
        super.onFacebookLoginSuccess(result);
    }

    @Override
    public void onFacebookLoginCancel() {
        super.onFacebookLoginCancel();
    }

    @Override
    public void onFacebookLoginError(FacebookException error) {
        super.onFacebookLoginError(error);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by comparing the clicked view to the stored fields. A view that matches none
        // of them does nothing.
        if(v.equals(btn_login)){
            LogUtil.d(TAG, "click 登录 ");
            Util.preventDoubleClick(v, 1000);

            loginProgress = ProgressDialogUtil.showProgressView(this, RTools.getString(getApplicationContext(), "com_weldavel_wait_login"));
            currentUser = accountAutoView.getCurrentUser();
            // Account types map as follows: 2 is Facebook, 1 is game321 username/password, 3 is
            // Google, and anything else (such as the 0 that loginSucceed reports for guests) is a
            // direct guest login. The Facebook branch dismisses the wait dialog at once and calls
            // onClickLogout first when the SDK already holds a current token.
            if (currentUser.getAccountType() == 2) {
                if (loginProgress != null) {
                    loginProgress.dismiss();
                }
                if (AccessToken.getCurrentAccessToken() == null) {
                    onClickLogin();
                } else {
                    onClickLogout();
                    onClickLogin();
                }
            } else if (currentUser.getAccountType() == 1) {
                LogUtil.d(TAG, "click 登录  GAME321");
                login(currentUser.getAccount(), currentUser.getPassword());
            } else if (currentUser.getAccountType() == 3) {
                // onGoogleLogin dismisses the wait dialog itself after starting the token task.
                onGoogleLogin();
            } else {
                LogUtil.d(TAG, "click 登录  Guest");
                onGuestDirLogin();
            }

        }else if(v.equals(ll_login_facebook)){
            if (AccessToken.getCurrentAccessToken() == null) {
                onClickLogin();
            } else {
                onClickLogout();
                onClickLogin();
            }
        }else if(v.equals(ll_login_ngames)){
            // The NGames button hands off to NGamesLoginActivity and closes this screen instead of
            // waiting for a result.
            startActivity(new Intent(getApplicationContext(), NGamesLoginActivity.class));
            finish();
        }else if(v.equals(btn_guest_login)){


            Util.preventDoubleClick(v, 1000);
            loginProgress = ProgressDialogUtil.showProgressView(this, RTools.getString(getApplicationContext(), "com_weldavel_wait_login"));
            // With a local guest record, the stored guest ID is read. An empty ID or an
            // IOException falls back to requesting a new ID. Otherwise the binding is checked, and
            // loginProgress is dismissed at once because checkGuestIsBind shows its own dialog.
            if(GuestUtil.getGuestIsExist(this)){
                LogUtil.d(TAG,"游客帐号存在");
                try {
                    String guestID = GuestUtil.getLocalGuest(this);
                    if (TextUtils.isEmpty(guestID)){
                        getGuestID();
                    }else{
                        checkGuestIsBind(guestID);
                        loginProgress.dismiss();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    getGuestID();
                }

            }else{
                LogUtil.d(TAG,"游客帐号不存在");
                // With no local guest, a notice that cannot be cancelled must be confirmed before
                // a new ID is requested. Meanwhile loginProgress stays up until getGuestID's
                // callback dismisses it.
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setCancelable(false);
                dialog.setTitle("알림");
                dialog.setMessage("게임 삭제, 디바이스 변경, 계정 탈퇴 시 모든 결제 정보를 분실할 수 있습니다. 새로운 계정을 생성 및 통합하여 더욱 안전하게 플레이하시길 건의합니다.");
                dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getGuestID();
                    }
                }).show();
            }
        }else if(v.equals(ll_login_google)){
            // Google login from the provider button starts with account selection, not with a
            // stored email.
            pickUserAccount();
        }
    }

    public void onFaceBookDirLogin() {
        // Reports a Facebook account straight from the stored user, including its saved Facebook
        // token, without any server call. loginProgress must already be showing-capable, that is,
        // set.
        NGameDefinition.onLoginSuccess(getApplicationContext(), currentUser.getId(),currentUser.getAccount(),currentUser.getEmail(),currentUser.getToken(),currentUser.getService_token(),Integer.toString(currentUser.getAccountType()),1,"");
        loginProgress.dismiss();
        Toast.makeText(getApplicationContext(), getResources().getString(RTools.getString(getApplicationContext(), "com_weldavel_login_success")), Toast.LENGTH_SHORT).show();
        finish();
    }
    public void onNgamesDirLogin(){
        // Called when game321Login returns code 0. It reports the stored user with an empty
        // Facebook token and passes the stored password as the last argument.
        NGameDefinition.onLoginSuccess(getApplicationContext(), currentUser.getId(),currentUser.getAccount(),currentUser.getEmail(),"",currentUser.getService_token(),Integer.toString(currentUser.getAccountType()),1,currentUser.getPassword());
        loginProgress.dismiss();
        Toast.makeText(getApplicationContext(), getResources().getString(RTools.getString(getApplicationContext(), "com_weldavel_login_success")), Toast.LENGTH_SHORT).show();
        finish();
    }
    public void onGuestDirLogin(){
        // Guest accounts report empty email and Facebook token. Only the stored service token is
        // passed on.
        NGameDefinition.onLoginSuccess(getApplicationContext(), currentUser.getId(),currentUser.getAccount(),"", "", currentUser.getService_token(), Integer.toString(currentUser.getAccountType()), 1, "");
        loginProgress.dismiss();
        Toast.makeText(getApplicationContext(), getResources().getString(RTools.getString(getApplicationContext(), "com_weldavel_login_success")), Toast.LENGTH_SHORT).show();
        finish();
    }
    public void onGoogleLogin(){
        // The task receives the stored email and GOOGLE_SCOPE. The wait dialog is dismissed right
        // after the task starts, so the result is handled by that task rather than here.
        new GetUsernameTask(LoginActivity.this, currentUser.getEmail(), GOOGLE_SCOPE).execute();
        loginProgress.dismiss();
    }


    /**
     * Requests a new guest ID keyed by the device IMEI. It builds the URL and parameters itself,
     * unlike the other calls, which pass a method name and map to asyncHttp. Code 0 parses data as
     * the guest ID and logs in. A network fault shows a toast. Other codes and JSON errors only
     * end by dismissing the dialog.
     */
    private void getGuestID() {
        String url = NGameDefinition.getMethodUrl(this,"getGuestId");
        HashMap<String,String> dataMap = new HashMap<>();
        dataMap.put("imei", Util.getIMEI(this));
        String params  = NGameDefinition.getRequestParams(this,dataMap);
        NetWork netWork = new NetWork();
        netWork.asyncHttp(url,params);
        netWork.setNetCallBack(new NetCallBack() {
            @Override
            public void onResult(int resultCode,String msg, String result) {
                String guestid ;
                switch (resultCode){
                    case 0:
                        try {
                            JSONObject resultJSON = new JSONObject(result);
                            guestid = resultJSON.getString("data");
                            // optString returns an empty string when "token" is absent, so the
                            // guest is then stored with an empty service token.
                            String token = resultJSON.optString("token");
                            loginSucceed(guestid,token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case NetWork.CODE_NET_FAULT:
                        Toast.makeText(getApplicationContext(),getString(RTools.getString(getApplicationContext(),"com_weldavel_net_work_fault")),Toast.LENGTH_SHORT).show();
                        break;
                }
                loginProgress.dismiss();
            }
        });
    }
    /**
     * Saves the guest ID and service token through GuestUtil so later guest taps find them, then
     * reports the login. For guestid "g1", id and username are both "g1", email is "", and the
     * type is "0".
     */
    public void loginSucceed(String guestid,String service_token) {
        LogUtil.d(TAG, guestid);
        String id = guestid;
        String username = guestid;
        String email = "";
        int usertype = 0;
        GuestUtil.creatGustFile(this, guestid, service_token);
        NGameDefinition.onLoginSuccess(getApplicationContext(), id, username,email, "", service_token, Integer.toString(usertype), 1, "");
        loginProgress.dismiss();
        Toast.makeText(getApplicationContext(), getResources().getString(RTools.getString(getApplicationContext(), "com_weldavel_login_success")), Toast.LENGTH_SHORT).show();
        finish();
    }


    /**
     * Asks the server whether a stored guest ID is bound to another account. If it is bound, the
     * info type picks the route. "ngames" rebuilds currentUser with type 1 and calls login(name,
     * null), so success ends in onNgamesDirLogin. "facebook" starts the Facebook SDK login. Any
     * other type opens the Google account picker.
     */
    private void checkGuestIsBind(final String guestID) {
        final ProgressDialog progress = ProgressDialogUtil.showProgressView(this, RTools.getString(getApplicationContext(), "com_weldavel_check_guest_is_bind_getinfo"));

        HashMap<String,String> dataMap = new HashMap<>();
        dataMap.put("guestId", guestID);
        NetWork netWork = new NetWork();
        netWork.asyncHttp(this,"checkGuestIdBinding",dataMap);
        netWork.setNetCallBack(new NetCallBack() {
            @Override
            public void onResult(int resultCode, String msg, String result) {
                switch (resultCode){
                    case 0:
                        try {
                            JSONObject resultJSON = new JSONObject(result);
                            boolean isBind = resultJSON.getBoolean("data");
                            if (isBind) {
                                JSONObject infoJSON = resultJSON.getJSONObject("info");
                                String id = infoJSON.getString("id");
                                String name = infoJSON.getString("name");
                                String type = infoJSON.getString("type");
                                String token = infoJSON.optString("token");
                                LogUtil.d(TAG, "info type :" + type);
                                if ("ngames".equals(type)) {
                                    currentUser = new User(id, name, "", "", token, 1, null);
                                    login(name, null);
                                } else if ("facebook".equals(type)) {
                                    if (AccessToken.getCurrentAccessToken() == null) {
                                        onClickLogin();
                                    } else {
                                        onClickLogout();
                                        onClickLogin();
                                    }
                                } else {
                                    pickUserAccount();
                                }
                            } else {
                                String guestToken = "";
                                try {
                                    guestToken = GuestUtil.getLocalGuestToken(getApplicationContext());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                loginSucceed(guestID,guestToken);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case NetWork.CODE_NET_FAULT:
                        showHintDialog(getString(RTools.getString(getApplicationContext(), "com_weldavel_net_work_fault")));
                        break;
                    default:
                        showHintDialog(msg );
                        break;
                }
                // This method's own dialog is cancelled for every result code, including after a
                // JSONException that was only printed.
                progress.cancel();
            }
        });
    }

    /**
     * Static so other screens can exchange a Facebook token for a server account. With a null
     * hintTv, failures show in a dialog; otherwise the message is written into that TextView.
     * Success finishes the activity that was passed in.
     */
    public static void loginFaceBook(final Activity activity, final String token, final TextView hintTv) {
        final ProgressDialog progress = ProgressDialogUtil.showProgressView(activity, RTools.getString(activity, "com_weldavel_info_obtain"));
        HashMap<String,String> dataMap = new HashMap<>();
        dataMap.put("token", token);
        NetWork netWork = new NetWork();
        netWork.asyncHttp(activity,"facebookLogin",dataMap);
        netWork.setNetCallBack(new NetCallBack() {
            @Override
            public void onResult(int resultCode, String msg, String result) {
                switch (resultCode){
                    case 0:
                        try {
                            JSONObject json = new JSONObject(result);
                            JSONObject json_data = json.getJSONObject("data");
                            String name = json_data.getString("name");
                            String id = json_data.getString("id");
                            String email = "";
                            String service_token = json_data.optString("token");
                            // In Android's org.json, a JSON null read through getString comes back
                            // as the text "null". So {"email":null} leaves email as "". A missing
                            // "email" key throws instead, and the catch only prints it.
                            if (!"null".equals(json_data.getString("email"))) {
                                email = json_data.getString("email");
                            }
                            Toast.makeText(activity, activity.getString(RTools.getString(activity, "com_weldavel_login_success")), Toast.LENGTH_SHORT).show();
                            // Reported with account type "2", matching the Facebook branch in
                            // onClick. Both the Facebook token and the server's service token are
                            // passed.
                            NGameDefinition.onLoginSuccess(activity, id, name, email, token, service_token, String.valueOf(2), 1, "");
                            activity.finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case NetWork.CODE_NET_FAULT:
                        if (hintTv==null){
                            ProgressDialogUtil.showDialog(activity, RTools.getString(activity, "com_weldavel_hint"), activity.getString(RTools.getString(activity, "com_weldavel_net_work_fault")), RTools.getString(activity, "com_weldavel_confirm"));
                        }else{
                            hintTv.setText(activity.getString(RTools.getString(activity, "com_weldavel_net_work_fault")));
                        }
                        break;
                    default:
                        if (hintTv==null){
                            ProgressDialogUtil.showDialog(activity, RTools.getString(activity, "com_weldavel_hint"), msg, RTools.getString(activity, "com_weldavel_confirm"));
                        }else{
                            hintTv.setText(msg);
                        }
                        break;
                }
                progress.cancel();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Results from screens this activity started, such as provider login screens, go to the
        // base handler first. Then any wait dialog still showing is closed.
        super.onActivityResult(requestCode, resultCode, data);
        if (loginProgress!=null&&loginProgress.isShowing()){
            loginProgress.dismiss();
        }
    }
    /**
     * Posts the username, the password and an empty guestId to game321Login. Code 0 calls
     * onNgamesDirLogin, which reports currentUser rather than the response body, so currentUser
     * must describe mUserName. A network fault keeps this screen open with a toast.
     */
    private void login( final String mUserName,final String mPassword) {
        final ProgressDialog progress = ProgressDialogUtil.showProgressView(this, RTools.getString(getApplicationContext(), "com_weldavel_wait_login"));
        HashMap<String,String> dataMap = new HashMap<>();
        dataMap.put("username", mUserName);
        dataMap.put("password", mPassword);
        dataMap.put("guestId", "");
        NetWork netWork = new NetWork();
        netWork.asyncHttp(this,"game321Login",dataMap);
        netWork.setNetCallBack(new NetCallBack() {
            @Override
            public void onResult(int resultCode, String msg, String result) {
                switch (resultCode){
                    case 0:
                        onNgamesDirLogin();
                        break;
                    case NetWork.CODE_NET_FAULT:
                        Toast.makeText(getApplicationContext(),getString(RTools.getString(getApplicationContext(), "com_weldavel_net_work_fault")),Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        // Any other result code shows the server message and reopens
                        // NGamesLoginActivity. The username is passed under the "name" key, and
                        // this screen is closed.
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), NGamesLoginActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("name", mUserName);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                        break;
                }
                progress.cancel();
            }
        });

    }

}
