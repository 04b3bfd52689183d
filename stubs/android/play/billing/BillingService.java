/*
 * Stand-in for Google Play's in-app billing service (the Play Store app that IabHelper talks to),
 * run in-process. It sells nothing: no item is owned and every purchase flow ends unpaid
 * (cancelled). Only a test's own call, handPurchase, may hand it a purchase (its data and
 * signature as they are given): that purchase is then owned by its package until consumed, and a
 * purchase flow for its product returns it.
 */
package play.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingService {

	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

	// Handed-in purchases: purchase data (JSON) to its signature.
	private static final Map<String, String> purchases = new LinkedHashMap<String, String>();

	public static synchronized void handPurchase(String purchaseData, String signature) {
		purchases.put(purchaseData, signature);
	}

	/** The intent of the purchase screen for one product. */
	public static Intent getBuyIntent(Context context, String sku) {
		return new Intent(context, PurchaseActivity.class)
				.putExtra("packageName", context.getPackageName())
				.putExtra("sku", sku);
	}

	/** What the purchase screen ends with: a handed-in purchase of that product, or cancelled. */
	public static synchronized Bundle purchase(String packageName, String sku) {
		Bundle outcome = new Bundle();
		outcome.putInt(RESPONSE_CODE, RESULT_USER_CANCELED);
		for (Map.Entry<String, String> p : purchases.entrySet()) {
			if (field(p.getKey(), "packageName").equals(packageName) && field(p.getKey(), "productId").equals(sku)) {
				outcome.putInt(RESPONSE_CODE, RESULT_OK);
				outcome.putString(INAPP_PURCHASE_DATA, p.getKey());
				outcome.putString(INAPP_DATA_SIGNATURE, p.getValue());
			}
		}
		return outcome;
	}

	/** The package's owned purchases. */
	public static synchronized Bundle getPurchases(String packageName) {
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (Map.Entry<String, String> p : purchases.entrySet()) {
			if (field(p.getKey(), "packageName").equals(packageName)) {
				data.add(p.getKey());
				signatures.add(p.getValue());
			}
		}
		Bundle owned = new Bundle();
		owned.putInt(RESPONSE_CODE, RESULT_OK);
		owned.putStringArrayList(INAPP_PURCHASE_DATA_LIST, data);
		owned.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
		return owned;
	}

	public static synchronized int consumePurchase(String packageName, String purchaseToken) {
		for (String data : purchases.keySet()) {
			if (field(data, "packageName").equals(packageName) && field(data, "purchaseToken").equals(purchaseToken)) {
				purchases.remove(data);
				return RESULT_OK;
			}
		}
		return RESULT_ITEM_NOT_OWNED;
	}

	private static String field(String purchaseData, String name) {
		try {
			return new JSONObject(purchaseData).optString(name);
		} catch (JSONException e) {
			return "";
		}
	}
}
