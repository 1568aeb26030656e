/*
 * Runs the login screen: it checks a typed username and password, signs in through QuaneDexSDK,
 * and can also sign in with Facebook. On a successful login it stores the user's remember and
 * auto-login choices in the "USER_INFO" preferences, keeping the password DES-encrypted with des.
 * On the next start it reads those values back, fills in the form and may schedule an automatic
 * login on a Timer. Both login paths send an AppsFlyer "af_login" event, pass the result to the
 * QuaneDexYeto login listener and finish the activity. disableActivity locks the form while a
 * request is running, and the failure branches unlock it on the UI thread.
 */
package com.quanedex.cod;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.quanedex.cod.utils.Common;
import com.quanedex.sdk.LoginFacebookParams;
import com.quanedex.sdk.LoginParams;
import com.quanedex.sdk.LoginResult;
import com.quanedex.sdk.QuaneDexSDK;
import com.quanedex.sdk.SDKCallbackListener;
import com.quanedex.sdk.SDKCallbackListenerNullException;
import com.quanedex.sdk.utils.BaseUtils;
import com.quanedex.sdk.utils.DesUtils;
import com.lorberix.dgs.QuaneDexYeto;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity{
	
	// ***********************************
	// Members
	// ***********************************
	private final String TAG = "QuaneDexSDK";
	/**
	 * Seed for the DesUtils instance that decrypts the stored password in onCreate and encrypts it
	 * in the login callback; both use the same instance, so a password stored under one seed
	 * cannot be read back under another.
	 */
	public final static String seed = "YOUR_DES_KEY_SEED";
	private ProgressDialog progressDialog;
	private EditText edtUserName;
	private EditText edtPassword;
	private Button btnLogin;
	private Button btnFacebookLogin;
	private Button btnRegister;
	private CheckBox chkRemember;
	private CheckBox chkAutoLogin;
	private String txtUserName;
	private String txtPassword;
	/**
	 * Both flags are loaded from preferences in onCreate and updated by the checkbox listeners.
	 * The login callback reads the checkboxes themselves, not these fields.
	 */
	private Boolean blnRemember;
	private Boolean blnAutoLogin;
	/**
	 * Holds at most one pending auto-login schedule; onCreate cancels any earlier timer before
	 * making a new one, and login's finally block cancels it and sets it to null.
	 */
	private Timer timer;
	private TimerTask autoLoginTask;
	
	/**
	 * Preferences named "USER_INFO" with the keys isSavedUser, isAutoLogin, userName and password
	 * (stored encrypted, or "" once cleared).
	 */
	protected SharedPreferences sharedData;
	DesUtils des;
	private RequestQueue mQueue;
	/**
	 * Static so that onActivityResult can pass Facebook results to the manager made by the most
	 * recent facebookLogin call.
	 */
	private static CallbackManager callbackmanager;

	// ***********************************
	// Activity Methods
	// ***********************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initView calls requestWindowFeature, which Android accepts only before content is set,
		// so it has to run before setContentView.
		initView();
		
		// The layout is looked up by resource name at runtime instead of through a generated R
		// constant.
		setContentView(Common.getResourceId(getApplication().getApplicationContext(), "quanedex_activity_login", "layout", getPackageName()));

		// The view fields must be bound before the listeners are attached and before the saved
		// values are written into them below.
		findViewsById();
		
		setEventListener();

		// Volley queue that onDestroy stops.
		mQueue = Volley.newRequestQueue(getApplicationContext());

		//start af
		AppsFlyerLib.getInstance().startTracking(this.getApplication(), "YOUR_APPSFLYER_DEV_KEY");
		AppsFlyerLib.getInstance().setCurrencyCode("USD");
		AppsFlyerLib.getInstance().setImeiData("GET_DEVICE_IMEI");
		AppsFlyerLib.getInstance().setAndroidIdData("GET_DEVICE_ANDROID_ID");
		//end af

		try {
			getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Built before the saved password is read, because the password is decrypted straight
		// away.
		des = new DesUtils(seed);
		sharedData = getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
		blnRemember = sharedData.getBoolean("isSavedUser", false);
		blnAutoLogin = sharedData.getBoolean("isAutoLogin", false);

		// A missing key reads as "" and becomes "" after the trim, so the isNullOrEmpty checks
		// below skip decryption and skip filling in the form.
		txtUserName = sharedData.getString("userName", "").trim();
		txtPassword = sharedData.getString("password", "").trim();
		if (!BaseUtils.isNullOrEmpty(txtPassword)) {
			try {
				// If decryption throws, the exception is printed and txtPassword keeps the stored
				// string exactly as read.
				txtPassword = des.decrypt(txtPassword);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The form is filled in, and auto-login considered, only when remember is set and both
		// saved values are non-empty.
		if (blnRemember && !BaseUtils.isNullOrEmpty(txtUserName)
				&& !BaseUtils.isNullOrEmpty(txtPassword)) {
			try {
				chkRemember.setChecked(true);
				edtUserName.setText(txtUserName);
				edtPassword.setText(txtPassword);
				
				Bundle extras = getIntent().getExtras();
				if (extras != null) {
					// A launch with a true "logout" extra turns auto-login off, both on the
					// checkbox and in preferences, so the user is not signed straight back in.
					if (extras.getBoolean("logout")) {
						chkAutoLogin.setChecked(false);
						SharedPreferences.Editor edit = sharedData.edit();
						edit.putBoolean("isAutoLogin", false);
						edit.commit();
					} else {
						if (blnAutoLogin) {
							chkAutoLogin.setChecked(true);
							if (BaseUtils.isNetworkAvailable(getBaseContext())) {
								// Cancels any earlier timer so that only one auto-login schedule
								// is ever pending.
								if(timer != null)
								{
									timer.cancel();
									timer = null;
								}
								
								progressDialog = new ProgressDialog(this,
										android.R.style.Theme_DeviceDefault_Panel);
								progressDialog.setCancelable(false);
								progressDialog.setCanceledOnTouchOutside(false);
								progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								progressDialog.setMessage(getString(Common.getResourceId(getApplicationContext(), "msg_sigining", "string", getPackageName())));
								progressDialog.setProgress(0);
								progressDialog.setMax(100);
								progressDialog.show();
								// Consumes the first press of the search key (repeat count 0)
								// while the signing-in dialog is up, so that key does nothing
								// during auto-login.
								progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
									@Override
									public boolean onKey(DialogInterface dialog,
											int keyCode, KeyEvent event) {
										if (keyCode == KeyEvent.KEYCODE_SEARCH
												&& event.getRepeatCount() == 0) {
											return true;
										}
										return false;
									}
								});
								disableActivity(true);
								timer = new Timer();
								// run() executes on the Timer's background thread and not the UI
								// thread. It logs in with the saved credentials, then dismisses
								// the dialog if it is still showing.
								autoLoginTask = new TimerTask() {
									@Override
									public void run() {
										LoginParams loginInfo = new LoginParams();
										loginInfo.set_userName(txtUserName);
										loginInfo.set_password(txtPassword);
										login(loginInfo);
										if (progressDialog != null && progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
									}
								};
								// The first run comes after 1000 ms and repeats are due every 3000
								// ms. However, login's finally block cancels the timer during the
								// first run, so when timer still points to this Timer only one
								// attempt is made.
								timer.schedule(autoLoginTask, 1000, 3000L);
							}
						}
					}
				} else {
					// Same auto-login flow for a launch with no extras, except there is no
					// search-key listener and the task leaves the dialog for the login callback to
					// dismiss.
					if (blnAutoLogin) {
						chkAutoLogin.setChecked(true);
						if (BaseUtils.isNetworkAvailable(getBaseContext())) {
							if(timer != null)
							{
								timer.cancel();
								timer = null;
							}
							
							progressDialog = new ProgressDialog(this,
									android.R.style.Theme_DeviceDefault_Panel);
							progressDialog.setCancelable(false);
							progressDialog.setCanceledOnTouchOutside(false);
							progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							progressDialog.setMessage(getString(Common.getResourceId(getApplicationContext(), "msg_sigining", "string", getPackageName())));
							progressDialog.setProgress(0);
							progressDialog.setMax(100);
							progressDialog.show();
							disableActivity(true);
							timer = new Timer();
							autoLoginTask = new TimerTask() {
								@Override
								public void run() {
									LoginParams loginInfo = new LoginParams();
									loginInfo.set_userName(txtUserName);
									loginInfo.set_password(txtPassword);
									login(loginInfo);
								}
							};
							timer.schedule(autoLoginTask, 1000, 3000L);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Locks the form when true and unlocks it when false. The text fields and checkboxes use
	 * setEnabled, while the buttons use setClickable, so they stay visibly enabled. Views must be
	 * changed on the UI thread, which is why the callbacks below wrap this call in runOnUiThread.
	 */
	private void disableActivity(boolean blnParam)
	{
		if(blnParam)
		{
			edtUserName.setEnabled(false);
			edtPassword.setEnabled(false);
			chkRemember.setEnabled(false);
			chkAutoLogin.setEnabled(false);
			btnLogin.setClickable(false);
			btnFacebookLogin.setClickable(false);
			btnRegister.setClickable(false);
		}
		else
		{
			edtUserName.setEnabled(true);
			edtPassword.setEnabled(true);
			chkRemember.setEnabled(true);
			chkAutoLogin.setEnabled(true);
			btnFacebookLogin.setClickable(true);
			btnLogin.setClickable(true);
			btnRegister.setClickable(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the Volley queue made in onCreate when the activity is destroyed.
		mQueue.stop();
	}

	/**
	 * Sets up the window: no title bar, full screen only below Jelly Bean, and landscape that
	 * follows the sensor from Gingerbread on. It also initialises the Facebook SDK and app events
	 * before any LoginManager call.
	 */
	private void initView() {
		//no title bar.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//full screen.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		//screen orientation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		
		// **************** facebook login ****************
		FacebookSdk.sdkInitialize(this.getApplicationContext());
		AppEventsLogger.activateApp(this);
		// *****************************************
	}
	
	/**
	 * Each view id is resolved by name through Common.getResourceId, so the names must match the
	 * ids declared in the layout.
	 */
	private void findViewsById() {
		edtUserName = findViewById(Common.getResourceId(getApplicationContext(), "txt_username", "id", getPackageName()));
		edtPassword = findViewById(Common.getResourceId(getApplicationContext(), "txt_password", "id", getPackageName()));
		btnLogin = findViewById(Common.getResourceId(getApplicationContext(), "btn_login", "id", getPackageName()));
		btnFacebookLogin = findViewById(Common.getResourceId(getApplicationContext(), "btn_facebook_login", "id", getPackageName()));
		btnRegister = findViewById(Common.getResourceId(getApplicationContext(), "btn_register", "id", getPackageName()));
		chkRemember = findViewById(Common.getResourceId(getApplicationContext(), "chk_remember", "id", getPackageName()));
		chkAutoLogin = findViewById(Common.getResourceId(getApplicationContext(), "chk_autologin", "id", getPackageName()));
	}
	
	private void setEventListener() {
		btnLogin.setOnClickListener(loginListener);
		btnRegister.setOnClickListener(registerListener);
		chkRemember.setOnClickListener(rememberListener);
		chkAutoLogin.setOnClickListener(autoLoginListener);
		btnFacebookLogin.setOnClickListener(facebookLoginListener);
	}

	/**
	 * Checks the trimmed input in this order: both fields filled in, username 6–20 characters,
	 * password 6–20 characters, network available. For example, "abc12" (5 chars) shows
	 * error_username_less6 and never reaches the password check. Only input that passes every
	 * check shows the dialog, locks the form and calls login on the UI thread. Values are trimmed
	 * before the check, so " abcdef " counts as 6 characters.
	 */
	private View.OnClickListener loginListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// These fields are written here and read by the login callback when it saves the user
			// name and encrypts the password.
			txtUserName = edtUserName.getText().toString().trim();
			txtPassword = edtPassword.getText().toString().trim();
			if (BaseUtils.isNullOrEmpty(txtUserName) || BaseUtils.isNullOrEmpty(txtPassword)) {
				Toast.makeText(LoginActivity.this,
						getString(Common.getResourceId(getApplicationContext(), "error_no_username_pwd", "string", getPackageName())), Toast.LENGTH_SHORT).show();
			} else {
				if(txtUserName.length() < 6)
				{
					Toast.makeText(LoginActivity.this,
							getString(Common.getResourceId(getApplicationContext(), "error_username_less6", "string", getPackageName())), Toast.LENGTH_SHORT).show();
				}
				else if(txtUserName.length() > 20)
				{
					Toast.makeText(LoginActivity.this,
							getString(Common.getResourceId(getApplicationContext(), "error_username_more20", "string", getPackageName())), Toast.LENGTH_SHORT).show();
				}
				else
				{
					if(txtPassword.length() < 6)
					{
						Toast.makeText(LoginActivity.this,
								getString(Common.getResourceId(getApplicationContext(), "error_password_less6", "string", getPackageName())), Toast.LENGTH_SHORT).show();
					}
					else if(txtPassword.length() > 20)
					{
						Toast.makeText(LoginActivity.this,
								getString(Common.getResourceId(getApplicationContext(), "error_password_more20", "string", getPackageName())), Toast.LENGTH_SHORT).show();
					}
					else
					{
						if (BaseUtils.isNetworkAvailable(getApplicationContext())) {
							progressDialog = new ProgressDialog(LoginActivity.this,
									android.R.style.Theme_DeviceDefault_Panel);
							progressDialog.setCancelable(false);
							progressDialog.setCanceledOnTouchOutside(false);
							progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							progressDialog.setMessage(getString(Common.getResourceId(getApplicationContext(), "msg_sigining", "string", getPackageName())));
							progressDialog.setProgress(0);
							progressDialog.setMax(100);
							progressDialog.show();
							disableActivity(true);
							// fire login request
							LoginParams loginInfo = new LoginParams();
							loginInfo.set_userName(txtUserName);
							loginInfo.set_password(txtPassword);
							login(loginInfo);
						} else {
							Toast.makeText(getApplicationContext(),
									getString(Common.getResourceId(getApplicationContext(), "error_no_internet_connection", "string", getPackageName())), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	};
	
	private View.OnClickListener registerListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Opens RegisterActivity with CLEAR_TOP and finishes this activity, so going back does
			// not return to this screen.
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, RegisterActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	};
	
	/**
	 * Unchecking clears the password field, both flags and the stored password at once, and also
	 * unchecks auto-login. Checking the box saves nothing here; the login callback saves the
	 * credentials only after a successful login.
	 */
	private View.OnClickListener rememberListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			blnRemember = chkRemember.isChecked();
			if (!blnRemember) {
				chkRemember.setChecked(false);
				chkAutoLogin.setChecked(false);
				edtPassword.setText("");
				SharedPreferences.Editor edit = sharedData.edit();
				edit.putBoolean("isSavedUser", false);
				edit.putBoolean("isAutoLogin", false);
				edit.putString("password", "");
				edit.commit();
			}
		}
	};

	/**
	 * Turning auto-login on also checks Remember and saves both flags, because onCreate starts
	 * auto-login only when remember is set. Turning it off clears only isAutoLogin. The
	 * credentials themselves are stored only by a successful login.
	 */
	private View.OnClickListener autoLoginListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			blnAutoLogin = chkAutoLogin.isChecked();
			if (!blnAutoLogin) {
				chkAutoLogin.setChecked(false);
				SharedPreferences.Editor edit = sharedData.edit();
				edit.putBoolean("isAutoLogin", false);
				edit.commit();
			} else {
				chkRemember.setChecked(true);
				chkAutoLogin.setChecked(true);
				SharedPreferences.Editor edit = sharedData.edit();
				edit.putBoolean("isSavedUser", true);
				edit.putBoolean("isAutoLogin", true);
				edit.commit();
			}
		}
	};
	
	/**
	 * Sends the credentials to QuaneDexSDK.login and handles the result code in the callback. Only
	 * codes 1001, 1002 and 1003 have branches; any other code leaves the dialog and the locked
	 * form unchanged.
	 */
	private void login(LoginParams loginInfo) {
		try {
			QuaneDexSDK.getInstance().login(this, loginInfo, new SDKCallbackListener<LoginResult> () {
				
				@Override
				public void callback(int code, LoginResult loginResult) {
					Log.v(TAG, Integer.toString(code));
					String errMsg;
					switch(code)
					{
						// Saves preferences based on the checkboxes at the moment the callback
						// runs. With auto-login checked, both flags are true and the password is
						// encrypted. With only Remember checked, isSavedUser is true and
						// isAutoLogin false. With neither, both flags are false, the user name is
						// still stored and the password is set to "".
						case 1001:
							{
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								if (chkAutoLogin.isChecked()) {
									try {
										SharedPreferences.Editor edit = sharedData.edit();
										edit.putBoolean("isSavedUser", true);
										edit.putBoolean("isAutoLogin", true);
										edit.putString("userName", txtUserName);
										edit.putString("password", des.encrypt(txtPassword));
										edit.commit();
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else if (chkRemember.isChecked()) {
									try {
										SharedPreferences.Editor edit = sharedData.edit();
										edit.putBoolean("isSavedUser", true);
										edit.putBoolean("isAutoLogin", false);
										edit.putString("userName", txtUserName);
										edit.putString("password", des.encrypt(txtPassword));
										edit.commit();
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									SharedPreferences.Editor edit = sharedData.edit();
									edit.putBoolean("isSavedUser", false);
									edit.putBoolean("isAutoLogin", false);
									edit.putString("userName", txtUserName);
									edit.putString("password", "");
									edit.commit();
								}


								// af_login
								Map<String, Object> eventValue = new HashMap<String, Object>();
								eventValue.put("af_customer_user_id", txtUserName);
								eventValue.put("af_description", "Normal Login");
								AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_login", eventValue);

								// Passes the SDK's code and result on to the listener held by
								// QuaneDexYeto before the success toast is shown and the activity
								// finishes.
								QuaneDexYeto.getInstance().getLoginListener().callback(code, loginResult);
								Toast.makeText(
										LoginActivity.this,
										getString(Common.getResourceId(getApplicationContext(), "msg_login_successful", "string", getPackageName())),
										Toast.LENGTH_SHORT).show();
								finish();
							}
							break;
						case 1002:
							{
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								
								// Shows the SDK's state message if it has one, otherwise the
								// msg_login_failure string. Controls are unlocked on the UI
								// thread, since this callback may run on another thread.
								if(!loginResult.get_stateMessage().isEmpty())
								{
									errMsg = loginResult.get_stateMessage();
								}
								else
								{
									errMsg = getString(Common.getResourceId(getApplicationContext(), "msg_login_failure", "string", getPackageName()));
								}
								Toast.makeText(LoginActivity.this,
										errMsg, Toast.LENGTH_SHORT).show();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										disableActivity(false);
									}
								});
							}
							break;
						case 1003:
							{
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								
								// Same handling as the branch above, but the fallback text is
								// msg_server_error.
								if(!loginResult.get_stateMessage().isEmpty())
								{
									errMsg = loginResult.get_stateMessage();
								}
								else
								{
									errMsg = getString(Common.getResourceId(getApplicationContext(), "msg_server_error", "string", getPackageName()));
								}
								Toast.makeText(LoginActivity.this,
										errMsg, Toast.LENGTH_SHORT).show();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										disableActivity(false);
									}
								});
							}
							break;
					}
				}
			});
		} catch (SDKCallbackListenerNullException e) {
			e.printStackTrace();
			if(timer != null)
			{
				timer.cancel();
				timer = null;
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					disableActivity(false);
				}
			});
		}		
		finally {
			// Runs on every exit from login. It cancels the auto-login timer after the first
			// attempt, whether that attempt succeeded, failed or threw.
			if(timer != null)
			{
				timer.cancel();
				timer = null;
			}
		}
	}
	
	// ********** facebook login **********
	private View.OnClickListener facebookLoginListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Locks the form before Facebook login starts; onActivityResult unlocks it when the
			// Facebook activity returns.
			if (BaseUtils.isNetworkAvailable(getBaseContext())) {
				disableActivity(true);
				facebookLogin();
			} else {
				Toast.makeText(getApplicationContext(),
						getString(Common.getResourceId(getApplicationContext(), "error_no_internet_connection", "string", getPackageName())), Toast.LENGTH_LONG).show();
			}
		}
	};
	
	private void facebookLogin() {
		// A new CallbackManager is created on each attempt and stored in the static field that
		// onActivityResult reads.
		callbackmanager = CallbackManager.Factory.create();
		
		List<String> permissionNeeds = Arrays.asList("public_profile", "email", "user_friends");
		// Login starts before the callback is registered. That is enough because the result
		// arrives later, through onActivityResult.
		LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, permissionNeeds);
		
		LoginManager.getInstance().registerCallback(callbackmanager,
			    new FacebookCallback<com.facebook.login.LoginResult>() {
			        @Override
			        public void onSuccess(final com.facebook.login.LoginResult loginResult) {
			        	// On a successful Facebook login, requests the user's profile with the new
			        	// access token. The fields it asks for are set below, before executeAsync.
			        	GraphRequest request = GraphRequest.newMeRequest(
			        			loginResult.getAccessToken(),
			        			new GraphRequest.GraphJSONObjectCallback() {
			        				
			        				@Override
			        				public void onCompleted(JSONObject object, GraphResponse response) {
			        					Log.v(TAG, object.toString());
			        					LoginFacebookParams facebookUser = new LoginFacebookParams();
			        					
			        					try
			        					{
			        						// JSONObject.getString throws JSONException when a
			        						// field is absent. In that case the rest of the block
			        						// is skipped and no SDK call is made, so every field
			        						// read here must be present in the response.
			        						final String userId = object.getString("id");
			        						String fullName = object.getString("name");
			        						String firstName = object.getString("first_name");
			        						String lastName = object.getString("last_name");
			        						String email = object.getString("email");
			        						String timezone = object.getString("timezone");
			        						String locale =  object.getString("locale");
			        						String link = object.getString("link");
			        						String verified = object.getString("verified");
			        						String gender = object.getString("gender");
									    
			        						String updateTime = object.getString("updated_time");
			        						
			        						String accessToken = loginResult.getAccessToken().getToken();
			        						String businessToken = object.getString("token_for_business");
			        						
			        						facebookUser.set_facebookId(userId);
			        						if(!BaseUtils.isNullOrEmpty(fullName))
			        						{
			        							facebookUser.set_FullName(fullName);
			        						}
			        						if(!BaseUtils.isNullOrEmpty(firstName))
			        						{
			        							facebookUser.set_FirstName(firstName);
			        						}
			        						if(!BaseUtils.isNullOrEmpty(lastName))
			        						{
			        							facebookUser.set_LastName(lastName);
			        						}
			        						if(!BaseUtils.isNullOrEmpty(email))
			        						{
			        							facebookUser.set_Email(email);
			        						}
			        						if(!BaseUtils.isNullOrEmpty(gender))
			        						{
			        							facebookUser.set_Gender(gender);
			        						}
			        						if(!BaseUtils.isNullOrEmpty(link))
			        						{
			        							facebookUser.set_Link(link);
			        						}
			        						if(!BaseUtils.isNullOrEmpty(locale))
			        						{
			        							facebookUser.set_Locale(locale);
			        						}
			        						if(!BaseUtils.isNullOrEmpty(timezone))
			        						{
			        							// The timezone string is parsed as an int, so a
			        							// value such as "7" becomes 7.
			        							facebookUser.set_TimeZone(Integer.parseInt(timezone));
			        						}
			        						if(!BaseUtils.isNullOrEmpty(verified))
			        						{
			        							// Boolean.parseBoolean gives true only for "true" in
			        							// any letter case; every other string gives false.
			        							facebookUser.set_Verified(Boolean.parseBoolean(verified));
			        						}
			        						if(!BaseUtils.isNullOrEmpty(updateTime))
			        						{
			        							// The updated_time string is turned into a date by
			        							// BaseUtils.getDateTime before it is stored.
			        							facebookUser.set_UpdatedTime(BaseUtils.getDateTime(updateTime));
			        						}
			        						if(!BaseUtils.isNullOrEmpty(accessToken))
			        						{
			        							facebookUser.set_accessToken(accessToken);
			        						}
			        						if(!BaseUtils.isNullOrEmpty(businessToken))
			        						{
			        							facebookUser.set_businessToken(businessToken);
			        						}

			        						if (facebookUser != null) {
			        							// Sends the collected profile to the SDK. The
			        							// callback uses the same result codes as login, but
			        							// this path has no progress dialog to dismiss.
			        							QuaneDexSDK.getInstance().facebookLogin(LoginActivity.this, facebookUser, new SDKCallbackListener<LoginResult> () {
			        								
			        								@Override
			        								public void callback(int code, LoginResult loginResult) {
			        									Log.v(TAG, Integer.toString(code));
			        									String errMsg;
			        									switch(code)
			        									{
			        										case 1001:
			        											{
			        												// af_login
			        												Map<String, Object> eventValue = new HashMap<String, Object>();
			        												// The AppsFlyer customer id here is the Facebook
			        												// user id, whereas the normal login path uses the
			        												// typed user name.
			        												eventValue.put("af_customer_user_id", userId);
			        												eventValue.put("af_description", "Facebook Login");
			        												AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_login", eventValue);

			        												Toast.makeText(
			        														LoginActivity.this,
			        														getString(Common.getResourceId(getApplicationContext(), "msg_login_successful", "string", getPackageName())),
			        														Toast.LENGTH_SHORT).show();
			        												QuaneDexYeto.getInstance().getLoginListener().callback(code, loginResult);
			        												finish();
			        											}
			        											break;
			        										case 1002:
			        											// The failure branches show the SDK message, or the
			        											// resource string if there is none, then unlock the
			        											// form on the UI thread.
			        											if(!loginResult.get_stateMessage().isEmpty())
			        											{
			        												errMsg = loginResult.get_stateMessage();
			        											}
			        											else
			        											{
			        												errMsg = getString(Common.getResourceId(getApplicationContext(), "msg_login_failure", "string", getPackageName()));
			        											}
			        											Toast.makeText(LoginActivity.this,
			        													errMsg, Toast.LENGTH_SHORT).show();
			        											runOnUiThread(new Runnable() {
			        												@Override
			        												public void run() {
			        													disableActivity(false);
			        												}
			        											});
			        											break;
			        										case 1003:
			        											if(!loginResult.get_stateMessage().isEmpty())
			        											{
				        											errMsg = loginResult.get_stateMessage();
				        										}
				        										else
				        										{
				        											errMsg = getString(Common.getResourceId(getApplicationContext(), "msg_server_error", "string", getPackageName()));
				        										}
			        											Toast.makeText(LoginActivity.this,
			        													errMsg, Toast.LENGTH_SHORT).show();
			        											runOnUiThread(new Runnable() {
			        												@Override
			        												public void run() {
			        													disableActivity(false);
			        												}
			        											});
			        											break;
			        									}
			        								}
			        							});
			        						}
			        					}catch(SDKCallbackListenerNullException e2){
			        						e2.printStackTrace();
			        					} catch (JSONException e) {
			        						e.printStackTrace();
			        					}
			        				}
			        			});
			        	Bundle parameters = new Bundle();
		                // Profile fields requested from the Graph API; the parsing above reads
		                // these fields by name.
		                parameters.putString("fields", "id,name,email,first_name,last_name,gender,locale,timezone,updated_time,verified,location,link,token_for_business"); //profile fields requested from the Graph API
		                request.setParameters(parameters);
		                request.executeAsync();
		               
			        }
			        @Override
			        public void onCancel() {
			            // Dismisses any progress dialog that is showing when Facebook login is
			            // cancelled or fails. The form is unlocked separately, in
			            // onActivityResult.
			            if (progressDialog != null && progressDialog.isShowing()) {
			                progressDialog.dismiss();
			            }
			        }
			        
			        @Override
			        public void onError(FacebookException error) {
			          if (progressDialog != null && progressDialog.isShowing()) {
			                progressDialog.dismiss();
			            }
			        }
			    });
	}
	
	/**
	 * Passes the result to the CallbackManager so the Facebook callback registered in
	 * facebookLogin fires. The form is then unlocked whatever the request and result codes are.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		callbackmanager.onActivityResult(requestCode, resultCode, data);
		disableActivity(false);
	}
	
}
