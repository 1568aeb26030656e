/*
 * Stand-in for the Google Play in-app billing helper (IabHelper of the Play billing samples).
 * No store screen is started and no payment is taken. Answers are posted on the main looper,
 * like the real asynchronous calls, and are dropped once the helper is disposed.
 *
 * It answers unpaid: setup succeeds, the inventory owns nothing, and launchPurchaseFlow ends in a
 * failure IabResult with a null Purchase.
 *
 * Test switch: IabHelper.setPurchasesGoThrough(true), called only by a test, makes purchases go
 * through. A purchase then gets a new order id, the current time, state 0 (purchased), the
 * developer payload passed in and an empty signature (the stand-in store has no signing key). It is
 * owned - kept in a static store standing for the Play account, one purchase per product id, so
 * buying an owned product fails with response 7 - and the inventory lists it until consumeAsync
 * removes it. setPurchasesGoThrough(false) leaves owned purchases alone; a test empties the store
 * by consuming what the inventory lists.
 */
package com.quanedex.cod.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private static final String TAG = "IabHelper";

    private static boolean purchasesGoThrough = false;
    private static Map<String, Purchase> ownedPurchases = new LinkedHashMap<String, Purchase>();

    private Context mContext;
    private boolean mDebugLog = false;
    private boolean mDisposed = false;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** The test's switch: true makes purchases go through. Never called by main code. */
    public static void setPurchasesGoThrough(boolean goThrough) {
        purchasesGoThrough = goThrough;
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener, List<String> moreSkus) {
        queryInventory(listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
        queryInventory(listener);
    }

    private void queryInventory(final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory(ownedPurchases);
        logDebug("Owned products: " + inventory.getAllOwnedSkus());
        post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(
                        new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        final IabResult result;
        Purchase purchase = null;
        if (!purchasesGoThrough) {
            result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Purchase not made: no payment was taken.");
        } else if (ownedPurchases.containsKey(sku)) {
            result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned: " + sku);
        } else {
            try {
                JSONObject json = new JSONObject();
                json.put("orderId", "GPA." + UUID.randomUUID());
                json.put("packageName", mContext.getPackageName());
                json.put("productId", sku);
                json.put("purchaseTime", System.currentTimeMillis());
                json.put("purchaseState", 0);
                json.put("developerPayload", extraData);
                purchase = new Purchase(json.toString(), "");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            ownedPurchases.put(sku, purchase);
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
        }
        logDebug("Purchase of " + sku + ": " + result);
        final Purchase answer = purchase;
        post(new Runnable() {
            public void run() {
                listener.onIabPurchaseFinished(result, answer);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IabResult result;
        Purchase owned = ownedPurchases.get(purchase.getSku());
        if (owned != null && owned.getOrderId().equals(purchase.getOrderId())) {
            ownedPurchases.remove(purchase.getSku());
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
        } else {
            result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
        }
        logDebug("Consume: " + result);
        post(new Runnable() {
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /** The stand-in starts no store screen, so no activity result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** The stand-in keeps no in-progress flag: each call is answered on its own. */
    public void flagEndAsync() {
    }

    public void dispose() {
        logDebug("Disposing.");
        mDisposed = true;
    }

    private void post(final Runnable answer) {
        mHandler.post(new Runnable() {
            public void run() {
                if (!mDisposed) {
                    answer.run();
                }
            }
        });
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }
}
