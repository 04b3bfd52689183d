package com.evvilio.cslib;

import android.content.Intent;

import com.evvilio.cslib.util.IabUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The kor channel: login through the game321 SDK, payment through Google Play billing.
 */
public class SDKProxy_kor extends BaseSDKProxy {

	private IabUtils m_iab = new IabUtils();

	public SDKProxy_kor(PolarClient activity){
		super(activity);
		m_iab.initIab(this, getPublicKey());
		// TODO lead: NGameDefinition.setLoginListener (LoginResult and PopWindowManager.showPopView)
	}

	// TODO lead: NGameDefinition.getPublicKey
	private String getPublicKey(){
		Properties config = new Properties();
		try {
			InputStream in = m_activity.getAssets().open("game321sdk_config.properties");
			config.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return config.getProperty("public_key", "");
	}

	@Override
	public void doLogin(){
		// TODO lead
	}

	@Override
	public void doLogout(){
		// TODO lead
	}

	@Override
	public void doPay(int price, String gameOrderId, String goodName, String appExtInfo, String callBackUrl){
		m_iab.doPay(gameOrderId, goodName);
	}

	@Override
	public void doSetExtData(String id, String roleId, String roleLevel, String zoneId, String balance,
			String vip, String zoneName, String roleName, String partyName){
		// TODO lead: PopMenuView.setRechargeUserInfo
		m_iab.initPid(partyName);
	}

	@Override
	public void doExit(){
		m_activity.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		m_iab.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy(){
		// TODO lead: PopWindowManager.removePopView
		m_iab.onDestroy();
	}
}
