/*
 * One helper serves three flows. launchPurchaseFlow records a request code and listener and opens
 * the buy screen; the caller must then pass the activity result to handleActivityResult, which
 * parses and verifies the purchase and calls the listener once. queryInventoryAsync and
 * consumeAsync call the billing service on a worker thread and post their listener back to the
 * main thread, and they skip it once dispose has run. The static list of unconsumed purchases is
 * shared by every instance.
 */
package com.evvilio.cslib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import play.billing.BillingService;

/**
 * Google Play in-app billing: set-up, purchase flow, owned-items query and consumption. Each
 * purchase's signature (SHA1withRSA over its data) must verify against the app's public key (base64
 * X.509), or the purchase is refused. Also keeps the purchases not yet consumed for IabUtils.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Negative codes are set by this helper for failures it detects itself.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    static final String TAG = "IabHelper";

    // The products whose owned purchases the inventory query picks up.
    public static String[] pidList;

    // Purchases not yet consumed, each known by its token.
    private static final List<Purchase> purchases = new ArrayList<Purchase>();

    /**
     * Any entry with the same token is removed first, so each token appears at most once and the
     * newest Purchase object wins. Adding two purchases with token "t" leaves only the second.
     */
    public static void AddPurchase(Purchase p) {
        DeletePurchase(p.getToken());
        purchases.add(p);
    }

    /**
     * A token that is not in the list is ignored.
     */
    public static void DeletePurchase(String token) {
        Purchase p = GetPurchase(token);
        if (p != null) {
            purchases.remove(p);
        }
    }

    /**
     * A linear search by token; it returns null when no stored purchase has that token.
     */
    public static Purchase GetPurchase(String token) {
        for (Purchase p : purchases) {
            if (p.getToken().equals(token)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Indexes follow insertion order, but re-adding a token moves it to the end. An index outside
     * 0 to count-1 throws IndexOutOfBoundsException.
     */
    public static Purchase getPurchase(int index) {
        return purchases.get(index);
    }

    public static int getPurchasenCount() {
        return purchases.size();
    }

    public static void ClearPurchase() {
        purchases.clear();
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Used only for the package name passed to the billing service.
     */
    Context mContext;
    String mSignatureBase64;
    /**
     * Set by dispose; the posted async callbacks check it on the main thread and are dropped once
     * it is true.
     */
    boolean mDisposed = false;
    /**
     * Bound to the main looper, so listeners posted from worker threads run on the UI thread
     * whichever thread started the call.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    // The purchase flow under way.
    int mRequestCode;
    /**
     * Only one flow runs at a time. A second launch replaces the code and listener, so the first
     * flow's result is ignored unless it uses the same request code.
     */
    OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * The listener is called before startSetup returns, always with success.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        // The billing service is in-process, so it is there at once.
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void dispose() {
        mDisposed = true;
        // Clearing the pending purchase listener makes any later activity result return false from
        // handleActivityResult.
        mPurchaseListener = null;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        Log.d(TAG, "Launching purchase flow for " + sku + ", payload " + extraData);
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        // The code and listener are recorded before the activity starts, so the result can be
        // matched when it comes back.
        act.startActivityForResult(BillingService.getBuyIntent(act, sku), requestCode);
    }

    /** Ends the purchase flow with the purchase screen's result; false for other requests. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or for a flow that has already finished or been
        // disposed, are left for the caller.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so a repeated result for the same code is not reported
        // twice.
        mPurchaseListener = null;
        // Missing data counts as a bad response, and a missing response extra counts as success.
        int response = data == null ? IABHELPER_BAD_RESPONSE
                : data.getIntExtra(BillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        // For example RESULT_CANCELED reports USER_CANCELLED whatever the response, while
        // RESULT_OK with response 7 reports 7; in both cases the purchase passed is null.
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(resultCode == Activity.RESULT_CANCELED
                    ? IABHELPER_USER_CANCELLED : response, "Purchase not completed"), null);
            return true;
        }
        String purchaseData = data.getStringExtra(BillingService.INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(BillingService.INAPP_DATA_SIGNATURE);
        try {
            Purchase purchase = new Purchase(purchaseData, signature);
            // A parsed purchase whose signature fails is still handed to the listener, with the
            // verification-failed code, so the caller can see its sku.
            if (!verifyPurchase(purchaseData, signature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
        }
        return true;
    }

    /** Queries the owned items on a background thread; the listener is called on the main thread. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        new Thread(new Runnable() {
            public void run() {
                final Inventory inv = new Inventory();
                final IabResult result = queryPurchases(inv);
                mHandler.post(new Runnable() {
                    public void run() {
                        if (!mDisposed) {
                            listener.onQueryInventoryFinished(result, inv);
                        }
                    }
                });
            }
        }).start();
    }

    IabResult queryPurchases(Inventory inv) {
        Bundle owned = BillingService.getPurchases(mContext.getPackageName());
        int response = owned.getInt(BillingService.RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return new IabResult(response, "Error refreshing inventory (querying owned items).");
        }
        List<String> data = owned.getStringArrayList(BillingService.INAPP_PURCHASE_DATA_LIST);
        List<String> signatures = owned.getStringArrayList(BillingService.INAPP_DATA_SIGNATURE_LIST);
        // The data list and the signature list are paired by index.
        for (int i = 0; i < data.size(); i++) {
            // Purchases that fail verification are skipped, and the query can still succeed.
            if (!verifyPurchase(data.get(i), signatures.get(i))) {
                Log.w(TAG, "Purchase signature verification FAILED. Not adding item: " + data.get(i));
                continue;
            }
            try {
                inv.addPurchase(new Purchase(data.get(i), signatures.get(i)));
            } catch (JSONException e) {
                // One entry that cannot be parsed ends the query with a bad response, and inv
                // keeps only the entries before it.
                return new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /** Consumes the purchase on a background thread; the listener is called on the main thread. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            public void run() {
                // The service's response code becomes the result unchanged, so only response 0
                // counts as success.
                int response = BillingService.consumePurchase(mContext.getPackageName(), purchase.getToken());
                final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Successful consume of sku " + purchase.getSku()
                        : "Error consuming sku " + purchase.getSku());
                mHandler.post(new Runnable() {
                    public void run() {
                        if (!mDisposed) {
                            listener.onConsumeFinished(purchase, result);
                        }
                    }
                });
            }
        }).start();
    }

    // True when the signature is the app key's SHA1withRSA signature of the data.
    boolean verifyPurchase(String signedData, String signature) {
        // Any empty input, including an empty key, fails without trying to verify.
        if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            // The key is decoded from base64 and parsed again on every call.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Purchase verification failed: " + e);
            return false;
        }
    }
}
