/*
 * Defines the analytics calls the game makes as no-op hooks that hold the PolarClient, so a back
 * end such as DtSDKProxy_de overrides only the ones it reports. The custom-event calls form a
 * sequence: dtStartEvent, then any number of dtAddEvent*Data calls, then dtEndEvent.
 */
package com.evvilio.cslib;

import android.app.Activity;

/**
 * Base for analytics back ends. Every method does nothing, so a subclass overrides only what its
 * back end supports.
 */
public abstract class DtSDKProxy {

	protected static final String TAG = "chaos_debug";

	/**
	 * Set once by the constructor; subclasses use it as the Context and Activity their back end
	 * needs.
	 */
	protected PolarClient m_activity;


	public DtSDKProxy(PolarClient activity){
		this.m_activity = activity;
	}

	/**
	 * In DtSDKProxy_de this initialises the analytics library with the PolarClient.
	 */
	public void dtInit(){
	}

	public void dtSetAccount(String account, int level, String name, String server){
	}

	public void dtChangeLevel(String account, int level){
	}

	public void dtReceiveDiamond(String account, float diamond, String reason){
	}

	public void dtChargeRequest(String account, String orderId, String pid, float currencyAmount,
			String currencyType, float diamondAmount, String paymentType){
	}

	public void dtChargeSuccess(String account, String orderId){
	}

	public void dtPurchase(String account, String item, int itemNum, float diamondAmount){
	}

	public void dtUseitem(String account, String item, int itemNum){
	}

	public void dtBeginStage(String account, String stage){
	}

	public void dtCompleteStage(String account, String stage){
	}

	public void dtFailedStage(String account, String stage, String reason){
	}

	public void dtStartEvent(String eventId){
	}

	public void dtAddEventIntData(String key, int value){
	}

	public void dtAddEventStringData(String key, String value){
	}

	public void dtEndEvent(){
	}

	public void onResume(Activity activity){
	}

	public void onPause(Activity activity){
	}

}
