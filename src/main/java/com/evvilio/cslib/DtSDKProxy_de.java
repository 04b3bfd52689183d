/*
 * Turns each analytics call into one Analytics.event named after the call. The arguments are
 * packed into a map under their parameter names, and the stage, item and charge calls all follow
 * this pattern. Custom events are buffered instead: dtStartEvent opens a map, the add calls fill
 * it, and dtEndEvent sends it under the started id. onResume and onPause pass the activity
 * straight to the library.
 */
package com.evvilio.cslib;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

import de.analytics.Analytics;

/**
 * Analytics through the de back end: each call is one event with its values.
 */
public class DtSDKProxy_de extends DtSDKProxy {

	// The custom event between dtStartEvent and dtEndEvent.
	private String m_eventId;
	/**
	 * Null until the first dtStartEvent, so an add call made before any start throws
	 * NullPointerException.
	 */
	private Map<String, Object> m_eventData;

	public DtSDKProxy_de(PolarClient activity){
		super(activity);
	}

	/**
	 * Builds an insertion-ordered map from alternating key and value arguments, and every key must
	 * be a String. For example values("account", "a1", "level", 5) gives {account=a1, level=5},
	 * with the int boxed to Integer. An odd count reads past the end and throws
	 * ArrayIndexOutOfBoundsException, and no arguments give an empty map.
	 */
	private static Map<String, Object> values(Object... keysAndValues){
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	@Override
	public void dtInit(){
		Analytics.init(m_activity);
	}

	@Override
	public void dtSetAccount(String account, int level, String name, String server){
		Analytics.event("setAccount", values("account", account, "level", level, "name", name, "server", server));
	}

	@Override
	public void dtChangeLevel(String account, int level){
		Analytics.event("changeLevel", values("account", account, "level", level));
	}

	@Override
	public void dtReceiveDiamond(String account, float diamond, String reason){
		Analytics.event("receiveDiamond", values("account", account, "diamond", diamond, "reason", reason));
	}

	@Override
	public void dtChargeRequest(String account, String orderId, String pid, float currencyAmount,
			String currencyType, float diamondAmount, String paymentType){
		Analytics.event("chargeRequest", values("account", account, "orderId", orderId, "pid", pid,
				"currencyAmount", currencyAmount, "currencyType", currencyType,
				"diamondAmount", diamondAmount, "paymentType", paymentType));
	}

	@Override
	public void dtChargeSuccess(String account, String orderId){
		Analytics.event("chargeSuccess", values("account", account, "orderId", orderId));
	}

	@Override
	public void dtPurchase(String account, String item, int itemNum, float diamondAmount){
		Analytics.event("purchase", values("account", account, "item", item, "itemNum", itemNum,
				"diamondAmount", diamondAmount));
	}

	@Override
	public void dtUseitem(String account, String item, int itemNum){
		Analytics.event("useItem", values("account", account, "item", item, "itemNum", itemNum));
	}

	@Override
	public void dtBeginStage(String account, String stage){
		Analytics.event("beginStage", values("account", account, "stage", stage));
	}

	@Override
	public void dtCompleteStage(String account, String stage){
		Analytics.event("completeStage", values("account", account, "stage", stage));
	}

	@Override
	public void dtFailedStage(String account, String stage, String reason){
		Analytics.event("failedStage", values("account", account, "stage", stage, "reason", reason));
	}

	@Override
	public void dtStartEvent(String eventId){
		// Each start gets a new map, so fields added to an earlier event never carry into this
		// one; starting again before dtEndEvent drops the unsent data.
		m_eventId = eventId;
		m_eventData = values();
	}

	@Override
	public void dtAddEventIntData(String key, int value){
		// A repeated key overwrites the earlier value, whatever its type.
		m_eventData.put(key, value);
	}

	@Override
	public void dtAddEventStringData(String key, String value){
		m_eventData.put(key, value);
	}

	@Override
	public void dtEndEvent(){
		// The map is not cleared here, so calling dtEndEvent again sends the same event and data
		// again.
		Analytics.event(m_eventId, m_eventData);
	}

	@Override
	public void onResume(Activity activity){
		Analytics.onResume(activity);
	}

	@Override
	public void onPause(Activity activity){
		Analytics.onPause(activity);
	}
}
