/*
 * A screen that binds the current guest to a username/password account. check() validates the two
 * fields into mUserName and mPassword, and login() then posts them with the guest id to
 * "game321Login". On result code 0 it stores the login through NGameDefinition.onLoginSuccess,
 * marks the guest bind status "1" in DBTools and shows the success dialog. Network faults and
 * server messages go to the hint text. The static bindFaceBookAccount and bindGoogleAccount follow
 * the same request-and-callback pattern for a third-party token. Those two show errors in a given
 * TextView, or in a dialog when it is null.
 */
package com.weldavel.game321sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weldavel.game321sdk.net.NetCallBack;
import com.weldavel.game321sdk.net.NetWork;
import com.weldavel.game321sdk.tools.DBTools;
import com.weldavel.game321sdk.tools.LogUtil;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.tools.RTools;
import com.weldavel.game321sdk.util.ProgressDialogUtil;
import com.weldavel.game321sdk.util.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBindingActivity extends BaseActivity implements View.OnClickListener {

    private TextView mHintTv;
    private EditText mInputAccountEdt;
    private EditText mInputPasswordEdt;
    private Button mLeftBtn, mRightBtn;
    private TextView mforgot;

    /**
     * Filled by check() and read by login(), so check() must pass before login() runs.
     */
    private String mUserName;
    private String mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts, ids and strings are looked up by resource name through RTools rather than
        // through generated R constants.
        setContentView(RTools.getLayout(getApplicationContext(), "com_weldavel_layout_account_binding"));
        setViewTitle(getString(RTools.getString(getApplicationContext(), "com_weldavel_ngames_account_bound")));
        mHintTv = (TextView) findViewById(RTools.getId(getApplicationContext(), "hint_tv"));
        mInputAccountEdt = (EditText) findViewById(RTools.getId(getApplicationContext(), "input_account_edt"));
        mInputPasswordEdt = (EditText) findViewById(RTools.getId(getApplicationContext(), "input_password_edt"));
        mLeftBtn = (Button) findViewById(RTools.getId(getApplicationContext(), "left_button"));
        mRightBtn = (Button) findViewById(RTools.getId(getApplicationContext(), "right_button"));
        mforgot = (TextView) findViewById(RTools.getId(getApplicationContext(), "forgot_password"));
        mforgot.setOnClickListener(this);
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        mRightBtn.setText(RTools.getString(getApplicationContext(),"com_weldavel_confirm_bind"));
    }

    @Override
    public void onClick(View v) {
        // One listener serves all three clickable views, so the view id picks the action.
        int id = v.getId();
        if (id == mLeftBtn.getId()) {
            // Opens registration with registerType 1 and intent_from 2, and finishes this screen
            // so back does not return to it.
            Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
            intent.putExtra("registerType", 1);
            intent.putExtra("intent_from", 2);
            startActivity(intent);
            finish();
        } else if (id == mRightBtn.getId()) {
            // Passes 1000 ms to preventDoubleClick so a fast second tap does not send a second
            // login request.
            Util.preventDoubleClick(v, 1000L);
            if (check()) {
                login();
            }
        } else if (id == mforgot.getId()) {
            Intent intent;

            // The language chooses the localized reset page. "fr" and any unmatched language get
            // the same page as "en".
            if (NGameDefinition.getNGameLang(this).equals("zh_tw")) {
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.publisher.example/tw/forget"));
            } else if (NGameDefinition.getNGameLang(this).equals("zh_cn")) {
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.publisher.example/zh/forget"));
            } else if (NGameDefinition.getNGameLang(this).equals("en")) {
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.publisher.example/en/forget"));
            } else if(NGameDefinition.getNGameLang(this).equals("fr")) {
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.publisher.example/en/forget"));
            } else if (NGameDefinition.getNGameLang(this).equals("th")) {
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.publisher.example/th/forget"));
            } else {
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.publisher.example/en/forget"));
            }

            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the hardware back key through onTitleBack so both back paths behave the same way.
        onTitleBack(null);
    }

    @Override
    public void onTitleBack(View view) {

        // needCheckBind is set to true when going back to the bind-selection screen.
        Intent intent_bind = new Intent(getApplicationContext(), SelectBindActivity.class);
        intent_bind.putExtra("needCheckBind", true);
        startActivity(intent_bind);
        finish();

    }

    private boolean check() {
        boolean isPassed = false;
        mUserName = mInputAccountEdt.getText().toString();
        // The password is read only once the username is non-empty, and only one hint is shown at
        // a time.
        if (TextUtils.isEmpty(mUserName)) {
            mHintTv.setText(getString(RTools.getString(getApplicationContext(), "com_weldavel_hint_input_account")));
        } else {
            mPassword = mInputPasswordEdt.getText().toString();
            if (TextUtils.isEmpty(mPassword)) {
                mHintTv.setText( getString(RTools.getString(getApplicationContext(), "com_weldavel_hint_input_password")));
            } else {
                // Clears any earlier hint once both fields are filled.
                mHintTv.setText(null);
                isPassed = true;
            }
        }
        return isPassed;
    }


    private void login() {
        // Kept final so the callback can cancel it, and it is cancelled after the switch in every
        // outcome.
        final ProgressDialog progress = ProgressDialogUtil.showProgressView(this, RTools.getString(getApplicationContext(),"com_weldavel_wait_guest_bind"));
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("username", mUserName);
        dataMap.put("password", mPassword);
        // The guest id is sent so the server can link this guest to the account being logged into.
        dataMap.put("guestId",NGameDefinition.getGuestID(this));
        NetWork netWork = new NetWork();
        netWork.asyncHttp(this, "game321Login", dataMap);
        netWork.setNetCallBack(new NetCallBack() {
            @Override
            public void onResult(int resultCode, String msg, String result) {
                switch (resultCode) {
                    case 0:
                        try {
                            JSONObject resultJSON = new JSONObject(result);
                            LogUtil.d("resultJSON", "login result received");
                            JSONObject dataJSON = resultJSON.getJSONObject("data");
                            String id = dataJSON.getString("id");
                            // optString yields an empty string if "token" is missing, while a
                            // missing "data" or "id" throws into the catch.
                            String service_token = dataJSON.optString("token");
                            // Stores the login with empty email and third-party token, account
                            // type "1", the value 2 and the entered password.
                            NGameDefinition.onLoginSuccess(getApplicationContext(),id, mUserName, "", "", service_token, Integer.toString(1),
                                    2, mPassword);
                            DBTools.updateGuestBindStatus(AccountBindingActivity.this,"1");
                            showBindSuccessDialog(AccountBindingActivity.this);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case NetWork.CODE_NET_FAULT:
                        mHintTv.setText(getString(RTools.getString(getApplicationContext(), "com_weldavel_net_work_fault")));
                        break;
                    default:
                        // Any other code shows the server's message text as is.
                        mHintTv.setText(msg);
                        break;
                }
                progress.cancel();
            }
        });
    }


    /**
     * Sends a Facebook token with the guest id to "facebookLogin". On success it stores the
     * returned name, id and email together with the original token, and accountType as a string.
     */
    public static void bindFaceBookAccount(final Activity activity, final int accountType, final String token, final TextView hintTv) {
        final ProgressDialog progress = ProgressDialogUtil.showProgressView(activity, RTools.getString(activity, "com_weldavel_wait_guest_bind"));
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("token", token);
        dataMap.put("guestId", NGameDefinition.getGuestID(activity));
        NetWork netWork = new NetWork();
        netWork.asyncHttp(activity, "facebookLogin", dataMap);
        netWork.setNetCallBack(new NetCallBack() {
            @Override
            public void onResult(int resultCode, String msg, String result) {
                switch (resultCode) {
                    case 0:
                        try {
                            JSONObject resultJSON = new JSONObject(result);
                            JSONObject json_data = resultJSON.getJSONObject("data");
                            String name = json_data.getString("name");
                            String id = json_data.getString("id");
                            String email = "";
                            String service_token = json_data.optString("token");
                            // org.json returns the text "null" for a JSON null, so a null email
                            // becomes an empty string. A missing "email" key throws and skips the
                            // rest of the success path.
                            if (!"null".equals(json_data.getString("email"))) {
                                email = json_data.getString("email");
                            }
                            DBTools.updateGuestBindStatus(activity,"1");
                            NGameDefinition.onLoginSuccess(activity, id, name, email, token, service_token,
                                    String.valueOf(accountType), 2, "");
                            showBindSuccessDialog(activity);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    case NetWork.CODE_NET_FAULT:

                        // With no hint view, for example when called from a screen without one,
                        // the error appears in a dialog with a confirm button.
                        if (hintTv != null) {
                            hintTv.setText(activity.getString(RTools.getString(activity, "com_weldavel_net_work_fault")));
                        } else {
                            ProgressDialogUtil.showDialog(activity, RTools.getString(activity, "com_weldavel_hint"), activity.getString(RTools.getString(activity, "com_weldavel_net_work_fault")), RTools.getString(activity, "com_weldavel_confirm"));
                        }
                        break;
                    default:
                        if (hintTv != null) {
                            hintTv.setText(msg);
                        } else {
                            ProgressDialogUtil.showDialog(activity, RTools.getString(activity, "com_weldavel_hint"), msg, RTools.getString(activity, "com_weldavel_confirm"));
                        }
                        break;
                }
                progress.cancel();
            }
        });

    }


    /**
     * Same flow as bindFaceBookAccount, but the token goes to "googleLogin".
     */
    public static void bindGoogleAccount(final Activity activity, final int accountType, final String token, final TextView hintTv) {
        final ProgressDialog progress = ProgressDialogUtil.showProgressView(activity, RTools.getString(activity, "com_weldavel_wait_guest_bind"));

        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("token", token);
        dataMap.put("guestId", NGameDefinition.getGuestID(activity));
        NetWork netWork = new NetWork();
        netWork.asyncHttp(activity, "googleLogin", dataMap);
        netWork.setNetCallBack(new NetCallBack() {
            @Override
            public void onResult(int resultCode, String msg, String result) {
                switch (resultCode) {
                    case 0:
                        try {
                            JSONObject resultJSON = new JSONObject(result);
                            JSONObject json_data = resultJSON.getJSONObject("data");
                            String name = json_data.getString("name");
                            String id = json_data.getString("id");
                            String email = "";
                            String service_token = json_data.optString("token");
                            // As in the Facebook path, a JSON null email is stored as an empty
                            // string.
                            if (!"null".equals(json_data.getString("email"))) {
                                email = json_data.getString("email");
                            }
                            DBTools.updateGuestBindStatus(activity,"1");
                            NGameDefinition.onLoginSuccess(activity, id, name, email, token, service_token,
                                    String.valueOf(accountType), 2, "");
                            showBindSuccessDialog(activity);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    case NetWork.CODE_NET_FAULT:

                        if (hintTv != null) {
                            hintTv.setText(activity.getString(RTools.getString(activity, "com_weldavel_net_work_fault")));
                        } else {
                            ProgressDialogUtil.showDialog(activity, RTools.getString(activity, "com_weldavel_hint"), activity.getString(RTools.getString(activity, "com_weldavel_net_work_fault")), RTools.getString(activity, "com_weldavel_confirm"));
                        }
                        break;
                    default:
                        // Server-supplied text goes to the hint view if one was given, otherwise
                        // to a dialog.
                        if (hintTv != null) {
                            hintTv.setText(msg);
                        } else {
                            ProgressDialogUtil.showDialog(activity, RTools.getString(activity, "com_weldavel_hint"), msg, RTools.getString(activity, "com_weldavel_confirm"));
                        }
                        break;
                }
                progress.cancel();


            }

        });

    }


}
