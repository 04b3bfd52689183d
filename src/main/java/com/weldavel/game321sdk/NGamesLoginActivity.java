/*
 * An Android sign-in screen that takes a username and password, rejects empty fields, and sends
 * both in a "game321Login" network request while a progress dialog is shown. On success it reads
 * the user's id, email and service token from the response's "data" object, passes them to
 * NGameDefinition.onLoginSuccess and closes. On failure it writes a hint under the fields. Other
 * taps open the registration screen, open a password-reset web page chosen by language, or go back
 * to LoginActivity. check() must run before login(), because it is what fills mUserName and
 * mPassword.
 */
package com.weldavel.game321sdk;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weldavel.game321sdk.net.NetCallBack;
import com.weldavel.game321sdk.net.NetWork;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.tools.RTools;
import com.weldavel.game321sdk.util.ProgressDialogUtil;
import com.weldavel.game321sdk.util.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NGamesLoginActivity extends BaseActivity implements View.OnClickListener{
	private Button mLeftBtn;
	private Button mRightBtn;
	private EditText mInputAccountEdt;
	private EditText mInputPasswordEdt;
	private TextView mHintTv;
	/**
	 * Only check() writes these two fields, and login() and its callback read them, so they hold
	 * the last input that passed the empty-field checks.
	 */
	private String mUserName;	// 玩家輸入的帳號
	private String mPassword; // 玩家輸入的密碼
	private TextView mforgot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RTools.getLayout(getApplicationContext(), "com_weldavel_layout_account_binding"));
		setViewTitle(getString(RTools.getString(getApplicationContext(), "com_weldavel_ngames_account_login")));
		//got ui
		mHintTv = (TextView)findViewById(RTools.getId(getApplicationContext(), "hint_tv"));
		mInputAccountEdt = (EditText)findViewById(RTools.getId(getApplicationContext(), "input_account_edt"));
		mInputPasswordEdt = (EditText)findViewById(RTools.getId(getApplicationContext(), "input_password_edt"));
		mLeftBtn = (Button)findViewById(RTools.getId(getApplicationContext(), "left_button"));
		mRightBtn = (Button)findViewById(RTools.getId(getApplicationContext(), "right_button"));
		mforgot = (TextView) findViewById(RTools.getId(getApplicationContext(), "forgot_password"));
		mforgot.setOnClickListener(this);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mRightBtn.setText(RTools.getString(getApplicationContext(), "com_weldavel_login_games"));
		// An optional "name" extra pre-fills the account field. With no extras, the field keeps
		// its layout default.
		if(getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			mInputAccountEdt.setText(bundle.getString("name"));
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == mLeftBtn.getId()){	//注册
			Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
			// These extras go to RegisterActivity. Finishing here removes this screen from the
			// back stack.
			intent.putExtra("registerType",0);
			intent.putExtra("intent_from", 3);
			startActivity(intent);
			finish();
		}else if (id == mRightBtn.getId()){	//登入
			Util.preventDoubleClick(v, 1000);
			if(!check()){
				return;
			}
			login();
		}else if (id == mforgot.getId()){
			// The language code picks the reset page. "zh_tw", "zh_cn" and "th" get their own
			// pages, while "en", "fr" and any other code open the /en/ page.
			String lang = NGameDefinition.getNGameLang(NGamesLoginActivity.this); 
			Intent intent;
			if(lang.equals("zh_tw")){
				intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.game-portal.example/tw/forget"));
			}else if(lang.equals("zh_cn")){
				intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.game-portal.example/zh/forget"));
			}else if(lang.equals("en")){
				intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.game-portal.example/en/forget"));
			}else if(lang.equals("fr")){
				intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.game-portal.example/en/forget"));
			}else if(lang.equals("th")){
				intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.game-portal.example/th/forget"));
			}else{
				intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.game-portal.example/en/forget"));
			}
			startActivity(intent);
		}
	}
	
	/**
	 * 物理返回鍵
	 */
	@Override
	public void onBackPressed() {
		// The hardware back key takes the same path as the title-bar back: it opens LoginActivity
		// rather than just popping this screen.
		onTitleBack(null);
	}
	
	@Override
	public void onTitleBack(View view) {
		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 檢查輸入
	 */
	private boolean check(){
		//判断用户名
		boolean isPassed = false;
		mUserName = mInputAccountEdt.getText().toString();
		// The account is checked first. If it is empty, only the account hint is shown and the
		// password is never read. TextUtils.isEmpty is false for whitespace, so "  " passes.
		if(TextUtils.isEmpty(mUserName)){
			mHintTv.setText(getString(RTools.getString(getApplicationContext(), "com_weldavel_hint_input_account")));
			return isPassed;
		}
		//判断密码
		mPassword = mInputPasswordEdt.getText().toString();
		if(TextUtils.isEmpty(mPassword)){
			mHintTv.setText(getString(RTools.getString(getApplicationContext(), "com_weldavel_hint_input_password")));
			return isPassed = false;
		}
		
		// An earlier hint is cleared once both fields are non-empty.
		mHintTv.setText(null);
		isPassed = true;
		
		return isPassed;
	}
	
	/**
	 * 登入
	 */
	private void login(){
		final ProgressDialog progress = ProgressDialogUtil.showProgressView(this, RTools.getString(getApplicationContext(), "com_weldavel_wait_login"));
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("username", mUserName);
		dataMap.put("password", mPassword);
		// This form always sends guestId as an empty string.
		dataMap.put("guestId", "");
		
		NetWork netWork = new NetWork();
		netWork.asyncHttp(this, "game321Login", dataMap);
		netWork.setNetCallBack(new NetCallBack() {

			@Override
			public void onResult(int resultCode, String errorMsg, String resultStr) {
				switch (resultCode) {
				case 0:
					try {
						// The response is expected to look like
						// {"data":{"id":…,"email":…,"token":…}}. getString throws if id or email
						// is missing, while optString returns "" when token is missing. A
						// JSONException is only printed: no hint is shown, the screen stays open,
						// and the dialog is still cancelled below.
						JSONObject response = new JSONObject(resultStr);
						JSONObject dataJSON = response.getJSONObject("data");
						String userId = dataJSON.getString("id");
						String email = Util.isNullJSON(dataJSON.getString("email"));
						// A game321 login has no sign-in token.
						String token = "";
						String service_token = Util.isNullJSON(dataJSON.optString("token"));
						// Always "1", a game321 account, as is the login action passed next.
						String accountType = Integer.toString(1);
						Toast.makeText(getApplicationContext(), getString(RTools.getString(getApplicationContext(), "com_weldavel_login_success")), Toast.LENGTH_SHORT).show();
						NGameDefinition.onLoginSuccess(getApplicationContext(), userId, mUserName, email, token, service_token, accountType, 1, mPassword);
						finish();
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
					
				// A network fault shows a fixed text; any other non-zero code shows the
				// server's errorMsg.
				case NetWork.CODE_NET_FAULT:
					mHintTv.setText(getString(RTools.getString(getApplicationContext(), "com_weldavel_net_work_fault")));
					break;
					
				default:
					mHintTv.setText(errorMsg);
					break;
				}
				
				// This runs after every result code, including a failed parse, so the dialog never
				// outlives the request's callback.
				progress.cancel();
			}
		});
	}
}
