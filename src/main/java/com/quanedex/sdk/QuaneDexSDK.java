/*
 * Holds one shared client for a game back end. It checks start-up settings, picks DEV, TEST or
 * LIVE endpoints, and sends JSON requests for account registration, password login and Facebook
 * login, plus Facebook like, share and invite reports. initSDK must run before any Volley request
 * method, because it creates the request queue those methods add to and stores the environment and
 * game id they read. Each request wraps its fields in a body with a millisecond timestamp and a
 * data object, posts it, requires the reply to echo the same timestamp, and maps the reply's state
 * code to a result for the caller's listener. The methods share mutable instance state: _sdkState,
 * which each step overwrites; _currentUserId, which successful logins set; and the last activity
 * passed in.
 */
package com.quanedex.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quanedex.sdk.constant.SDKConfig;
import com.quanedex.sdk.utils.BaseUtils;
import com.quanedex.sdk.utils.HttpUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuaneDexSDK {

    /**
     * Picks the endpoint family in the URL getters. Any value other than DEV or TEST resolves to
     * the LIVE hosts, and so does a null mode before initSDK has run.
     */
    public enum EnvMode {DEV, TEST, LIVE}

    /**
     * getInstance creates this lazily and exitSDK sets it back to null. After that, the next
     * getInstance builds a fresh object with no queue and default state.
     */
    private static QuaneDexSDK instance;
    private String TAG = "QuaneDexSDK";

    private boolean _debugMode = true;


    //Application Info
    private int _gameId = 0;

    //SDK Info
    private int _sdkState = 9003;

    private String localVersionNo = "";
    private int localVersionCode = 0;


    /**
     * Account id from the last successful login or registration. initSDK clears it, and so do
     * failed password logins and failed registrations. facebookLogin failures and logout leave it
     * as it was.
     */
    private String _currentUserId = "";
    /**
     * Read from the default locale once, when the instance is built, and copied into the base
     * request object by the constructor. A later locale change does not reach request bodies.
     */
    private String _languageType = Locale.getDefault().getLanguage();


    /**
     * Stays null until initSDK passes all its argument checks. The URL getters treat null as LIVE.
     */
    private EnvMode _envMode;

    /**
     * initSDK creates this once and keeps it across later initSDK calls. The Volley request
     * methods add to it, so they need initSDK to have run first.
     */
    private RequestQueue mQueue;
    /**
     * The constructor binds this to the main looper, so runOnMainThread normally posts through it
     * rather than through the activity.
     */
    private Handler _mainThreadHandler;
    private GameParams _gameInfo;
    /**
     * Points at the QUANEDEX_FB_INFO preferences once the first successful Facebook init reply
     * arrives; it is null before that.
     */
    protected SharedPreferences sharedData;
    /**
     * Last activity passed to initSDK, register, login or facebookLogin. logout sets it to null.
     */
    private Activity _context;

    /**
     * Only RetrieveProductAsyncTask fills this, appending each product object as a JSON string.
     * The getter hands out this same list.
     */
    private ArrayList<String> _productCodeList = new ArrayList<String>();
    /**
     * Handler.post queues the runnable even when the caller is already on the main thread, so it
     * runs after the current message finishes. If both the handler and the activity are null, the
     * runnable is dropped.
     */
    public void runOnMainThread(Runnable runnable) {
        if (_mainThreadHandler != null) {
            _mainThreadHandler.post(runnable);
        } else if (_context != null) {
            _context.runOnUiThread(runnable);
        }
    }


    /**
     * Codes written in this class: 9003 on a failed or missing init, 9004 after init succeeds,
     * 9002 on no network or empty credentials, and 1001 to 1003 after the last login or
     * registration reply.
     */
    private void setSDKState(int sdkStateCode) {
        this._sdkState = sdkStateCode;
    }

    /**
     * Holds the shared header values that register, login and facebookLogin copy into their
     * request bodies. getExternalIpAddress can replace its ip field.
     */
    private BaseRequestObject _baseRequestObject;

    /**
     * Private, so getInstance is the only way to get an object. The values set here stay fixed for
     * the life of the instance, except ip.
     */
    private QuaneDexSDK() {
        _mainThreadHandler = new Handler(Looper.getMainLooper());
        _baseRequestObject = new BaseRequestObject();
        _baseRequestObject.set_clientOS(2);
        _baseRequestObject.set_language(_languageType);
        _baseRequestObject.set_gameChannel(2);
        _baseRequestObject.set_ipAddress("");

    }

    /**
     * Double-checked creation. The outer test skips the lock once an instance exists. The inner
     * test stops two threads that both passed the outer test from building two objects.
     */
    public static QuaneDexSDK getInstance() {
        if (instance == null) {
            synchronized (QuaneDexSDK.class) {
                if (instance == null) {
                    instance = new QuaneDexSDK();
                }
            }
        }
        return instance;
    }

    public int getGameId() {return _gameId;}
    public String getUserId() {return _currentUserId;}
    /**
     * Same three-way choice as the other URL getters: DEV and TEST pick their own hosts, and
     * anything else, including a null mode, picks the live host.
     */
    public String getLoginURL() {
        if (_envMode == EnvMode.DEV) {
           return "https://devwebapi.vendor.example/webapi/authentication";
        }else if (_envMode == EnvMode.TEST){
            return "https://testwebapi.vendor.example/webapi/authentication";
        }else{
            return "https://webapi.vendor.example/webapi/authentication";
        }
    }public String getFacebookLoginURL() {
        if (_envMode == EnvMode.DEV) {
            return "https://devwebapi.vendor.example/webapi/FacebookLogin";
        }else if (_envMode == EnvMode.TEST){
            return "https://testwebapi.vendor.example/webapi/FacebookLogin";
        }else{
            return "https://webapi.vendor.example/webapi/FacebookLogin";
        }
    }
    public String getRegURL() {
        if (_envMode == EnvMode.DEV) {
            return "https://devwebapi.vendor.example/webapi/registration";
        }else if (_envMode == EnvMode.TEST){
            return "https://testwebapi.vendor.example/webapi/registration";
        }else{
            return "https://webapi.vendor.example/webapi/registration";
        }
    }

    public String getProductURL() {
        if (_envMode == EnvMode.DEV) {
            return "https://devwebapi.vendor.example/webapi/GetProductList";
        }else if (_envMode == EnvMode.TEST){
            return "https://testwebapi.vendor.example/webapi/GetProductList";
        }else{
            return "https://webapi.vendor.example/webapi/GetProductList";
        }
    }

    public String  getFacebookInitURL() {
        if (_envMode == EnvMode.DEV) {
            return "https://devwebapi.vendor.example/webapi/FacebookActivity/Init";
        }else if (_envMode == EnvMode.TEST){
            return "https://testwebapi.vendor.example/webapi/FacebookActivity/Init";
        }else{
            return "https://webapi.vendor.example/webapi/FacebookActivity/Init";
        }
    }
    public String  getFacebookLikeURL() {
        if (_envMode == EnvMode.DEV) {
            return "https://devwebapi.vendor.example/webapi/FacebookActivity/Like";
        }else if (_envMode == EnvMode.TEST){
            return "https://testwebapi.vendor.example/webapi/FacebookActivity/Like";
        }else{
            return "https://webapi.vendor.example/webapi/FacebookActivity/Like";
        }
    }

    public String  getFacebookShareURL() {
        if (_envMode == EnvMode.DEV) {
            return "https://devwebapi.vendor.example/webapi/FacebookActivity/Share";
        }else if (_envMode == EnvMode.TEST){
            return "https://testwebapi.vendor.example/webapi/FacebookActivity/Share";
        }else{
            return "https://webapi.vendor.example/webapi/FacebookActivity/Share";
        }
    }

    public String  getFacebookInviteURL() {
        if (_envMode == EnvMode.DEV) {
            return "https://devwebapi.vendor.example/webapi/FacebookActivity/Invite";
        }else if (_envMode == EnvMode.TEST){
            return "https://testwebapi.vendor.example/webapi/FacebookActivity/Invite";
        }else{
            return "https://webapi.vendor.example/webapi/FacebookActivity/Invite";
        }
    }

    /**
     * Unlike the other getters, this reads its three hosts from SDKConfig constants rather than
     * from literals.
     */
    public String getFacebookImageURL() {
        if (_envMode == EnvMode.DEV) {
            return SDKConfig.URL_DEV_FB_IMAGE;
        }else if (_envMode == EnvMode.TEST){
            return SDKConfig.URL_TEST_FB_IMAGE;
        }else{
            return SDKConfig.URL_LIVE_FB_IMAGE;
        }
    }
    /**
     * Returns the shared object itself, so a caller's changes reach every request body built
     * afterwards.
     */
    public BaseRequestObject getBaseRequestObject() {return _baseRequestObject;}

    public String getSyncSalesOrderURL() {
        if (_envMode == EnvMode.DEV) {
            return "https://devwebapi.vendor.example/webapi/SyncSalesOrder";
        }else if (_envMode == EnvMode.TEST){
            return "https://testwebapi.vendor.example/webapi/SyncSalesOrder";
        }else{
            return "https://webapi.vendor.example/webapi/SyncSalesOrder";
        }
    }

    /**
     * Returns the live list, whose contents grow each time RetrieveProductAsyncTask runs.
     */
    public ArrayList<String> get_productCodeList() {
        return _productCodeList;
    }

    /**
     * True only while _sdkState equals 9004. register, login and facebookLogin overwrite the state
     * with 1001 to 1003 or 9002, so this reports false after any of them has answered, even though
     * the queue is still in place.
     */
    public boolean isInitSDK() {
        if ( getSDKState() == 9004)
        {
            return true;
        }
        else
        {
            return false;
        }

    }



    /**
     * The checks run in order, and the first failure sets 9003 and returns before any field
     * changes. A failed call therefore leaves the previous queue, context, game info and mode in
     * place. For example, a valid CP id with a game id of 0 stops at the third check.
     */
    public void initSDK(final Activity context, boolean debugMode, EnvMode envMode, final GameParams gameInfo) {
        if (context == null) {
            setSDKState(9003);
            Log.e(TAG, "初始化失败：初始化上下文context不能为空");
            return;
        }
        // gameInfo is dereferenced here without a null test, so the caller must pass a non-null
        // object.
        if (gameInfo.getCpId() == 0) {
            setSDKState(9003);
            Log.e(TAG, "初始化失败：CP ID为空");
            return;
        }
        if (gameInfo.getGameId() == 0) {
            setSDKState(9003);
            Log.e(TAG, "初始化失败: GAME ID为空");
            return;
        }

        // The mode is checked after the ids. A call with both a zero game id and a null mode logs
        // only the game id error.
        if (envMode == null){
            setSDKState(9003);
            Log.e(TAG, "初始化失败：envMode为空");
            return;
        }

        // Each accepted init forgets the signed-in account id, so getUserId returns an empty
        // string until the next successful login.
        if (!BaseUtils.isNullOrEmpty(_currentUserId)) {
            _currentUserId = "";
        }
        //---------------
        // Workflow
        //---------------

        // One queue serves every later initSDK call, so repeated calls start no new dispatchers.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        // These fields are stored before the network check, so an init made while offline still
        // sets the mode, game info and game id that later calls use.
        this._context = context;

        this._gameInfo = gameInfo;
        this._gameId = gameInfo.getGameId();
        this._debugMode = debugMode;
        this._envMode = envMode;

        // Check the network
        if (BaseUtils.isNetworkAvailable(context.getApplicationContext())) {
            initFacebookActivity(context);
            setSDKState(9004);
            Log.i(TAG, "初始化成功");
        } else {
            // Offline start-up gets 9002 rather than 9003. isInitSDK is then false, but the stored
            // settings remain, and a later initSDK call can retry.
            setSDKState(9002);
            Log.e(TAG, "初始化失败: 无网络");
        }
    }

    /**
     * Requests this game's Facebook activity settings and saves them to the QUANEDEX_FB_INFO
     * preferences. Errors are only logged.
     */
    public void initFacebookActivity(final Context context) {
        // Kept final so the listener can compare it with the timestamp the server echoes back.
        final long requestTimestamp = System.currentTimeMillis();
        JSONObject request = new JSONObject();

        try {
            request.put("timestamp", requestTimestamp);

            JSONObject data = new JSONObject();
            data.put("game_id", getGameId());

            request.put("data", data);

            // This body carries only timestamp and data. It omits the client_os, language,
            // game_channel and ip fields that the login requests add.
            JsonObjectRequest vRequest = new JsonObjectRequest(Request.Method.POST, QuaneDexSDK.getInstance().getFacebookInitURL(), request,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                long responseTimestamp = response.getLong("timestamp");
                                // A mismatch is only logged here. Unlike the login methods, the
                                // reply is still processed and can still write the preferences.
                                if (requestTimestamp != responseTimestamp) {
                                    Log.v(TAG,"Facebook Init时间戳错误");
                                }
                                JSONObject results = response.getJSONObject("state");
                                int code = results.getInt("code");
                                String msg = results.getString("msg");

                                // Any code other than 1001 writes nothing and logs the server
                                // message. Values from an earlier successful init stay stored.
                                if (code == 1001)
                                {
                                    JSONObject data = response.getJSONObject("data");

                                    Boolean like_activity = data.getBoolean("like_activity");
                                    Boolean share_activity = data.getBoolean("share_activity");
                                    Boolean invite_activity = data.getBoolean("invite_activity");
                                    String fb_pageid = data.getString("fb_pageid");
                                    String like_imageName = data.getString("like_imageName");
                                    String share_imageName = data.getString("share_imageName");
                                    String invite_imageName = data.getString("invite_imageName");
                                    String activity_desc = data.getString("activity_desc");
                                    String shared_url = data.getString("shared_url");
                                    String shared_image = data.getString("shared_image");
                                    String shared_content = data.getString("shared_content");
                                    String applinkurl = data.getString("applinkurl");

                                    // All fields are read from the response before the editor is
                                    // opened. A missing key therefore throws before any write, and
                                    // a partial set of values is never stored.
                                    sharedData = context.getSharedPreferences("QUANEDEX_FB_INFO", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedData.edit();
                                    editor.putBoolean("like_activity", like_activity);
                                    editor.putBoolean("share_activity", share_activity);
                                    editor.putBoolean("invite_activity", invite_activity);
                                    editor.putString("fb_pageid", fb_pageid);
                                    editor.putString("like_imageName", like_imageName);
                                    editor.putString("share_imageName", share_imageName);
                                    editor.putString("invite_imageName", invite_imageName);
                                    editor.putString("activity_desc", activity_desc);
                                    editor.putString("shared_url", shared_url);
                                    editor.putString("shared_image", shared_image);
                                    editor.putString("shared_content", shared_content);
                                    editor.putString("applinkurl", applinkurl);
                                    // commit writes synchronously on the thread Volley delivers
                                    // to, and its boolean result is not read.
                                    editor.commit();

                                }
                                else {
                                    Log.v(TAG,msg);
                                }

                            } catch (JSONException e) {
                                // A reply missing state, timestamp or any data key is only
                                // printed, and nothing is written.
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                // Network errors for this request are dropped without a log or a state change.
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }
            );

            // Caching is off, so a reply is never served from the Volley cache with an old
            // timestamp.
            vRequest.setShouldCache(false);
            // Initial timeout 0, retry count -1 and multiplier 1.0. With Volley's
            // DefaultRetryPolicy, a count of -1 leaves no retry attempt, so the first failure goes
            // straight to the error listener.
            vRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));

            mQueue.add(vRequest);
        } catch (JSONException e) {
            // A JSON failure while building the body lands here, and no request is queued.
            e.printStackTrace();
        } catch (Exception e) {
            // Other exceptions are printed and the method returns without a request, for example a
            // null queue when this is called before initSDK.
            e.printStackTrace();
        }

    }

    /**
     * A null activity or listener is reported by an exception that is thrown and caught on the
     * spot. The message is printed, the method carries on, and the declared exception never
     * leaves. An empty name or password is answered synchronously with 1003 before any request.
     * Server and network outcomes arrive later through the listener.
     */
    public void register(final Activity registerActivity, RegisterParams registerParams, final SDKCallbackListener<LoginResult> sdkRegisterCallbackListener) throws SDKCallbackListenerNullException {
        final LoginResult registerResult = new LoginResult();
        if (registerActivity == null) {
            try {
                throw new SDKCallbackListenerNullException("用户注册上下文context不能为空");
            } catch (SDKCallbackListenerNullException e) {
                e.printStackTrace();
            }
        }
        if (sdkRegisterCallbackListener == null) {
            try {
                throw new SDKCallbackListenerNullException("用户注册回调函数不能为空");
            } catch (SDKCallbackListenerNullException e) {
                e.printStackTrace();
            }
        }
        // Stored before the credential check, so even a rejected call replaces the stored
        // activity.
        this._context = registerActivity;

        if (BaseUtils.isNullOrEmpty(registerParams.get_userName()) || BaseUtils.isNullOrEmpty(registerParams.get_password())) {
            // The instance state becomes 9002, while the caller receives 1003 with the token and
            // data cleared.
            _sdkState = 9002;
            registerResult.set_LoginResult(1003);
            registerResult.set_accessToken(null);
            registerResult.set_loginData(null);
            registerResult.set_stateMessage("用户注册失败,用户名和密码不能为空");
            sdkRegisterCallbackListener.callback(1003, registerResult);
            Log.e(TAG, "用户注册失败,用户名和密码不能为空");
            return;
        }

        // Kept so the reply listener can require an exact echo. If 1500 is sent and 1500 comes
        // back, parsing goes on; if 1499 comes back, the result is 1002.
        final long requestTimestamp = System.currentTimeMillis();
        JSONObject request = new JSONObject();

        try {
            request.put("timestamp", requestTimestamp);
            // client_os, language, game_channel and ip come from the shared base object. The
            // account name and password go into data exactly as the caller supplied them.
            request.put("client_os", _baseRequestObject.get_clientOS());
            request.put("language", _baseRequestObject.get_language());
            request.put("game_channel", _baseRequestObject.get_gameChannel());
            request.put("ip", _baseRequestObject.get_ipAddress());

            JSONObject data = new JSONObject();
            data.put("game_id", getGameId());
            data.put("account_name", registerParams.get_userName());
            data.put("password", registerParams.get_password());
            request.put("data", data);
        } catch (JSONException e1) {
            // A JSON failure is printed, and whatever part of the body was filled is still sent.
            e1.printStackTrace();
        }

        JsonObjectRequest vRequest = new JsonObjectRequest(Request.Method.POST, getRegURL(), request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // state is read before timestamp, so a reply lacking either key goes
                            // to the catch below and yields 1003.
                            JSONObject results = response.getJSONObject("state");

                            long responseTimestamp = response.getLong("timestamp");
                            if (requestTimestamp != responseTimestamp) {
                                // A mismatch ends here with 1002 and never reads the state code.
                                // _currentUserId keeps its earlier value.
                                _sdkState = 1002;
                                registerResult.set_LoginResult(1002);
                                registerResult.set_stateMessage("请求时间戳不正确");
                                registerResult.set_accessToken(null);
                                registerResult.set_loginData(null);
                                sdkRegisterCallbackListener.callback(1002, registerResult);
                                Log.e(TAG, "用户注册失败");
                                return;
                            }

                            int code = results.getInt("code");
                            String msg = results.getString("msg");

                            // The raw code and message are logged for every reply that passes the
                            // timestamp check, before branching.
                            Log.i(TAG,Integer.toString(code));
                            Log.i(TAG,msg);


                            // Only 1001 sets the account id, and the whole reply becomes the
                            // result's login data. Codes 1002 and 1003 clear the id. Any other
                            // code sends no callback and leaves the state as it was.
                            if (code == 1001) {

                                JSONObject data = response.getJSONObject("data");

                                // access_token is read before account_id. If either key is
                                // missing, the code throws before _currentUserId or any result
                                // field changes, and the caller gets 1003 from the catch.
                                String accessToken = data.getString("access_token");
                                // Stored before the callback runs, so the listener can already
                                // read it through getUserId.
                                _currentUserId = data.getString("account_id");
                                _sdkState = 1001;
                                registerResult.set_LoginResult(1001);
                                registerResult.set_accessToken(accessToken);
                                registerResult.set_loginData(response);
                                registerResult.set_stateMessage(msg);
                                sdkRegisterCallbackListener.callback(1001, registerResult);
                                Log.i(TAG, "用户注册成功");
                            } else if (code == 1002) {
                                _currentUserId = "";
                                _sdkState = 1002;
                                registerResult.set_LoginResult(1002);
                                registerResult.set_accessToken(null);
                                registerResult.set_loginData(null);
                                registerResult.set_stateMessage(msg);
                                sdkRegisterCallbackListener.callback(1002, registerResult);
                                Log.v(TAG, "用户注册失败");
                            } else if (code == 1003) {
                                _currentUserId = "";
                                _sdkState = 1003;
                                registerResult.set_LoginResult(1003);
                                registerResult.set_accessToken(null);
                                registerResult.set_loginData(null);
                                registerResult.set_stateMessage(msg);
                                sdkRegisterCallbackListener.callback(1003, registerResult);
                                Log.v(TAG, "服务器处理用户注册失败");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply without the expected keys ends the request as a server failure.
                            registerResult.set_LoginResult(1003);
                            // On this path _sdkState and _currentUserId stay as they were, and the
                            // token and data keep whatever the result object held.
                            registerResult.set_stateMessage("服务器返回数据错误");
                            sdkRegisterCallbackListener.callback(1003, registerResult);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts, lost connections and HTTP error statuses all arrive here. Each reaches
                // the caller as 1003 without changing _sdkState.
                registerResult.set_LoginResult(1003);
                registerResult.set_stateMessage("网络请求失败");
                sdkRegisterCallbackListener.callback(1003, registerResult);
                Log.e(TAG, "用户注册失败", error);
            }
        }
        );
        // The no-cache and no-retry settings match every other Volley request in this class.
        vRequest.setShouldCache(false);
        vRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));

        // The queue must already exist, so initSDK has to have run before this.
        mQueue.add(vRequest);
    }

    /**
     * Follows register's flow with two differences. Empty credentials give the caller 9002 with a
     * fresh, unfilled result. A timestamp mismatch is handled in an else branch rather than by an
     * early return.
     */
    public void login(final Activity loginActivity, LoginParams loginParams, final SDKCallbackListener<LoginResult> sdkLoginCallbackListener) throws SDKCallbackListenerNullException {
        final LoginResult loginResult = new LoginResult();
        if (loginActivity == null) {
            try {
                throw new SDKCallbackListenerNullException("用户登录上下文context不能为空");
            } catch (SDKCallbackListenerNullException e) {
                e.printStackTrace();
            }
        }
        if (sdkLoginCallbackListener == null) {
            try {
                throw new SDKCallbackListenerNullException("用户登录回调函数不能为空");
            } catch (SDKCallbackListenerNullException e) {
                e.printStackTrace();
            }
        }
        this._context = loginActivity;

        // The credential check runs before any request, so this callback arrives synchronously on
        // the calling thread.
        if (BaseUtils.isNullOrEmpty(loginParams.get_userName()) || BaseUtils.isNullOrEmpty(loginParams.get_password())) {
            _sdkState = 9002;
            sdkLoginCallbackListener.callback(9002, loginResult);
            Log.e(TAG, "用户登录失败,用户名和密码不能为空");
            return;
        }

        final long requestTimestamp = System.currentTimeMillis();
        JSONObject request = new JSONObject();

        // Unlike register, any exception while filling the body is caught here too, and the body
        // is sent as far as it got.
        try {
            request.put("timestamp", requestTimestamp);
            request.put("client_os", _baseRequestObject.get_clientOS());
            request.put("language", _baseRequestObject.get_language());
            request.put("game_channel", _baseRequestObject.get_gameChannel());
            request.put("ip", _baseRequestObject.get_ipAddress());

            JSONObject data = new JSONObject();
            data.put("game_id", getGameId());
            data.put("account_name", loginParams.get_userName());
            data.put("password", loginParams.get_password());

            request.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest vRequest = new JsonObjectRequest(Request.Method.POST, getLoginURL(), request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject results = response.getJSONObject("state");
                            long responseTimestamp = response.getLong("timestamp");
                            // Exact equality is required. A server that rewrites the timestamp
                            // fails every login with 1002.
                            if (requestTimestamp != responseTimestamp) {
                                _sdkState = 1002;
                                loginResult.set_LoginResult(1002);
                                loginResult.set_accessToken(null);
                                loginResult.set_loginData(null);
                                loginResult.set_stateMessage("请求时间戳不正确");
                                sdkLoginCallbackListener.callback(1002, loginResult);
                                Log.e(TAG, "用户登录失败");

                            } else {
                                int code = results.getInt("code");
                                String msg = results.getString("msg");
                                // Success stores the account id for getUserId and returns the
                                // whole reply. Codes 1002 and 1003 clear the id. Other codes
                                // produce no callback.
                                if (code == 1001) {

                                    JSONObject data = response.getJSONObject("data");

                                    String accessToken = data.getString("access_token");
                                    _currentUserId = data.getString("account_id");
                                    _sdkState = 1001;
                                    loginResult.set_LoginResult(1001);
                                    loginResult.set_accessToken(accessToken);
                                    loginResult.set_loginData(response);
                                    loginResult.set_stateMessage(msg);
                                    sdkLoginCallbackListener.callback(1001, loginResult);
                                    Log.i(TAG, "用户登录成功");
                                } else if (code == 1002) {
                                    _currentUserId = "";
                                    _sdkState = 1002;
                                    loginResult.set_LoginResult(1002);
                                    loginResult.set_accessToken(null);
                                    loginResult.set_loginData(null);
                                    loginResult.set_stateMessage(msg);
                                    sdkLoginCallbackListener.callback(1002, loginResult);
                                    Log.e(TAG, "用户登录失败");
                                } else if (code == 1003) {
                                    _currentUserId = "";
                                    _sdkState = 1003;
                                    loginResult.set_LoginResult(1003);
                                    loginResult.set_accessToken(null);
                                    loginResult.set_loginData(null);
                                    loginResult.set_stateMessage(msg);
                                    sdkLoginCallbackListener.callback(1003, loginResult);
                                    Log.e(TAG, "服务器处理用户登录失败");
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply without the expected keys ends the request as a server failure.
                            loginResult.set_LoginResult(1003);
                            // _sdkState and _currentUserId keep their earlier values on this path.
                            loginResult.set_stateMessage("服务器返回数据错误");
                            sdkLoginCallbackListener.callback(1003, loginResult);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures leave _sdkState and _currentUserId unchanged.
                loginResult.set_LoginResult(1003);
                loginResult.set_stateMessage("网络请求失败");
                sdkLoginCallbackListener.callback(1003, loginResult);
                Log.e(TAG, "用户登录失败", error);
            }
        }
        );

        vRequest.setShouldCache(false);
        vRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));

        mQueue.add(vRequest);
    }

    /**
     * Signs in with a Facebook identity the caller has already gathered. Only the Facebook id is
     * required; the other profile fields and tokens are passed through into the data object as
     * given.
     */
    public void facebookLogin(final Activity loginActivity, final LoginFacebookParams loginFacebookParams, final SDKCallbackListener<LoginResult> sdkLoginCallbackListener) throws SDKCallbackListenerNullException {
        final LoginResult loginResult = new LoginResult();
        if (loginActivity == null) {
            try {
                throw new SDKCallbackListenerNullException("用户登录上下文context不能为空");
            } catch (SDKCallbackListenerNullException e) {
                e.printStackTrace();
            }
        }
        if (sdkLoginCallbackListener == null) {
            try {
                throw new SDKCallbackListenerNullException("用户登录回调函数不能为空");
            } catch (SDKCallbackListenerNullException e) {
                e.printStackTrace();
            }
        }
        this._context = loginActivity;

        // An empty Facebook id is answered at once with 9002, an unfilled result, and no request.
        if (BaseUtils.isNullOrEmpty(loginFacebookParams.get_facebookId())) {
            _sdkState = 9002;
            sdkLoginCallbackListener.callback(9002, loginResult);
            Log.e(TAG, "用户登录失败,Facebook账号信息不能为空");
            return;
        }

        final long requestTimestamp = System.currentTimeMillis();
        JSONObject request = new JSONObject();

        try {
            request.put("timestamp", requestTimestamp);
            request.put("client_os", _baseRequestObject.get_clientOS());
            request.put("language", _baseRequestObject.get_language());
            request.put("game_channel", _baseRequestObject.get_gameChannel());
            request.put("ip", _baseRequestObject.get_ipAddress());

            JSONObject data = new JSONObject();
            data.put("game_id", getGameId());
            // org.json removes a key when the value put is null, so any profile getter that
            // returns null leaves that key out of the body.
            data.put("facebook_user_id", loginFacebookParams.get_facebookId());
            data.put("full_name", loginFacebookParams.get_FullName());
            data.put("email_address", loginFacebookParams.get_Email());
            data.put("first_name", loginFacebookParams.get_FirstName());
            data.put("last_name", loginFacebookParams.get_LastName());
            data.put("gender", loginFacebookParams.get_Gender());
            data.put("locale", loginFacebookParams.get_Locale());
            data.put("timezone", loginFacebookParams.get_TimeZone());
            data.put("updated_time", loginFacebookParams.get_UpdatedTime());
            data.put("access_token", loginFacebookParams.get_accessToken());
            data.put("verified", loginFacebookParams.get_Verified());
            data.put("link", loginFacebookParams.get_Link());
            data.put("token_for_business", loginFacebookParams.get_businessToken());

            request.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest vRequest = new JsonObjectRequest(Request.Method.POST, getFacebookLoginURL(), request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject results = response.getJSONObject("state");

                            long responseTimestamp = response.getLong("timestamp");
                            // Same exact-echo rule as login: any difference yields 1002 before the
                            // state code is read.
                            if (requestTimestamp != responseTimestamp) {
                                _sdkState = 1002;
                                loginResult.set_LoginResult(1002);
                                loginResult.set_accessToken(null);
                                loginResult.set_loginData(null);
                                loginResult.set_stateMessage("请求时间戳不正确");
                                sdkLoginCallbackListener.callback(1002, loginResult);
                                Log.e(TAG, "用户登录失败");
                            } else {

                                int code = results.getInt("code");
                                String msg = results.getString("msg");


                                // As with login, a successful reply sets _currentUserId.
                                if (code == 1001) {

                                    JSONObject data = response.getJSONObject("data");
                                    String accessToken = data.getString("access_token");
                                    _currentUserId = data.getString("account_id");

                                    _sdkState = 1001;
                                    loginResult.set_LoginResult(1001);
                                    loginResult.set_accessToken(accessToken);
                                    loginResult.set_loginData(response);
                                    loginResult.set_stateMessage(msg);
                                    sdkLoginCallbackListener.callback(1001, loginResult);
                                    Log.i(TAG, "用户登录成功");
                                } else if (code == 1002) {
                                    // Failures here leave _currentUserId untouched, so an account
                                    // id from an earlier login survives a failed Facebook login.
                                    _sdkState = 1002;
                                    loginResult.set_LoginResult(1002);
                                    loginResult.set_accessToken(null);
                                    loginResult.set_loginData(null);
                                    loginResult.set_stateMessage(msg);
                                    sdkLoginCallbackListener.callback(1002, loginResult);
                                    Log.e(TAG, "用户登录失败");
                                } else if (code == 1003) {
                                    _sdkState = 1003;
                                    loginResult.set_LoginResult(1003);
                                    loginResult.set_accessToken(null);
                                    loginResult.set_loginData(null);
                                    loginResult.set_stateMessage(msg);
                                    sdkLoginCallbackListener.callback(1003, loginResult);
                                    Log.e(TAG, "服务器处理用户登录失败");
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply without the expected keys ends the request as a server failure.
                            loginResult.set_LoginResult(1003);
                            // Same fallback as the other login paths: a reply missing expected
                            // keys reaches the caller as 1003 with no state change.
                            loginResult.set_stateMessage("服务器返回数据错误");
                            sdkLoginCallbackListener.callback(1003, loginResult);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are reported as 1003 and change no instance state.
                loginResult.set_LoginResult(1003);
                loginResult.set_stateMessage("网络请求失败");
                sdkLoginCallbackListener.callback(1003, loginResult);
                Log.e(TAG, "用户登录失败", error);
            }
        }
        );

        vRequest.setShouldCache(false);
        vRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));

        mQueue.add(vRequest);
    }

    /**
     * Only forgets the activity. The account id, state, mode and queue remain, so getUserId still
     * returns the last id.
     */
    public void logout() throws SDKCallbackListenerNullException {
        this._context = null;
    }


    /**
     * Drops the singleton reference. Anyone holding this object can still use it and its queue.
     * The next getInstance starts over with state 9003 and no queue, so initSDK must run again.
     */
    public void exitSDK() throws SDKCallbackListenerNullException {
        instance = null;
    }

    //Tools

    public Activity getContext() {
        return _context;
    }
    /**
     * Returns the most recent code written by initSDK, register or the login methods; the Facebook
     * report methods never change it.
     */
    public int getSDKState() {
        return _sdkState;
    }

    /**
     * Returns the list right away. The listener adds one JSON string per product later, when the
     * reply is delivered.
     */
    private ArrayList<String> getProductList() {

        final ArrayList<String> productList = new ArrayList<>();

        long timestamp = System.currentTimeMillis();
        JSONObject request = new JSONObject();
        try {
            request.put("timestamp", timestamp);

            JSONObject data = new JSONObject();
            data.put("game_id", getGameId());
            data.put("user_name", "");

            request.put("data", data);
            Log.v(TAG, request.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest vRequest = new JsonObjectRequest(Request.Method.POST, getProductURL(), request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A reply without data.product_list is printed and leaves the list
                            // empty. A product without product_code throws after that product was
                            // added, which stops the loop there.
                            JSONArray productInfoArray = response.getJSONObject("data").getJSONArray("product_list");

                            int arrayLen = productInfoArray.length();
                            for (int i = 0; i < arrayLen; i++) {

                                JSONObject productObject = productInfoArray.getJSONObject(i);
                                productList.add(productObject.toString());

                                Log.v(TAG, productObject.getString("product_code"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }
        );
        vRequest.setShouldCache(false);
        vRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));

        mQueue.add(vRequest);

        return productList;
    }

    public void onDestroy() {

    }

    /**
     * Fetches the product list synchronously through HttpUtils on the AsyncTask worker thread and
     * appends each product, as a JSON string, to _productCodeList. doInBackground returns null, so
     * onPostExecute receives null.
     */
    private class RetrieveProductAsyncTask extends AsyncTask<String, Integer, ProductInfo> {

        @Override
        protected ProductInfo doInBackground(String... params) {
            JSONObject product = retrieveProducts();
            try {
                JSONArray productInfoArray = product.getJSONObject("data").getJSONArray("product_list");
                int arrayLen = productInfoArray.length();
                for (int i = 0; i < arrayLen; i++) {
                    JSONObject productObject = productInfoArray.getJSONObject(i);
                    // Entries are appended without clearing, so running the task twice lists each
                    // product twice.
                    _productCodeList.add(productObject.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(ProductInfo result) {

        }

        /**
         * Sends the timestamp as a decimal string, while the Volley requests send a number. A
         * reply text that BaseUtils.isNullOrEmpty accepts yields null. Parse errors are printed
         * and also yield null.
         */
        public JSONObject retrieveProducts() {
            String timestamp = Long.toString(System.currentTimeMillis());

            JSONObject productObject = new JSONObject();

            try {
                productObject.put("timestamp", timestamp);
                JSONObject data = new JSONObject();
                data.put("game_id", getGameId());
                data.put("user_name", "");

                productObject.put("data", data);
                Log.v(TAG, productObject.toString());
                String jsonString = HttpUtils.httpPost(getProductURL(), productObject);
                Log.v(TAG, jsonString);
                JSONObject jsonObject = null;
                if (!BaseUtils.isNullOrEmpty(jsonString)) {
                    jsonObject = new JSONObject(jsonString);
                }

                return jsonObject;

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

    }

    /**
     * Reports a Facebook like using ids taken entirely from likeParams, not the SDK's stored game
     * id or account id. Only a null listener is checked, by an exception caught on the spot, so
     * the method carries on.
     */
    public void syncFacebookLike(final FacebookLikeParams likeParams, final SDKCallbackListener<SDKResult> callbackListener) throws SDKCallbackListenerNullException {
        final SDKResult sdkResult = new SDKResult();
        if (callbackListener == null) {
            try {
                throw new SDKCallbackListenerNullException("点赞回调函数不能为空");
            } catch (SDKCallbackListenerNullException e) {
                e.printStackTrace();
            }
        }

        final long requestTimestamp = System.currentTimeMillis();

        JSONObject request = new JSONObject();

        try {
            request.put("timestamp", requestTimestamp);

            JSONObject data = new JSONObject();
            data.put("game_id", likeParams.get_gameId());
            data.put("server_id", likeParams.get_serverId());
            data.put("role_id", likeParams.get_roleId());
            data.put("account_id", likeParams.get_accountId());
            data.put("fb_userid", likeParams.get_fbUserId());
            data.put("fb_token", likeParams.get_token());

            request.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest vRequest = new JsonObjectRequest(Request.Method.POST, getFacebookLikeURL(), request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject results = response.getJSONObject("state");
                            long responseTimestamp = response.getLong("timestamp");
                            // A timestamp mismatch gives 1002 with no result attached. This is the
                            // only path in this method that passes 1002 to the caller.
                            if (requestTimestamp != responseTimestamp) {
                                sdkResult.set_stateCode(1002);
                                sdkResult.set_stateMsg("请求时间戳错误");
                                sdkResult.set_result(null);
                                callbackListener.callback(1002, sdkResult);
                                Log.e(TAG, "用户点赞失败,请求时间戳错误");
                                return;
                            }
                            int code = results.getInt("code");
                            String msg = results.getString("msg");

                            Log.i(TAG,Integer.toString(code));
                            Log.i(TAG,msg);

                            // Server codes 1002 and 1003 both reach the caller as 1003, with the
                            // whole reply attached. Other codes produce no callback.
                            if (code == 1001) {
                                sdkResult.set_stateCode(1001);
                                sdkResult.set_stateMsg(msg);
                                sdkResult.set_result(response);
                                callbackListener.callback(1001, sdkResult);
                                Log.i(TAG, "用户点赞成功");
                            } else if (code == 1002) {

                                sdkResult.set_stateCode(1003);
                                sdkResult.set_stateMsg(msg);
                                sdkResult.set_result(response);
                                callbackListener.callback(1003, sdkResult);
                                Log.e(TAG, "用户点赞失败");
                            } else if (code == 1003) {

                                sdkResult.set_stateCode(1003);
                                sdkResult.set_stateMsg(msg);
                                sdkResult.set_result(response);
                                callbackListener.callback(1003, sdkResult);
                                Log.v(TAG, "服务器处理用户点赞失败");
                            }


                        } catch (JSONException e) {
                            // A reply missing state, timestamp, code or msg is only printed, and
                            // the caller gets no callback, unlike the login methods.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors give 1003 with no result object. None of the Facebook report
                // methods touch _sdkState.
                sdkResult.set_stateCode(1003);
                sdkResult.set_stateMsg("网络请求失败");
                callbackListener.callback(1003, sdkResult);
                Log.e(TAG, "用户点赞失败", error);
            }
        }
        );

        vRequest.setShouldCache(false);
        vRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));

        mQueue.add(vRequest);

    }

    public void syncFacebookShare(final FacebookShareParams shareParams, final SDKCallbackListener<SDKResult> callbackListener) throws SDKCallbackListenerNullException {
        // Same flow as syncFacebookLike, with the caller's Facebook post id added to the body.
        final SDKResult sdkResult = new SDKResult();
        if (callbackListener == null) {
            try {
                throw new SDKCallbackListenerNullException("分享回调函数不能为空");
            } catch (SDKCallbackListenerNullException e) {
                e.printStackTrace();
            }
        }

        final long requestTimestamp = System.currentTimeMillis();

        JSONObject request = new JSONObject();

        try {
            request.put("timestamp", requestTimestamp);

            JSONObject data = new JSONObject();
            data.put("game_id", shareParams.get_gameId());
            data.put("server_id", shareParams.get_serverId());
            data.put("role_id", shareParams.get_roleId());
            data.put("account_id", shareParams.get_accountId());
            data.put("fb_userid", shareParams.get_fbUserId());
            data.put("fb_postid", shareParams.get_fbPostId());
            data.put("fb_token", shareParams.get_token());


            request.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JsonObjectRequest vRequest = new JsonObjectRequest(Request.Method.POST, getFacebookShareURL(), request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject results = response.getJSONObject("state");
                            long responseTimestamp = response.getLong("timestamp");
                            // Same exact-echo rule: a mismatch gives 1002 and stops before the
                            // code is read.
                            if (requestTimestamp != responseTimestamp) {
                                sdkResult.set_stateCode(1002);
                                sdkResult.set_stateMsg("请求时间戳错误");
                                sdkResult.set_result(null);
                                callbackListener.callback(1002, sdkResult);
                                Log.e(TAG, "用户分享失败,请求时间戳错误");
                                return;
                            }
                            int code = results.getInt("code");
                            String msg = results.getString("msg");

                            Log.i(TAG,Integer.toString(code));
                            Log.i(TAG,msg);

                            // As in the like report, server codes 1002 and 1003 both reach the
                            // caller as 1003 with the reply attached.
                            if (code == 1001) {
                                sdkResult.set_stateCode(1001);
                                sdkResult.set_stateMsg(msg);
                                sdkResult.set_result(response);
                                callbackListener.callback(1001, sdkResult);
                                Log.i(TAG, "用户分享成功");
                            } else if (code == 1002) {

                                sdkResult.set_stateCode(1003);
                                sdkResult.set_stateMsg(msg);
                                sdkResult.set_result(response);
                                callbackListener.callback(1003, sdkResult);
                                Log.e(TAG, "用户分享失败");
                            } else if (code == 1003) {

                                sdkResult.set_stateCode(1003);
                                sdkResult.set_stateMsg(msg);
                                sdkResult.set_result(response);
                                callbackListener.callback(1003, sdkResult);
                                Log.v(TAG, "服务器处理用户分享失败");
                            }


                        } catch (JSONException e) {
                            // A malformed reply is printed without any callback.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sdkResult.set_stateCode(1003);
                sdkResult.set_stateMsg("网络请求失败");
                callbackListener.callback(1003, sdkResult);
                Log.e(TAG, "用户分享失败", error);
            }
        }
        );
        vRequest.setShouldCache(false);
        vRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));

        mQueue.add(vRequest);

    }

    // 朋友邀请
    public void syncFacebookInvite(final FacebookInviteParams inviteParams, final SDKCallbackListener<SDKResult> callbackListener) throws SDKCallbackListenerNullException {
        // Same flow as syncFacebookLike, adding the caller's fb_invited value to the body as
        // given.
        final SDKResult sdkResult = new SDKResult();
        if (callbackListener == null) {
            try {
                throw new SDKCallbackListenerNullException("邀请回调函数不能为空");
            } catch (SDKCallbackListenerNullException e) {
                e.printStackTrace();
            }
        }

        final long requestTimestamp = System.currentTimeMillis();

        JSONObject request = new JSONObject();
        try {
            request.put("timestamp", requestTimestamp);

            JSONObject data = new JSONObject();
            data.put("game_id", inviteParams.get_gameId());
            data.put("server_id", inviteParams.get_serverId());
            data.put("role_id", inviteParams.get_roleId());
            data.put("account_id", inviteParams.get_accountId());
            data.put("fb_userid", inviteParams.get_fbUserId());
            data.put("fb_token", inviteParams.get_token());
            data.put("fb_invited", inviteParams.get_fbInvited());

            request.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JsonObjectRequest vRequest = new JsonObjectRequest(Request.Method.POST, getFacebookInviteURL(), request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject results = response.getJSONObject("state");
                            long responseTimestamp = response.getLong("timestamp");
                            if (requestTimestamp != responseTimestamp) {
                                sdkResult.set_stateCode(1002);
                                sdkResult.set_stateMsg("请求时间戳错误");
                                sdkResult.set_result(null);
                                callbackListener.callback(1002, sdkResult);
                                Log.e(TAG, "用户分享失败,请求时间戳错误");
                                return;
                            }
                            int code = results.getInt("code");
                            String msg = results.getString("msg");
                            Log.i(TAG,Integer.toString(code));
                            Log.i(TAG,msg);

                            // Server codes 1002 and 1003 both map to 1003 here too. Any other code
                            // sends no callback.
                            if (code == 1001) {
                                sdkResult.set_stateCode(1001);
                                sdkResult.set_stateMsg(msg);
                                sdkResult.set_result(response);
                                callbackListener.callback(1001, sdkResult);
                                Log.i(TAG, "用户邀请成功");
                            } else if (code == 1002) {

                                sdkResult.set_stateCode(1003);
                                sdkResult.set_stateMsg(msg);
                                sdkResult.set_result(response);
                                callbackListener.callback(1003, sdkResult);
                                Log.e(TAG, "用户邀请失败");
                            } else if (code == 1003) {

                                sdkResult.set_stateCode(1003);
                                sdkResult.set_stateMsg(msg);
                                sdkResult.set_result(response);
                                callbackListener.callback(1003, sdkResult);
                                Log.v(TAG, "服务器处理用户邀请失败");
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sdkResult.set_stateCode(1003);
                sdkResult.set_stateMsg("网络请求失败");
                callbackListener.callback(1003, sdkResult);
                Log.e(TAG, "用户邀请失败", error);
            }
        }
        );
        vRequest.setShouldCache(false);
        vRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));

        mQueue.add(vRequest);

    }

    /**
     * Shows a dialog that the back key and outside touches cannot dismiss. Both buttons end the
     * process; the first opens url in a viewer beforehand when url is not empty.
     */
    private void openAlertDialog(Context ctx, String title, String msg, final String url) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
        // An empty title leaves the dialog without a title bar text.
        if (!title.isEmpty()) {
            alertDialogBuilder.setTitle(title);
        }
        alertDialogBuilder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("更新游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (!url.isEmpty()) {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            ctx.startActivity(intent);
                        }

                        // The exit runs as soon as startActivity returns, within the same click.
                        System.exit(0);
                    }
                })
                .setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        System.exit(0);
                    }
                });
        // Create the AlertDialog object and show it
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Single-button variant: the only way out of the dialog is ending the process.
     */
    private void openWarningDialog(Context ctx, String title, String msg) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
        if (!title.isEmpty()) {
            alertDialogBuilder.setTitle(title);
        }
        alertDialogBuilder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        System.exit(0);
                    }
                });
        // Create the AlertDialog object and show it
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Asks a public IP echo service for this device's address as plain text and stores the reply
     * in the shared base object. Request bodies built after the reply arrives carry it as ip.
     * Until then, or after a failure, ip keeps its previous value.
     */
    private void getExternalIpAddress() {
        StringRequest stringRequest = new StringRequest("http://checkip.amazonaws.com",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.v(TAG, response);
                        // The reply text is stored exactly as received, without trimming.
                        _baseRequestObject.set_ipAddress(response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
            }
        }
        );
        stringRequest.setShouldCache(false);
        // Same no-cache and no-retry settings as the other requests in this class.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));

        mQueue.add(stringRequest);

    }

}
