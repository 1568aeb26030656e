/*
 * Runs a one-screen Google Play purchase. onCreate copies the order details from the launching
 * intent into a PayParams, then initData builds the billing helper; once setup succeeds, it
 * queries owned products so any left unconsumed are sent to the server again. Tapping the pay
 * button repeats that inventory check and launches the purchase flow, with the order details
 * attached as a JSON developer payload. Google Play's answer goes through onActivityResult to the
 * helper, which calls the purchase listener. A completed purchase reaches syncSalesOrder, which
 * posts it to the SDK's sales-order URL and consumes it depending on the server's reply; onDestroy
 * releases the helper and the Volley queue.
 */
package com.quanedex.cod;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.appsflyer.AppsFlyerLib;
import com.quanedex.cod.utils.Common;
import com.quanedex.cod.utils.IabHelper;
import com.quanedex.cod.utils.IabResult;
import com.quanedex.cod.utils.Inventory;
import com.quanedex.cod.utils.Purchase;
import com.quanedex.sdk.QuaneDexSDK;
import com.quanedex.sdk.PayParams;
import com.quanedex.sdk.utils.BaseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity  extends Activity {

    private String TAG = "QuaneDexSDK";
    private IabHelper _mHelper;
    /**
     * Becomes true only inside the setup callback after a successful result, and is never set back
     * to false here; payListener skips its inventory re-query until then.
     */
    private boolean _isHelperStarted = false;
    /**
     * Filled once with fixed product ids after the first successful setup; payListener passes it
     * to queryInventoryAsync as the list of ids to check.
     */
    private ArrayList<String> _productList = new ArrayList<String>();

    /**
     * Assigned in initData, so every listener that uses it depends on initData having run from
     * onCreate first.
     */
    private Activity _activity;
    private PayParams _payParams;
    private ImageButton btnGooglePay;
    private Button btnClose;

    /**
     * Created in initData and stopped in onDestroy; syncSalesOrder adds its POST requests here.
     */
    private RequestQueue mQueue;

    /**
     * Passed to launchPurchaseFlow so that the helper can match Google Play's reply when
     * onActivityResult hands it the same request code.
     */
    private int PURCHASE_REQUEST_CODE = 10001;
    /**
     * Key string handed to the IabHelper constructor in initData.
     */
    private String _google_play_public_key_live = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
    /**
     *  Close the activity when the close button is clicked.
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };


    /**
     * Without a network connection this only shows a toast. Otherwise it needs a helper,
     * re-queries inventory if setup has finished, and starts a purchase for the product id taken
     * from the intent.
     */
    private View.OnClickListener payListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if(BaseUtils.isNetworkAvailable(_activity.getApplicationContext())){

                if(_mHelper == null) {
                    Log.e(TAG, "payListener:_mHelper cannot be null.");
                }else {

                    //We check whether any product not consumed yet.

                    if (_isHelperStarted) {
                        // Owned products are re-checked on every tap, so an earlier purchase that
                        // was never consumed gets synced. The query and the purchase launch below
                        // are started one after the other without waiting for each other.
                        _mHelper.flagEndAsync();
                        _mHelper.queryInventoryAsync(mGotInventoryListener, _productList);
                        Log.e(TAG, "payListener: Execute queryInventoryAsync method.");
                    }

                    // Start purchase product process

                    if (_payParams != null) {
                        // This JSON is sent as the purchase's developer payload and comes back
                        // through Purchase.getDeveloperPayload, where syncSalesOrder parses it to
                        // rebuild the order.
                        JSONObject jsonObj = new JSONObject();
                        try {

                            jsonObj.put("server_id",_payParams.get_serverId());
                            jsonObj.put("account_id", _payParams.get_accountId());
                            jsonObj.put("role_id",_payParams.get_roleId());
                            // The price is stored as a string: 4.99 becomes "4.99", and a missing
                            // price extra (default 0.0) becomes "0.0".
                            jsonObj.put("total_price",Double.toString(_payParams.get_price()));
                            jsonObj.put("game_order_id",_payParams.get_gameOrderId());
                            jsonObj.put("extension",_payParams.get_extension());

                            Log.v(TAG, "payListener: "+jsonObj.toString());

                        } catch (JSONException e) {
                            // org.json's put does not throw for a null value; it just leaves that
                            // key out. So a missing intent extra only drops its key, and the
                            // purchase still launches.
                            e.printStackTrace();
                        }

                        // Without a product id nothing is launched and the user sees no message,
                        // only a log line.
                        if (!BaseUtils.isNullOrEmpty(_payParams.get_productId())) {
                            _mHelper.flagEndAsync();
                            // Results arrive later through onActivityResult and then
                            // mPurchaseFinishedListener; the payload string travels with the
                            // purchase.
                            _mHelper.launchPurchaseFlow(_activity, _payParams.get_productId(), PURCHASE_REQUEST_CODE, mPurchaseFinishedListener, jsonObj.toString());
                        } else {
                            Log.v(TAG, "payListener: Parameter product Id cannot be null.");
                        }
                    }
                }

            } else {
                Toast.makeText(_activity,Common.getResourceId(getApplicationContext(), "error_cannot_purchase_without_internet", "string", getPackageName()), Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Query the owned products and sync any unconsumed product with the server.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            // onDestroy nulls the helper, so a query result that arrives after that is dropped
            // here.
            if (_mHelper == null){
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                Log.e(TAG, "Fail onQueryInventoryFinished: " + result.getMessage());
                return;
            }else {

                Log.d(TAG, "Success onQueryInventoryFinished.");
                // In this class a product is consumed only after the server replies, so anything
                // owned here is a purchase whose sync never completed or got an unhandled code.
                int ownedProductCount = inventory.getAllOwnedSkus().size();
                Log.d(TAG, "Count for unconsumed products: "+ Integer.toString(ownedProductCount));

                if(ownedProductCount>0){

                    Toast.makeText(_activity,Common.getResourceId(getApplicationContext(), "msg_consuming_product", "string", getPackageName()),Toast.LENGTH_LONG).show();

                    for(int count=0;count<ownedProductCount;count++){

                        String productId = inventory.getAllOwnedSkus().get(count);

                        Purchase purchase = inventory.getPurchase(productId);
                        // Passing false keeps a re-sync from sending the revenue event again; only
                        // the purchase listener passes true.
                        if (purchase != null) {

                            // instead consume the product,we retry to upload the order data to get the transaction verified.
                           syncSalesOrder(purchase,false);
                        }
                    }

                }
            }
        }
    };

    /**
     * Consume inApp product callback listener.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Only logs. A failed consume leaves the product owned, so the next inventory query will
        // sync it again.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "onConsumeFinished Purchase: " + purchase + ", IabResult: " + result);


            if(result.isSuccess()) {
                Log.d(TAG, "Consume Successful");
            } else {
                Log.d(TAG, "Consume Failure: " + result);
            }

        }
    };

    /**
     * Google Play purchase product callback listener.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            Log.d(TAG, "onIabPurchaseFinished IabResult: " + result);
            Log.d(TAG, "onIabPurchaseFinished Purchase: " + purchase);

            // A failed result or a missing purchase ends here with a log only; nothing is sent to
            // the server and nothing is consumed.
            if (result.isFailure()) {
                Log.e(TAG, "Fail onIabPurchaseFinished: " + result.getMessage());
                return;
            }else if(purchase == null){
                Log.e(TAG, "Fail onIabPurchaseFinished: " + result.getMessage());
                return;
            } else {

                // Only state 0 goes on to syncSalesOrder, with tracking on, so revenue is reported
                // once, when the purchase is first completed.
                int state = purchase.getPurchaseState();

                if(state == 0){ //Purchased
                    Log.d(TAG, "onIabPurchaseFinished-Purchase product successful.");
                    syncSalesOrder(purchase,true);
                }else if(state == 1){ //Canceled
                    Log.d(TAG, "onIabPurchaseFinished-Purchase product canceled");
                }else if(state == 2){ //Refunded
                    Log.d(TAG, "onIabPurchaseFinished-Purchase product refunded");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView below, or Android rejects
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The full-screen flag is applied only below API 16.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // Layout and view ids are looked up by name through Common.getResourceId with the app's
        // package name, so the host app must contain resources with exactly these names.
        setContentView(Common.getResourceId(getApplication().getApplicationContext(), "quanedex_activity_pay", "layout", getPackageName()));
        btnGooglePay = findViewById(Common.getResourceId(getApplicationContext(), "imgbtn_google_pay", "id", getPackageName()));
        btnClose = findViewById(Common.getResourceId(getApplicationContext(), "btnClose", "id", getPackageName()));

        btnGooglePay.setOnClickListener(payListener);
        btnClose.setOnClickListener(closeListener);

        // Each field is read from the intent extra of the matching lowercase name. A missing
        // string extra gives null and a missing price gives 0.0, and the buy count is fixed at 1.
        _payParams = new PayParams();
        _payParams.set_gameOrderId(getIntent().getStringExtra("gameorderid"));
        _payParams.set_accountId(getIntent().getStringExtra("accountid"));
        _payParams.set_serverId(getIntent().getStringExtra("serverid"));
        _payParams.set_roleId(getIntent().getStringExtra("roleid"));
        _payParams.set_roleName(getIntent().getStringExtra("rolename"));
        _payParams.set_productId(getIntent().getStringExtra("productid"));
        _payParams.set_productName(getIntent().getStringExtra("productname"));
        _payParams.set_price(getIntent().getDoubleExtra("price", 0.0));
        _payParams.set_buyNum(1);
        _payParams.set_extension(getIntent().getStringExtra("extension"));

        initData();
        Log.e("dgd-s",getIntent().getStringExtra("serverid"));
    }

    /**
     * Initialize before IAP is called.
     */
    private void initData(){

        // Set first because the toasts and the IabHelper constructor below both use it.
        _activity = this;
        // Each activity instance gets its own Volley queue; onDestroy stops it.
        mQueue = Volley.newRequestQueue(_activity.getApplicationContext());
        if(BaseUtils.isNetworkAvailable(_activity.getApplicationContext())) {

            if (_mHelper != null) {
                _mHelper.flagEndAsync();
            }

            // Without Google Play no helper is created, so a later pay tap only logs that the
            // helper is null.
            if (BaseUtils.isGooglePlayInstalled(_activity)) {

                //IAB Helper
                Log.v(TAG, "IAB helper Established...");
                // Debug logging is turned on for every build.
                _mHelper = new IabHelper(_activity, _google_play_public_key_live);
                _mHelper.enableDebugLogging(true);

                _mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {

                        Log.v(TAG, "Start onIabSetupFinished.");
                        // On failure _isHelperStarted stays false, and neither the product list
                        // nor the first inventory query is set up.
                        if (result.isFailure()) {
                            Log.e(TAG, "Fail onIabSetupFinished : " + result.getMessage());
                            return;
                        } else {
                            _isHelperStarted = true;
                        }

                        Log.v(TAG, "Query Purchased Products...");

                        // The list is filled only while empty, so it holds each id once even if
                        // setup ran again on the same instance.
                        if (_productList.isEmpty()) {

                            Log.v(TAG, "Product list is empty,Adding products.");
                            _productList.add("com.quanedex.cd.hsfzgp_01");
                            _productList.add("com.quanedex.cd.hsfzgp_02");
                            _productList.add("com.quanedex.cd.hsfzgp_03");
                            _productList.add("com.quanedex.cd.hsfzgp_04");
                            _productList.add("com.quanedex.cd.hsfzgp_05");
                            _productList.add("com.quanedex.cd.hsfzgp_06");
                            _productList.add("com.quanedex.cd.hsfzgp_07");
                            _productList.add("com.quanedex.cd.hsfzgp_08");
                            _productList.add("com.quanedex.cd.hsfzgp_09");
                            _productList.add("com.quanedex.cd.hsfzgp_100001");
                            _productList.add("com.quanedex.cd.hsfzgp_100002");
                            _productList.add("com.quanedex.cd.hsfzgp_100003");
                            _productList.add("com.quanedex.cd.hsfzgp_100004");
                            _productList.add("com.quanedex.cd.hsfzgp_100005");
                            _productList.add("com.quanedex.cd.hsfzgp_100006");
                            _productList.add("com.quanedex.cd.hsfzgp_100007");
                            _productList.add("com.quanedex.cd.hsfzgp_100008");
                            _productList.add("com.quanedex.cd.hsfzgp_100009");
                            _productList.add("com.quanedex.cd.hsfzgp_100010");
                            _productList.add("com.quanedex.cd.hsfzgp_100011");

                        } else {
                            Log.v(TAG, "Product list has value.");
                        }

                        // This first query uses the overload with false and no product list,
                        // unlike the one in payListener, which passes _productList.
                        _mHelper.queryInventoryAsync(false, mGotInventoryListener);
                    }
                });

            }else{
                Log.v(TAG, "Google Play installed not yet.");
                Toast.makeText(_activity,Common.getResourceId(getApplicationContext(), "error_no_googleplay_installed", "string", getPackageName()),Toast.LENGTH_SHORT).show();
            }

        }else {
            Toast.makeText(_activity,Common.getResourceId(getApplicationContext(), "error_cannot_purchase_without_internet", "string", getPackageName()),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handle result return from Google Play and filter it for the call back listener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, "onActivityResult 1." + requestCode + ",2. "+ resultCode + ",3. " + data);

        // The helper sees every result first. Only results it does not handle reach the
        // superclass, so Google Play's purchase result ends up in mPurchaseFinishedListener.
        if (!_mHelper.handleActivityResult(requestCode, resultCode, data)) {

            super.onActivityResult(requestCode, resultCode, data);

        } else {
            Log.d(TAG, "onActivityResult() has been processed by IABUtil.");
        }

    }

    /**
     * Rebuilds the order from the purchase and its JSON payload, posts it to the sales-order URL,
     * and consumes the purchase depending on the reply. A purchase with an empty payload is
     * skipped with no log, so it stays owned and is looked at again on every inventory query but
     * never sent.
     */
    private void syncSalesOrder(final Purchase purchase,final boolean isAnalyticsTracked)
    {

        Log.v(TAG,"Execute syncSalesOrder");
        if(purchase == null){
            Log.v(TAG,"syncSalesOrder-Parameter Purchase cannot be null.");
        }else{

            final String payload = purchase.getDeveloperPayload();

            if(!BaseUtils.isNullOrEmpty(payload)){

                // JSON building and queuing run on the UI thread. Volley performs the network call
                // on its own threads and delivers the reply back on the main thread.
                _activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try{

                            JSONObject payloadJsonObj = new JSONObject(payload);
                            // total_price is always in the payload. The other keys come from the
                            // intent's extras, and one that was missing is sent as "".
                            String amount = payloadJsonObj.getString("total_price");

                            //The timestamp should unique for every order request and it should be sent to server via json object,and then server will return it back to client.
                            //If timestamp sent back were identical to what client have sent to the server before,then we're sure it's a right order.
                            final long requestTimestamp = System.currentTimeMillis();
                            JSONObject syncSalesOrderJsonObj = new JSONObject();

                            syncSalesOrderJsonObj.put("timestamp",requestTimestamp);
                            syncSalesOrderJsonObj.put("client_os", QuaneDexSDK.getInstance().getBaseRequestObject().get_clientOS());
                            syncSalesOrderJsonObj.put("language", QuaneDexSDK.getInstance().getBaseRequestObject().get_language());
                            syncSalesOrderJsonObj.put("game_channel", QuaneDexSDK.getInstance().getBaseRequestObject().get_gameChannel());
                            syncSalesOrderJsonObj.put("ip", QuaneDexSDK.getInstance().getBaseRequestObject().get_ipAddress());

                            JSONObject dataObj = new JSONObject();
                            dataObj.put("game_id", QuaneDexSDK.getInstance().getGameId());
                            dataObj.put("server_id", payloadJsonObj.optString("server_id"));
                            dataObj.put("account_id", payloadJsonObj.optString("account_id"));
                            dataObj.put("role_id", payloadJsonObj.optString("role_id"));
                            // Product id, Google order id, signature and original JSON come from
                            // the purchase itself, not from the payload.
                            dataObj.put("product_id", purchase.getSku());
                            dataObj.put("order_id", purchase.getOrderId());
                            dataObj.put("game_order_id", payloadJsonObj.optString("game_order_id"));
                            dataObj.put("purchase_time", BaseUtils.getTime(purchase.getPurchaseTime()));
                            dataObj.put("payment_type", 1);
                            dataObj.put("total_price", amount);
                            dataObj.put("signature", purchase.getSignature());
                            // Holds the raw purchase state, which is 0 on the path that starts in
                            // mPurchaseFinishedListener.
                            dataObj.put("payment_status", purchase.getPurchaseState());
                            dataObj.put("original_json", purchase.getOriginalJson());
                            dataObj.put("extension", payloadJsonObj.optString("extension"));

                            syncSalesOrderJsonObj.put("data", dataObj);

                            Log.v(TAG, syncSalesOrderJsonObj.toString());

                            //Track the payment revenue to AF before the order is sent to the server.

                            if(isAnalyticsTracked){
                                // af_revenue is the payload's total_price string, for example
                                // "4.99", and the currency is always sent as USD.
                                Map<String, Object> eventValue = new HashMap<String, Object>();
                                eventValue.put("af_revenue", amount);
                                eventValue.put("af_currency","USD");
                                AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_purchase", eventValue);
                            }

                            // Send the purchase order to the sales order sync server.

                            JsonObjectRequest jsonRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, QuaneDexSDK.getInstance().getSyncSalesOrderURL(), syncSalesOrderJsonObj,new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        JSONObject state = response.getJSONObject("state");

                                        // A reply whose timestamp differs from this request's is
                                        // logged and nothing is consumed. For example, request
                                        // 5000 and reply 4000 are ignored even if the code is
                                        // 1001.
                                        long responseTimestamp = response.getLong("timestamp");
                                        int code = state.getInt("code");
                                        String msg = state.getString("msg");

                                        // If code equal 1001 it comes that our essential order is finalized from server.
                                        if (responseTimestamp ==requestTimestamp && code == 1001){

                                            Log.i(TAG, msg);

                                            // Consuming removes the product from later inventory
                                            // results, so mGotInventoryListener will not sync it
                                            // again.
                                            if(_mHelper!=null){
                                                _mHelper.flagEndAsync();
                                                _mHelper.consumeAsync(purchase,mConsumeFinishedListener);
                                                Log.v(TAG,"syncSalesOrder-Consume product successfully.");
                                            }

                                        } else if (responseTimestamp != requestTimestamp){ // if response timestamp not equal request timestamp,we may sometime get unexpect result.
                                            Log.e(TAG,"syncSalesOrder-Order request timestamp mismatch.");
                                        }else if(code == 1002 || code == 1003){
                                            // The order might process failure or return no message.
                                            Log.e(TAG, "syncSalesOrder-Fail: " + msg);
                                            // Codes 1002 and 1003 also consume the purchase, so it
                                            // is not synced again. Any other code with a matching
                                            // timestamp leaves it owned, and it is sent again on
                                            // the next inventory query.
                                            if(_mHelper!=null){
                                                _mHelper.flagEndAsync();
                                                _mHelper.consumeAsync(purchase,mConsumeFinishedListener);
                                            }
                                        }

                                    } catch (JSONException e1) {
                                        // A reply without state, timestamp, code or msg ends up
                                        // here, and the purchase is not consumed.
                                        e1.printStackTrace();
                                    }

                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Network and HTTP errors are only printed; the purchase stays
                                    // owned and is re-synced on a later inventory query.
                                    error.printStackTrace();
                                }
                            });

                            jsonRequest.setShouldCache(false);
                            // With a maximum retry count below zero, Volley makes no retry, so a
                            // single failure goes straight to onErrorResponse.
                            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
                            mQueue.add(jsonRequest);

                        }catch(JSONException excep){excep.printStackTrace();}

                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

        if (_mHelper != null){
            _mHelper.dispose();
            // Nulling the helper makes the inventory listener and the server reply handler skip
            // their helper calls once it has been disposed.
            _mHelper = null;
        }
        // Stopping the queue halts its dispatchers, so sync requests still pending are not sent or
        // delivered after this.
        mQueue.stop();
    }

}
