/*
 * Runs the account registration screen, which is also used to bind a guest to a new account. Text
 * watchers on the account and password fields store their text in mUserName and mPassword and show
 * live hints in the one hint line. A register click reads the optional email and calls
 * performRegister. performRegister validates through check, posts the form to "game321Sign" and
 * sends a success result to resolveResult, which parses the reply and hands the account to
 * NGameDefinition.onLoginSuccess. The registerType extra picks plain registration or the bind
 * flow. The INTENT_KEY_FROM extra picks which screen the back action reopens.
 */
package com.weldavel.game321sdk;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /****密码长度**/
    private static final int PASSWORD_LENGTH = 6;

    /**
     * Single hint line shared by both watchers, onFocusChange, check and the network callback;
     * whichever writes last decides what the user sees.
     */
    private TextView mHintTv;
    /**
     * Set only by the account watcher, so it stays null until the user types; check() then reports
     * the empty-account message.
     */
    private String mUserName;
    private Button mRegisterBtn;
    private EditText mInputAccountEdt;
    private EditText mInputPasswordEdt;
    private EditText mInputConfirmPasswordEdt;
    private EditText mInputMailEdt;
    /**
     * Set only by the password watcher; besides being sent to the server it is passed to
     * onLoginSuccess after a successful reply.
     */
    private String mPassword;
    /**
     * Assigned on every register click: the whole email field text when Linkify finds an address
     * in it, otherwise null, and sent as the "email" parameter either way.
     */
    private String mEmail;
    /**
     * Progress dialog opened by performRegister and cancelled in the network callback after every
     * result branch.
     */
    private ProgressDialog mProgress;
    /**
     * 0 is plain registration; any other value gives the bind title and button text and sends
     * resolveResult down its bind branch, while only the value 1 adds guestId to the request.
     */
    public int registerType;

    /**
     * Also the fallback origin in onTitleBack when the intent lacks INTENT_KEY_FROM.
     */
    public static final int ACTIVITY_SELECT_BIND = 1;
    /****从账号绑定界面进入**/
    public static final int ACTIVITY_ACCOUNT_BIND = 2;
    /****从321游戏登录界面进入**/
    public static final int ACTIVITY_GAME321_LOGIN = 3;


    /**
     * Intent extra holding one of the ACTIVITY_* values; SelectBindActivity sends
     * ACTIVITY_SELECT_BIND here.
     */
    public static final String INTENT_KEY_FROM = "intent_from";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout, view IDs, strings and colors are resolved by resource name through RTools, so
        // every name must exist in the host app's resources.
        setContentView(RTools.getLayout(getApplicationContext(),"com_weldavel_layout_register_account"));
        mHintTv = (TextView) findViewById(RTools.getId(getApplicationContext(),"hint_tv"));
        mInputAccountEdt = (EditText) findViewById(RTools.getId(getApplicationContext(),"input_account_edt"));
        mInputPasswordEdt = (EditText) findViewById(RTools.getId(getApplicationContext(),"input_password_edt"));
        mInputConfirmPasswordEdt = (EditText) findViewById(RTools.getId(getApplicationContext(),"input_confirm_password_edt"));
        mInputMailEdt = (EditText) findViewById(RTools.getId(getApplicationContext(),"input_email_edt"));
        mRegisterBtn = (Button) findViewById(RTools.getId(getApplicationContext(),"register_button"));
        mRegisterBtn.setOnClickListener(this);
        // Only the account and password fields get focus hints; the confirm and email fields have
        // none.
        mInputAccountEdt.setOnFocusChangeListener(this);
        mInputPasswordEdt.setOnFocusChangeListener(this);
        // A missing extra gives 0, which means plain registration.
        registerType = getIntent().getIntExtra("registerType", 0);
        if (registerType == 0) {
            setViewTitle(getString(RTools.getString(getApplicationContext(), "com_weldavel_register_account")));
            mRegisterBtn.setText(getString(RTools.getString(getApplicationContext(), "com_weldavel_confirm_register")));
        } else {
            setViewTitle(getString(RTools.getString(getApplicationContext(), "com_weldavel_register_account_bound")));
            mRegisterBtn.setText(getString(RTools.getString(getApplicationContext(), "com_weldavel_bind_register")));
        }

        mInputAccountEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mUserName = s.toString();
                // A valid name clears the hint and turns the text white. Otherwise the text takes
                // the hint color and the message depends on the first character: "9abc" is
                // non-empty and fails isFirstLetter, so the fault message shows, while an empty
                // field shows the general account rules.
                if (Util.isGame321UserName(mUserName)) {
                    mHintTv.setText("");
                    mInputAccountEdt.setTextColor(Color.WHITE);
                } else {
                    if (mUserName.length() > 0 && !Util.isFirstLetter(mUserName.substring(0, 1))) {
                        mHintTv.setText(RTools.getString(getApplicationContext(), "com_weldavel_register_fault_account"));
                    } else {
                        mHintTv.setText(RTools.getString(getApplicationContext(), "com_weldavel_register_account_rules"));
                    }
                    mInputAccountEdt.setTextColor(getResources().getColor(RTools.getColor(getApplicationContext(), "com_weldavel_hint_text_color")));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mInputPasswordEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int
                    count) {
                mPassword = s.toString();
                // Six or more characters count as valid. "abc12" (5 chars) shows the length fault,
                // and an empty field shows the password rules.
                if (!TextUtils.isEmpty(mPassword) && mPassword.length() >= PASSWORD_LENGTH) {
                    mHintTv.setText("");
                    mInputPasswordEdt.setTextColor(Color.WHITE);
                } else {
                    if (TextUtils.isEmpty(mPassword)) {
                        mHintTv.setText(RTools.getString(getApplicationContext(), "com_weldavel_register_password_rules"));
                    } else {
                        mHintTv.setText(RTools.getString(getApplicationContext(), "com_weldavel_register_fault_password_length"));
                    }
                    mInputPasswordEdt.setTextColor(getResources().getColor(RTools.getColor(getApplicationContext(), "com_weldavel_hint_text_color")));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == mRegisterBtn.getId()) {
            // Blocks a second tap for 1000 ms, so a double tap does not send two registration
            // requests.
            Util.preventDoubleClick(v, 1000);

            // Linkify.addLinks returns true only when it finds an email address in the field, and
            // it adds link spans to that text. Registration goes ahead either way, so the email is
            // optional. mEmail is only assigned here, and is null when the field holds no address.
            if (Linkify.addLinks(mInputMailEdt.getText(), Linkify.EMAIL_ADDRESSES)) {
                // toString gives the plain text of the whole field, so any other text typed around
                // the address is sent as well.
                mEmail = mInputMailEdt.getText().toString();
                /*******检查参数合法性，参数合法 执行注册**/
                performRegister();
            } else {
                mEmail = null;
                performRegister();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back key follows the same routing as the title back button.
        onTitleBack(null);
    }

    @Override
    public void onTitleBack(View view) {
        int from = ACTIVITY_SELECT_BIND;
        Intent intent = getIntent();
        if (intent != null)
            from = intent.getIntExtra(INTENT_KEY_FROM, ACTIVITY_SELECT_BIND);
        // A from value outside the three constants opens no screen and only finishes this one.
        switch (from) {
            case ACTIVITY_SELECT_BIND:
                Intent intent_bind = new Intent(getApplicationContext(), SelectBindActivity.class);
                // Setting needCheckBind to true makes SelectBindActivity skip its server check for
                // an existing guest binding when it is reopened.
                intent_bind.putExtra(SelectBindActivity.INTENT_KEY_NEEDCHECKBIND, true);
                startActivity(intent_bind);
                break;
            case ACTIVITY_ACCOUNT_BIND:
                startActivity(new Intent(getApplicationContext(), AccountBindingActivity.class));
                break;
            case ACTIVITY_GAME321_LOGIN:
                startActivity(new Intent(getApplicationContext(), NGamesLoginActivity.class));
                break;
        }
        finish();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        // Gaining focus repeats the watcher's hint messages so the hint matches the focused field;
        // text color is not changed here, and losing focus changes nothing.
        if (id == mInputAccountEdt.getId()) {
            if (hasFocus) {
                String account = mInputAccountEdt.getText().toString();
                if (Util.isGame321UserName(account)) {
                    mHintTv.setText("");
                } else {
                    if (account.length() > 0 && !Util.isFirstLetter(account.substring(0, 1))) {
                        mHintTv.setText(RTools.getString(getApplicationContext(), "com_weldavel_register_fault_account"));
                    } else {
                        mHintTv.setText(RTools.getString(getApplicationContext(), "com_weldavel_register_account_rules"));
                    }
                }
            }
        } else if (id == mInputPasswordEdt.getId()) {
            if (hasFocus) {
                String password = mInputPasswordEdt.getText().toString();
                // The length test reads the field directly. The choice between the rules message
                // and the length message reads mPassword, which the watcher keeps equal to the
                // field text after any edit.
                if (TextUtils.isEmpty(password) || password.length() < PASSWORD_LENGTH) {
                    if (TextUtils.isEmpty(mPassword)) {
                        mHintTv.setText(RTools.getString(getApplicationContext(), "com_weldavel_register_password_rules"));
                    } else {
                        mHintTv.setText(RTools.getString(getApplicationContext(), "com_weldavel_register_fault_password_length"));
                    }
                } else {
                    mHintTv.setText("");
                }
            }
        }
    }

    private void performRegister() {
        // If check() fails it has already written the reason into the hint line, so nothing is
        // sent and no progress dialog opens.
        if (check()) {
            mHintTv.setText(null);
            mProgress = ProgressDialogUtil.showProgressView(RegisterActivity.this, RTools.getString(getApplicationContext(), "com_weldavel_wait_register"));
            HashMap<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("username", mUserName);
            dataMap.put("password", mPassword);
            // May be null when no address was recognised on the click.
            dataMap.put("email", mEmail);
            /*****如果是游客绑定**/
            if (registerType == 1) {
                // The guest id goes only with registerType 1, linking the new account to the
                // current guest.
                dataMap.put("guestId", NGameDefinition.getGuestID(RegisterActivity.this));
            }
            NetWork netWork = new NetWork();
            netWork.asyncHttp(RegisterActivity.this, "game321Sign", dataMap);
            netWork.setNetCallBack(new NetCallBack() {
                @Override
                public void onResult(int resultCode, String msg, String result) {
                    LogUtil.d("data", result);
                    // Code 0 is handed to resolveResult, CODE_NET_FAULT shows the network fault
                    // dialog, and any other code puts the server's msg into the hint line. The
                    // progress dialog is cancelled after every branch.
                    switch (resultCode) {
                        case 0:
                            resolveResult(result);
                            break;
                        case NetWork.CODE_NET_FAULT:
                            showHintDialog(getString(RTools.getString(getApplicationContext(), "com_weldavel_net_work_fault")));
                            break;
                        default:
                            mHintTv.setText(msg);
                            break;
                    }
                    mProgress.cancel();
                }
            });
        }
    }

    /**
     * 校验合法性
     *
     * @return true 合法 false 参数非法
     */
    private boolean check() {
        // Rules are checked in a fixed order and only the first failure is reported: empty name,
        // invalid name, empty password, password under 6 chars, empty confirmation, mismatch.
        // Example: name valid, password "abcdef", confirmation "abcdeg" gives the mismatch message
        // and returns false. Name and password come from the watcher fields, while the
        // confirmation is read straight from its EditText.
        boolean flag = true;
        if (TextUtils.isEmpty(mUserName)) {
            mHintTv.setText(getString(RTools.getString(getApplicationContext(), "com_weldavel_hint_input_account")));
            flag = false;
        } else if (!Util.isGame321UserName(mUserName)) {
            mHintTv.setText(RTools.getString(getApplicationContext(), "com_weldavel_register_fault_account"));
            flag = false;
        } else if (TextUtils.isEmpty(mPassword)) {
            mHintTv.setText(getString(RTools.getString(getApplicationContext(), "com_weldavel_hint_input_password")));
            flag = false;
        } else if (mPassword.length() < PASSWORD_LENGTH) {
            mHintTv.setText(getString(RTools.getString(getApplicationContext(), "com_weldavel_register_password_rules")));
            flag = false;
        } else if (TextUtils.isEmpty(mInputConfirmPasswordEdt.getText().toString())) {
            mHintTv.setText(getString(RTools.getString(getApplicationContext(), "com_weldavel_hint_input_confirm_password")));
            flag = false;
        } else if (!mInputConfirmPasswordEdt.getText().toString().equals(mPassword)) {
            mHintTv.setText(getString(RTools.getString(getApplicationContext(), "com_weldavel_hint_input_confirm_password_fault")));
            flag = false;
        } else {
            mHintTv.setText(null);
        }
        return flag;
    }

    /**
     * 注册成功后处理结果
     *
     * @param result 服务器返回的JSON
     */
    private void resolveResult(String result) {
        try {
            // Expects a top-level "msg" and a "data" value that is read as a string and parsed
            // again as an object with required "id", "name" and "email". The optional "token"
            // becomes "" when absent. A missing required key throws and ends up in the catch
            // below.
            JSONObject resultJSON = new JSONObject(result);
            String data = resultJSON.getString("data");
            JSONObject json_data = new JSONObject(data);
            String id = json_data.getString("id");
            String username = json_data.getString("name");
            String email = json_data.getString("email");
            String msg = resultJSON.getString("msg");
            String service_token = json_data.optString("token");
            // In plain registration only msg "success" logs the user in and closes the screen; any
            // other msg does nothing visible.
            if (registerType == 0) {
                if (msg.equals("success")) {
                    Toast.makeText(getApplicationContext(), getString(RTools.getString(getApplicationContext(), "com_weldavel_register_succeed")), Toast.LENGTH_SHORT).show();
                    /***登录成功后的处理**/
                    NGameDefinition.onLoginSuccess(RegisterActivity.this, id, username, email, "", service_token, Integer.toString(1), 3, mPassword);
                    finish();
                }
            } else {
                // In the bind branch "1" means bound: the user is logged in (type argument 4 where
                // registration passes 3), the guest row in the local database is marked bound and
                // the bind success dialog shows. Any other value shows the bind fault toast.
                if (json_data.getString("bind") != null) {
                    String bind = json_data.getString("bind");
                    if ("1".equals(bind)) {
                        Toast.makeText(getApplicationContext(), getString(RTools.getString(getApplicationContext(), "com_weldavel_register_bind_success")), Toast.LENGTH_SHORT).show();
                        NGameDefinition.onLoginSuccess(RegisterActivity.this, id, username, email, "", service_token, Integer.toString(1), 4, mPassword);
                        DBTools.updateGuestBindStatus(RegisterActivity.this, "1");
                        showBindSuccessDialog(RegisterActivity.this);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(RTools.getString(getApplicationContext(), "com_weldavel_bind_fault")), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (JSONException e) {
            // Parse errors are only printed, so the user gets no message, although the progress
            // dialog is still cancelled by the caller.
            e.printStackTrace();
        }
    }
}
