/*
 * Connects a game SDK proxy to in-app billing and reports purchases back through the proxy's
 * payRsp. initIab must run first: it clears the purchase store held as static state in IabHelper,
 * keeps the proxy and creates a helper only when the device has a Google account. initPid then
 * loads owned products into that store. doPay launches a purchase flow and adds successful
 * purchases to the store. consumePurchase removes a purchase and checkPurchase reports the next
 * one. Every reply uses code 0 with "token|payload|sku", or code 2 with an empty string when there
 * is no helper, no purchase or no success.
 */
package com.evvilio.cslib.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import com.evvilio.cslib.BaseSDKProxy;
import com.evvilio.cslib.PolarClient;

public class IabUtils {
    // Whether a Google account is present on the device.
	boolean bGoogle;
    // The helper object
    IabHelper mHelper;
    BaseSDKProxy m_proxy;
    protected static final String LOG_TAG = "IabUtils";
    static final int RC_REQUEST = 10002; // request code for the purchase flow

    // Listener that's called when we finish querying the items and
    // subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                Inventory inventory) {
            Log.d(LOG_TAG, "Query inventory finished.");
            // The helper may have been disposed by onDestroy before this asynchronous reply
            // arrived.
            if (mHelper == null) {
                return;
            }
            if (result.isFailure()) {
                Log.d(LOG_TAG, "Failed to query inventory: " + result);
                return;
            }

            // Only products listed in pidList by initPid are copied from the inventory into the
            // static store.
            for (int i = 0; i < IabHelper.pidList.length; i++) {
                Purchase purchase = inventory.getPurchase(IabHelper.pidList[i]);
                if (purchase != null) {
                    IabHelper.AddPurchase(purchase);
                }
            }

            Log.d(LOG_TAG, "Query inventory was successful.");
        }
    };

    // Callback for when a consumption is finished
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(LOG_TAG, "Consumption finished. Purchase: " + purchase
                    + ", result: " + result);

            // After a successful consume, checkPurchase reports whatever stored purchase now comes
            // first, or code 2 if none remains.
            if (result.isSuccess()) {
                // consumed: drop it from the stored purchases and report the next one
                IabHelper.DeletePurchase(purchase.getToken());
                checkPurchase();
                Log.d(LOG_TAG,
                        "Consumption successful. Provisioning.");
            } else {
                Log.d(LOG_TAG,
                        "Error while consuming:" + result);
            }
            Log.d(LOG_TAG, "End consumption flow.");
        }
    };

    // Consumes the stored purchase with the given token.
    public void consumePurchase(String token) {
        // A token that is not in the store is ignored, so no consume and no reply follow.
        Purchase p = IabHelper.GetPurchase(token);
        if (p != null) {
            mHelper.consumeAsync(p, mConsumeFinishedListener);
        }
    }

    /**
     * Reports only the first stored purchase. For example, token "t1", payload "order42" and sku
     * "gem" give payRsp(0, "t1|order42|gem").
     */
    public void checkPurchase() {
        if (mHelper == null) {
            m_proxy.payRsp(2, "");
        } else {
            int pnum = IabHelper.getPurchasenCount();
            if (pnum > 0) {
                Purchase p = IabHelper.getPurchase(0);
                if (p != null) {
                    String resStr = p.getToken() + "|" + p.getDeveloperPayload()
                            + "|" + p.getSku();
                    m_proxy.payRsp(0, resStr);
                }
            } else {
                m_proxy.payRsp(2, "");
            }
        }
    }

    public void initIab(BaseSDKProxy proxy, String base64EncodedPublicKey) {
        // Emptying the static store first stops purchases from an earlier initialisation from
        // being reported again.
        IabHelper.ClearPurchase();
        m_proxy = proxy;
        Account[] list = AccountManager.get(m_proxy.getActivity().getApplicationContext()).getAccountsByType("com.google"); 
        Log.d(LOG_TAG, "SDKProxy accounts:" + String.valueOf(list.length));
        // Billing is set up only if at least one account of type "com.google" exists.
        bGoogle = (list.length > 0);
        if(!bGoogle) {
        	mHelper = null;
        	return;
        }
        mHelper = new IabHelper(m_proxy.getActivity(), base64EncodedPublicKey);
        // Any exception thrown while setup starts is logged and swallowed, so initIab itself never
        // throws from here.
        try {
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(LOG_TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    Log.d(LOG_TAG, "Problem setting up in-app billing: "
                            + result);
                    return;
                }
                if (mHelper == null)
                    return;
            }
        });
        }catch(Exception ex) {
            Log.d(LOG_TAG, "Problem setting up in-app billing");
        }
    }

    /**
     * Returns false when there is no helper, otherwise whatever the helper returns for this
     * activity result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode,
            Intent data) {
        return (mHelper == null) ? false : mHelper.handleActivityResult(
                requestCode, resultCode, data);
    }

    public void initPid(String pids) {
        if (mHelper != null) {
            // Splits on a literal '|': "a|b|c" gives three ids, and "a|b|" gives two, because
            // String.split drops trailing empty strings.
            IabHelper.pidList = pids.split("\\|");
            Log.d(LOG_TAG, "partyName: " + pids + ", pidList: "
                    + IabHelper.pidList.length);
            mHelper.queryInventoryAsync(mGotInventoryListener);
        }
    }

    public void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(m_proxy.getActivity());
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(LOG_TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    private void complain(String message) {
        Log.e(LOG_TAG, "**** TrivialDrive Error: " + message);
    }

    public void onDestroy() {
        if (mHelper != null)
            mHelper.dispose();
        mHelper = null;
    }

    public void doPay(String gameOrderId, String goodName) {
    	// Without a Google account the alert is shown in Korean when the product code is "kor" and
    	// in English otherwise, and code 2 is reported straight away.
    	if(bGoogle == false) {
    		String productCode = PolarClient.getProduceCode();
    		if(productCode.equals("kor")) {
    			alert("Google Play로그인이 필요합니다.");
    		}else{
    			alert("Please Login Google play.");
    		}
    		m_proxy.payRsp(2, "");
    		return;
    	}
        IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result,
                    Purchase purchase) {
                if (result.isSuccess()) {
                    String resStr = purchase.getToken() + "|"
                            + purchase.getDeveloperPayload()
                            + "|" + purchase.getSku();
                    Log.d(LOG_TAG, resStr);
                    IabHelper.AddPurchase(purchase);
                    m_proxy.payRsp(0, resStr);
                } else {
                    m_proxy.payRsp(2, "");
                }
            }
        };

        // The game's order id travels as the developer payload and comes back as the middle field
        // of the reply string.
        String payload = gameOrderId;
        mHelper.launchPurchaseFlow(m_proxy.getActivity(), goodName, RC_REQUEST,
                mPurchaseFinishedListener, payload);
    }
}
