/*
 * Parses one purchase's JSON once and keeps the raw JSON and signature beside the product id,
 * payload and token. Malformed JSON makes the constructor throw JSONException.
 */
package com.evvilio.cslib.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, read from the purchase data Google Play signs.
 */
public class Purchase {

    String mOriginalJson;
    String mSignature;
    String mSku;
    String mDeveloperPayload;
    String mToken;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // optString gives "" for a missing key, so getSku, getDeveloperPayload and getToken never
        // return null.
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String toString() {
        return "PurchaseInfo:" + mOriginalJson;
    }
}
