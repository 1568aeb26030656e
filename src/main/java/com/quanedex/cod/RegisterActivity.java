/*
 * Registration screen that validates a typed username and password, hands them to the SDK's
 * register call, and reacts to the result code that comes back. onCreate must call initView before
 * setContentView, because window features can only be requested before content is set. It then
 * binds the views by resource name and creates the cipher used on success. On success the
 * credentials go into the USER_INFO preferences with the password encrypted, the login listener is
 * told and the screen closes. On failure the dialog closes, a message shows and the inputs are
 * unlocked.
 */
package com.quanedex.cod;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.quanedex.cod.utils.Common;
import com.quanedex.sdk.LoginResult;
import com.quanedex.sdk.QuaneDexSDK;
import com.quanedex.sdk.RegisterParams;
import com.quanedex.sdk.SDKCallbackListener;
import com.quanedex.sdk.SDKCallbackListenerNullException;
import com.quanedex.sdk.utils.BaseUtils;
import com.quanedex.sdk.utils.DesUtils;
import com.lorberix.dgs.QuaneDexYeto;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends Activity {

	private final String TAG = "QuaneDexSDK";
	private ProgressDialog progressDialog;
	private EditText edtUserName, edtPassword, edtConfirmPassword;
	private ImageView btnGoBack;
	private Button btnRegister;
	private String txtUserName, txtPassword, txtConfirmPassword;

	/**
	 * Created in onCreate and used only in the success callback, to encrypt the password before it
	 * is stored.
	 */
	DesUtils des;

	/**
	 * Same seed as LoginActivity, so both screens build their DesUtils from one key.
	 */
	public static final String seed = LoginActivity.seed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since requestWindowFeature throws once content has been
		// set.
		initView();
		setContentView(Common.getResourceId(getApplication()
				.getApplicationContext(), "quanedex_activity_register",
				"layout", getPackageName()));
		findViewsById();
		setEventListener();
		des = new DesUtils(seed);
	}

	/**
	 * Each view is found by its resource name through Common.getResourceId, so these names must
	 * match the ids in the quanedex_activity_register layout.
	 */
	private void findViewsById() {
		edtUserName = findViewById(Common.getResourceId(
				getApplicationContext(), "txt_username", "id",
				getPackageName()));
		edtPassword = findViewById(Common.getResourceId(
				getApplicationContext(), "txt_password", "id",
				getPackageName()));
		edtConfirmPassword = findViewById(Common.getResourceId(
				getApplicationContext(), "txt_confirm_password", "id",
				getPackageName()));
		btnGoBack = findViewById(Common.getResourceId(
				getApplicationContext(), "btn_goback", "id", getPackageName()));
		btnRegister = findViewById(Common.getResourceId(
				getApplicationContext(), "btn_register", "id",
				getPackageName()));
	}

	private void initView() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Fullscreen is forced only on versions below Jelly Bean; newer ones keep the default
		// window flags.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// Locks the screen to landscape, letting the sensor pick which of the two landscape
			// sides.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}

	private void setEventListener() {
		btnGoBack.setOnClickListener(goBackListener);
		btnRegister.setOnClickListener(registerListener);
	}

	private View.OnClickListener goBackListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(RegisterActivity.this, LoginActivity.class);
			// CLEAR_TOP reuses an existing LoginActivity in the task and removes what sits above
			// it, rather than stacking a new copy; finish then closes this screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			RegisterActivity.this.finish();
		}
	};

	private View.OnClickListener registerListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Values are trimmed, so a field holding only spaces counts as empty in the checks
			// below.
			txtUserName = edtUserName.getText().toString().trim();
			txtPassword = edtPassword.getText().toString().trim();
			txtConfirmPassword = edtConfirmPassword.getText().toString().trim();

			// Checks run in order and the first failure shows its toast and returns. For example
			// "abc" with passwords "secret1" and "secret2" stops at the mismatch, before the
			// username length is checked.
			if (BaseUtils.isNullOrEmpty(txtUserName)
					|| BaseUtils.isNullOrEmpty(txtPassword)
					|| BaseUtils.isNullOrEmpty(txtConfirmPassword)) {
				Toast.makeText(
						RegisterActivity.this,
						getString(Common.getResourceId(
								getApplicationContext(),
								"error_no_username_pwd", "string",
								getPackageName())), Toast.LENGTH_SHORT).show();
				return;
			}

			if (!txtPassword.equals(txtConfirmPassword)) {
				Toast.makeText(
						RegisterActivity.this,
						getString(Common.getResourceId(
								getApplicationContext(),
								"error_password_notmatch", "string",
								getPackageName())), Toast.LENGTH_SHORT).show();
				return;
			}

			// Username must be 6 to 20 characters after trimming: 5 is rejected, 6 and 20 pass, 21
			// is rejected.
			if (txtUserName.length() < 6) {
				Toast.makeText(
						RegisterActivity.this,
						getString(Common.getResourceId(getApplicationContext(),
								"error_username_less6", "string",
								getPackageName())), Toast.LENGTH_SHORT).show();
				return;
			}

			if (txtUserName.length() > 20) {
				Toast.makeText(
						RegisterActivity.this,
						getString(Common.getResourceId(getApplicationContext(),
								"error_username_more20", "string",
								getPackageName())), Toast.LENGTH_SHORT).show();
				return;
			}

			// Same 6 to 20 range for the password. The confirm field needs no length check, since
			// it already equals the password.
			if (txtPassword.length() < 6) {
				Toast.makeText(
						RegisterActivity.this,
						getString(Common.getResourceId(
								getApplicationContext(), "error_password_less6",
								"string", getPackageName())), Toast.LENGTH_SHORT)
						.show();
				return;
			}

			if (txtPassword.length() > 20) {
				Toast.makeText(
						RegisterActivity.this,
						getString(Common.getResourceId(
								getApplicationContext(),
								"error_password_more20", "string",
								getPackageName())), Toast.LENGTH_SHORT).show();
				return;
			}

			// The network check comes after all local checks, so input errors are reported even
			// when offline.
			if (!BaseUtils.isNetworkAvailable(getBaseContext())) {
				Toast.makeText(
						getApplicationContext(),
						getString(Common.getResourceId(
								getApplicationContext(), "error_no_internet_connection",
								"string", getPackageName())),
						Toast.LENGTH_LONG).show();

				return;
			}

			progressDialog = new ProgressDialog(RegisterActivity.this,
					android.R.style.Theme_DeviceDefault_Panel);
			// The dialog cannot be cancelled by back or an outside touch, so only the callback
			// paths below dismiss it.
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setMessage(getString(Common.getResourceId(
					getApplicationContext(), "msg_registering", "string",
					getPackageName())));
			progressDialog.setProgress(0);
			progressDialog.setMax(100);
			progressDialog.show();

			// Locks the inputs and the button so a second tap cannot start another registration
			// while one is pending.
			disableActivity(true);

			final RegisterParams registerInfo = new RegisterParams();
			registerInfo.set_userName(txtUserName);
			registerInfo.set_password(txtPassword);

			register(registerInfo);

		}
	};

	private void disableActivity(boolean blnParam) {
		if (blnParam) {
			edtUserName.setEnabled(false);
			edtPassword.setEnabled(false);
			edtConfirmPassword.setEnabled(false);
			btnRegister.setClickable(false);
		} else {
			edtUserName.setEnabled(true);
			edtPassword.setEnabled(true);
			edtConfirmPassword.setEnabled(true);
			btnRegister.setClickable(true);
		}
	}

	/**
	 * The callback switches on the SDK's code: 1001, 1002 or 1003 each reset the screen, while any
	 * other code matches no case and leaves the dialog showing and the inputs locked.
	 */
	private void register(final RegisterParams registerInfo) {
		try {
			QuaneDexSDK.getInstance().register(this, registerInfo,
					new SDKCallbackListener<LoginResult>() {
						@Override
						public void callback(int code, LoginResult registerResult) {
							Log.v(TAG, Integer.toString(code));
							switch (code) {
							// registration succeeded
							case 1001:
								try {
							        // Reports the completed registration to AppsFlyer, with the
							        // username as the customer user id.
							        Map<String, Object> eventValue = new HashMap<String, Object>();
							        eventValue.put("af_customer_user_id", registerInfo.get_userName());
									AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_complete_registration", eventValue);

									// Marks the user as saved and auto-login. The username is
									// stored as plain text and the password is encrypted with des;
									// commit writes synchronously.
									SharedPreferences sharedPreferences = getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
									SharedPreferences.Editor sharedEditor = sharedPreferences.edit();
									sharedEditor.putBoolean("isSavedUser", true);
									sharedEditor.putBoolean("isAutoLogin", true);
									sharedEditor.putString("userName", registerInfo.get_userName());
									sharedEditor.putString("password", des.encrypt(registerInfo.get_password()));
									sharedEditor.commit();

									// Passes the same code and result to the listener held by
									// QuaneDexYeto. If any step above throws, the trace is printed
									// and the screen stays open, yet the dialog is still dismissed
									// and the success toast still shown.
									QuaneDexYeto.getInstance().getLoginListener().callback(code, registerResult);
									RegisterActivity.this.finish();
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								Toast.makeText(
										getApplicationContext(),
										getString(Common.getResourceId(
												getApplicationContext(),
												"msg_register_successful",
												"string", getPackageName())),
										Toast.LENGTH_LONG).show();
								break;
							// registration rejected
							case 1002:
								String errMsg;

								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}

								// Prefers the server's message and falls back to the local failure
								// string when it is empty.
								if (!registerResult.get_stateMessage().isEmpty()) {
									errMsg = registerResult.get_stateMessage();
								} else {
									errMsg = getString(Common.getResourceId(
											getApplicationContext(),
											"msg_register_failure", "string",
											getPackageName()));
								}

								Toast.makeText(getApplicationContext(), errMsg,
										Toast.LENGTH_LONG).show();
								
								// runOnUiThread runs the unlock at once if already on the UI
								// thread, and posts it there otherwise.
								RegisterActivity.this.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										disableActivity(false);
									}
								});
								break;
							// server error
							case 1003:
								String regErrMsg;

								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}

								// As in the 1002 case, the server message wins, falling back to
								// the server-error string.
								if (!registerResult.get_stateMessage().isEmpty()) {
									regErrMsg = registerResult.get_stateMessage();
								} else {
									regErrMsg = getString(Common.getResourceId(
											getApplicationContext(),
											"msg_server_error", "string",
											getPackageName()));
								}
								
								Toast.makeText(getApplicationContext(), regErrMsg,
										Toast.LENGTH_LONG).show();

								RegisterActivity.this.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										disableActivity(false);
									}
								});
								break;
							}
						}
					});
		} catch (SDKCallbackListenerNullException e) {
			// When the SDK throws instead of calling back, the dialog and inputs are reset here
			// the same way as in the failure cases.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			RegisterActivity.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					disableActivity(false);
				}
			});
			e.printStackTrace();
		}
	}
	
}
