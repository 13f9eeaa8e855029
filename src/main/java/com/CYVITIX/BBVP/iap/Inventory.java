/*
 * Maps each sku to its purchase. IabHelper fills it during an inventory query, and a later
 * purchase with the same sku replaces the earlier one.
 */
package com.CYVITIX.BBVP.iap;

import java.util.HashMap;
import java.util.Map;

/** The purchases the player owns, by sku. */
public class Inventory {
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
