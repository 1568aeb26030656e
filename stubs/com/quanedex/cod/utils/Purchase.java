// Stand-in for the Google Play in-app billing helper: a purchase, read from the purchase's JSON text.
package com.quanedex.cod.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private String orderId;
    private String sku;
    private long purchaseTime;
    private int purchaseState;
    private String developerPayload;
    private String originalJson;
    private String signature;

    /**
     * Only the JSON fields below are read; the billing sample's Purchase also keeps the package
     * name and purchase token, which this stub drops.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
        this.signature = signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + originalJson;
    }
}
