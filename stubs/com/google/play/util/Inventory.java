/*
 * Stand-in for Google Play billing's inventory (billing services are not rebuilt here):
 * the purchases owned and not yet consumed, by sku.
 */
package com.google.play.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

    Inventory(Iterable<Purchase> owned) {
        for (Purchase purchase : owned) {
            mPurchases.put(purchase.getSku(), purchase);
        }
    }

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }
}
