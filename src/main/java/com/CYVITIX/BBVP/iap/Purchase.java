/*
 * Keeps one purchase's item type, raw JSON, sku and token; the constructor throws JSONException
 * when the text is not a JSON object.
 */
package com.CYVITIX.BBVP.iap;

import org.json.JSONException;
import org.json.JSONObject;

/** One purchase, read from the service's purchase data JSON. */
public class Purchase {
	private final String mItemType;
	private final String mOriginalJson;
	private final String mSku;
	private final String mToken;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.optString("productId");
		// Uses "token", then "purchaseToken", then the empty string, so a purchase without a token
		// gives "" rather than null.
		mToken = o.optString("token", o.optString("purchaseToken"));
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
	}
}
