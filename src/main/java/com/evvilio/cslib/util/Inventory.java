package com.evvilio.cslib.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, by product id.
 */
public class Inventory {

    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
