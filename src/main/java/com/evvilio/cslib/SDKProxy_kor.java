/*
 * Wires the channel's calls to two libraries. doLogin opens the game321 LoginActivity, and its
 * listener reports the account to PolarClient and keeps the id and type. doSetExtData later passes
 * these, with the role's zone and name, to the recharge menu. Purchases go through IabUtils, which
 * also receives activity results and is torn down in onDestroy.
 */
package com.evvilio.cslib;

import android.content.Intent;

import com.evvilio.cslib.util.IabUtils;
import com.facebook.login.LoginManager;
import com.weldavel.game321sdk.LoginActivity;
import com.weldavel.game321sdk.pop.PopMenuView;
import com.weldavel.game321sdk.pop.PopWindowManager;
import com.weldavel.game321sdk.tools.NGameDefinition;

/**
 * The kor channel: login through the game321 SDK, payment through Google Play billing.
 */
public class SDKProxy_kor extends BaseSDKProxy {

	private IabUtils m_iab = new IabUtils();
	// The logged-in account, for the recharge info.
	private String m_userId = "";
	private String m_accountType = "";

	public SDKProxy_kor(PolarClient activity){
		super(activity);
		// Billing is set up as soon as the proxy exists, with the public key that NGameDefinition
		// supplies for this activity.
		m_iab.initIab(this, NGameDefinition.getPublicKey(activity));
		NGameDefinition.setLoginListener(new NGameDefinition.LoginListener() {
			@Override
			public void onLoginSuccess(String id, String account, String email, String token,
					String serviceToken, String accountType) {
				m_userId = id;
				m_accountType = accountType;
				// The account type is passed on as well as kept. BaseActivity's Google login hands
				// "3" to NGameDefinition.onLoginSuccess, and getUserType maps "3" to "google".
				PolarClient.LoginResult(0, id, serviceToken, account, PolarClient.getProduceCode(), accountType);
				PopWindowManager.showPopView(m_activity);
			}
		});
	}

	// The recharge page's user type for an account type: 2 Facebook, 3 Google, else game321.
	private String getUserType(){
		if ("2".equals(m_accountType)) {
			return "facebook";
		} else if ("3".equals(m_accountType)) {
			return "google";
		}
		return "ngames";
	}

	@Override
	public void doLogin(){
		m_activity.startActivity(new Intent(m_activity, LoginActivity.class));
	}

	@Override
	public void doLogout(){
		// Besides removing the floating menu, this ends the Facebook session and then shows the
		// login screen again.
		PopWindowManager.removePopView(m_activity);
		LoginManager.getInstance().logOut();
		doLogin();
	}

	@Override
	public void doPay(int price, String gameOrderId, String goodName, String appExtInfo, String callBackUrl){
		// Only the game order id and product name reach billing; this channel does not use the
		// price, extra info or callback URL.
		m_iab.doPay(gameOrderId, goodName);
	}

	@Override
	public void doSetExtData(String id, String roleId, String roleLevel, String zoneId, String balance,
			String vip, String zoneName, String roleName, String partyName){
		// If this runs before a login has succeeded, the recharge info gets an empty user id and
		// the type "ngames".
		PopMenuView.setRechargeUserInfo(m_userId, getUserType(), zoneId, roleName);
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
		PopWindowManager.removePopView(m_activity);
		m_iab.onDestroy();
	}
}
