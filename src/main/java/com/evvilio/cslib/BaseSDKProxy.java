package com.evvilio.cslib;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Base for channel SDK back ends. Every method does nothing, so a subclass overrides only what its
 * channel supports.
 */
public abstract class BaseSDKProxy {

	protected static final String TAG = "chaos_debug";

	protected PolarClient m_activity;


	public BaseSDKProxy(PolarClient activity){
		this.m_activity = activity;
	}

	public PolarClient getActivity(){
		return m_activity;
	}

	// Hands a pay result to the Lua side.
	public void payRsp(int code, String msg){
		PolarClient.PayResult(code, msg);
	}

	public void doLogin(){
	}

	public void doLogout(){
	}

	public void doPay(int price, String gameOrderId, String goodName, String appExtInfo, String callBackUrl){
	}

	public void doSetExtData(String id, String roleId, String roleLevel, String zoneId, String balance,
			String vip, String zoneName, String roleName, String partyName){
	}

	public void doExit(){
	}

	public void onStart(){
	}

	public void onStop(){
	}

	public void onFinish(){
	}

	public void onDestroy(){
	}

	public void onSaveInstanceState(Bundle outState){
	}

	public void onRestart(){
	}

	public void onResume(){
	}

	public void onPause(){
	}

	public void onConfigurationChanged(Configuration newConfig){
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data){
	}

	public void onNewIntent(Intent intent){
	}

}
