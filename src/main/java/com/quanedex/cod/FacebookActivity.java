/*
 * Runs a Facebook screen where the player can like a page, share a link and invite friends for the
 * game role named in the launch intent's extras. onCreate reads switches, share content and slider
 * image names from the "QUANEDEX_FB_INFO" preferences and wires the buttons. Each action checks
 * the network, goes through a Facebook login or dialog, and on success sends the game, server,
 * role, account and Facebook ids to QuaneDexSDK. Every Facebook result arrives through
 * onActivityResult, which hands it to the one shared callbackManager. That manager then routes it
 * to the login, share or invite callback registered on it.
 */
package com.quanedex.cod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.internal.LikeButton;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareDialog;
import com.quanedex.cod.utils.Common;
import com.quanedex.sdk.FacebookInviteParams;
import com.quanedex.sdk.FacebookLikeParams;
import com.quanedex.sdk.FacebookShareParams;
import com.quanedex.sdk.QuaneDexSDK;
import com.quanedex.sdk.SDKCallbackListener;
import com.quanedex.sdk.SDKCallbackListenerNullException;
import com.quanedex.sdk.SDKResult;
import com.quanedex.sdk.utils.BaseUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This screen runs Facebook like, share and invite for a game role. Each completed action is
 * reported to the QuaneDex server.
 */
public class FacebookActivity extends Activity
{
	private final String TAG = "QuaneDexSDK";
	private LikeButton btnLike;
	private ShareDialog shareDialog;
	private CallbackManager callbackManager;
	private AppInviteDialog mInviteDialog;
	private SliderLayout mSlider;
	
	private LikeView likeView;
	private ImageView btnShare;
	private ImageView btnInvite;
	private ImageView btnDesc;
	private ImageView btnFbPageUrl;
	private Button btnClose;

	/**
	 * The three enable switches default to true; isLiked is read only here, so a like stored later
	 * takes effect the next time the screen is created.
	 */
	private Boolean isLikeEnabled;
	private Boolean isShareEnabled;
	private Boolean isInviteEnabled;
	private Boolean isLiked;
	/**
	 * Share link, image and text, plus the invite app link, come from preferences and default to
	 * empty strings; the share and invite listeners test them for emptiness.
	 */
	private String sharedUrl;
	private String sharedImage;
	private String sharedContent;
	private String appLinkUrl;

	/**
	 * Request code under which the invite dialog's callback is registered, so callbackManager can
	 * route that dialog's result to it.
	 */
	private int FB_REQUEST_CODE = 10000;
	private String _fbPageId;
	/**
	 * Server, role and account ids come from the launch intent's extras and are sent with every
	 * like, share and invite report.
	 */
	private String _serverId;
	private String _roleId;
	private String _accountId;

	/**
	 * Image names are appended to the SDK's Facebook image base URL to build the slider pictures.
	 */
	private String likeImageName;
	private String shareImageName;
	private String inviteImageName;

	private LoginManager loginManager;
	protected SharedPreferences sharedData;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The Facebook SDK is initialised before super.onCreate and before any Facebook widget or
		// CallbackManager is created, since those rely on it.
		FacebookSdk.sdkInitialize(getApplicationContext());
		super.onCreate(savedInstanceState);
		// Layout, views, strings and drawables are all looked up by resource name through
		// Common.getResourceId, not through generated R constants.
		setContentView(Common.getResourceId(getApplication().getApplicationContext(), "quanedex_activity_facebook", "layout", getPackageName()));
		// One CallbackManager serves the share dialog, both login flows and the invite dialog;
		// onActivityResult feeds it every result.
		callbackManager = CallbackManager.Factory.create();
		sharedData = getSharedPreferences("QUANEDEX_FB_INFO", Context.MODE_PRIVATE);
		// The page id stored in preferences wins; without one, the facebook_page_id string
		// resource is used.
		_fbPageId = sharedData.getString("fb_pageid", getString(Common.getResourceId(getApplicationContext(), "facebook_page_id", "string", getPackageName())));
		isLikeEnabled = sharedData.getBoolean("like_activity", true);
		isShareEnabled = sharedData.getBoolean("share_activity", true);
		isInviteEnabled = sharedData.getBoolean("invite_activity", true);
		// Defaults to false, so the like report runs on every tap until a confirmed like has been
		// stored.
		isLiked = sharedData.getBoolean("isLiked", false);
		sharedUrl = sharedData.getString("shared_url", "");
		sharedImage = sharedData.getString("shared_image", "");
		sharedContent = sharedData.getString("shared_content", "");
		appLinkUrl = sharedData.getString("applinkurl", "");
		likeImageName = sharedData.getString("like_imageName", "");
		shareImageName = sharedData.getString("share_imageName", "");
		inviteImageName = sharedData.getString("invite_imageName", "");
		btnClose = findViewById(Common.getResourceId(getApplicationContext(), "btnClose", "id", getPackageName()));
		btnShare = findViewById(Common.getResourceId(getApplicationContext(), "btnShare", "id", getPackageName()));
		btnInvite = findViewById(Common.getResourceId(getApplicationContext(), "btnInvite", "id", getPackageName()));
		btnDesc = findViewById(Common.getResourceId(getApplicationContext(), "btnDesc", "id", getPackageName()));
		btnFbPageUrl = findViewById(Common.getResourceId(getApplicationContext(), "btnFbPageUrl", "id", getPackageName()));
		btnClose.setOnClickListener(closeListener);
		btnShare.setOnClickListener(shareListener);
		btnInvite.setOnClickListener(inviteListener);
		btnDesc.setOnClickListener(descListener);
		btnFbPageUrl.setOnClickListener(fbPageUrlListener);
		likeView = findViewById(Common.getResourceId(getApplicationContext(), "likeView", "id", getPackageName()));
		likeView.setBackgroundResource(Common.getResourceId(getApplicationContext(), "btn_like", "drawable", getPackageName()));
		likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
		// The like widget targets the configured page id as a PAGE object.
		likeView.setObjectIdAndType(_fbPageId, LikeView.ObjectType.PAGE);
		likeView.setEnabled(isLikeEnabled);
		btnShare.setEnabled(isShareEnabled);
		btnInvite.setEnabled(isInviteEnabled);
		// Reaches into the LikeView's own child layout: the first child must be a LinearLayout
		// whose first child is the LikeButton, or the casts throw ClassCastException.
		btnLike = (LikeButton) ((LinearLayout) likeView.getChildAt(0)).getChildAt(0);
		btnLike.setBackgroundResource(Common.getResourceId(getApplicationContext(), "btn_like", "drawable", getPackageName()));
		// The touch listener adds the server report to a tap while leaving the widget's own like
		// handling in place.
		btnLike.setOnTouchListener(likeTouchListener);
		// The activity must be started with extras; calling getString on a null Bundle would throw
		// a NullPointerException.
		Bundle b = getIntent().getExtras();
		_serverId = b.getString("serverid");
		_roleId = b.getString("roleid");
		_accountId = b.getString("accountid");
		Log.v(TAG, "accountid: " + _accountId);
		shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager, shareCallback);
		// A missing server or role id shows a message and finishes the screen after 2000 ms; setup
		// below still runs meanwhile, so the screen appears briefly.
		if (Common.isNullOrEmpty(_serverId) || Common.isNullOrEmpty(_roleId))
		{
			Toast.makeText(FacebookActivity.this, getString(Common.getResourceId(getApplicationContext(), "msg_svrid_roleid_isempty", "string", getPackageName())), Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					FacebookActivity.this.finish();
				}
			}, 2000);
		}
		// UI Initialization
		mSlider = findViewById(Common.getResourceId(getApplicationContext(), "slider", "id", getPackageName()));
		// Slide labels map to full image URLs; a HashMap gives no fixed slide order, and empty
		// image names are skipped, so no names means no slides.
		HashMap<String, String> url_maps = new HashMap<String, String>();
		if (!Common.isNullOrEmpty(likeImageName))
		{
			// The name is appended to the base URL with no separator, so base "B" and name
			// "like.png" give "Blike.png".
			url_maps.put("LIKE IMAGE", QuaneDexSDK.getInstance().getFacebookImageURL() + likeImageName);
			Log.v(TAG, likeImageName);
		}
		if (!Common.isNullOrEmpty(shareImageName))
		{
			url_maps.put("SHARE IMAGE", QuaneDexSDK.getInstance().getFacebookImageURL() + shareImageName);
			Log.v(TAG, shareImageName);
		}
		if (!Common.isNullOrEmpty(inviteImageName))
		{
			url_maps.put("INVITE IMAGE", QuaneDexSDK.getInstance().getFacebookImageURL() + inviteImageName);
			Log.v(TAG, inviteImageName);
		}
		for (String name : url_maps.keySet())
		{
			DefaultSliderView sliderView = new DefaultSliderView(this);
			sliderView.image(url_maps.get(name)).setScaleType(BaseSliderView.ScaleType.Fit);
			// The label is kept in each slide's bundle under "extra".
			sliderView.getBundle().putString("extra", name);
			mSlider.addSlider(sliderView);
		}
		mSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
		mSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
		mSlider.setCustomAnimation(new DescriptionAnimation());
		mSlider.setDuration(4000);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	private View.OnClickListener closeListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			finish();
		}
	};

	/**
	 * Opens the facebook_page_url string resource in a browser; finish only schedules the close,
	 * so startActivity afterwards still runs from this activity.
	 */
	private View.OnClickListener fbPageUrlListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setData(Uri.parse(getString(Common.getResourceId(getApplicationContext(), "facebook_page_url", "string", getPackageName()))));
			FacebookActivity.this.finish();
			startActivity(intent);
		}
	};

	private View.OnClickListener descListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The description screen reads its HTML from the same preferences file.
			Intent intent = new Intent(getBaseContext(), FacebookActivityDesc.class);
			startActivity(intent);
		}
	};

	private View.OnClickListener shareListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// 触发分享
			Log.v(TAG, "share button clicked");
			if (BaseUtils.isNetworkAvailable(getApplicationContext()))
			{
				// Sharing is refused only when all three parts are empty; if any one is set, the
				// empty ones are still parsed into empty Uris.
				if (Common.isNullOrEmpty(sharedUrl) && Common.isNullOrEmpty(sharedImage) && Common.isNullOrEmpty(sharedContent))
				{
					Toast.makeText(FacebookActivity.this, getString(Common.getResourceId(getApplicationContext(), "msg_shared_content_isempty", "string", getPackageName())), Toast.LENGTH_SHORT).show();
				}
				else
				{
					ShareLinkContent content = new ShareLinkContent.Builder()
						.setContentUrl(Uri.parse(sharedUrl))
						.setImageUrl(Uri.parse(sharedImage))
						.setContentDescription(sharedContent)
						.build();
					// When the dialog cannot show link content, the tap does nothing further.
					if (ShareDialog.canShow(ShareLinkContent.class))
						ShareDialog.show(FacebookActivity.this, content);
				}
			}
			else
			{
				Toast.makeText(getApplicationContext(), getString(Common.getResourceId(getApplicationContext(), "error_no_internet_connection", "string", getPackageName())), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * On a successful post, this reports the game, server, role, account, Facebook user and post
	 * id to the QuaneDex server.
	 */
	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>()
	{
		@Override
		public void onCancel()
		{
			Log.v(TAG, "分享取消");
			Toast.makeText(FacebookActivity.this, getString(Common.getResourceId(getApplicationContext(), "msg_share_canceled", "string", getPackageName())), Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onError(
			FacebookException error)
		{
			Log.v(TAG, "分享失败, Error: " + error.getMessage());
			Toast.makeText(FacebookActivity.this, getString(Common.getResourceId(getApplicationContext(), "msg_share_failure", "string", getPackageName())), Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onSuccess(
			Sharer.Result result)
		{
			Log.v(TAG, "PostId: " + result.getPostId());
			FacebookShareParams params = new FacebookShareParams();
			params.set_gameId(Integer.toString(QuaneDexSDK.getInstance().getGameId()));
			params.set_serverId(_serverId);
			params.set_roleId(_roleId);
			params.set_accountId(_accountId);
			// User id and token come from the current access token rather than a login result, so
			// a Facebook session must already exist here.
			params.set_fbUserId(AccessToken.getCurrentAccessToken().getUserId());
			params.set_token(AccessToken.getCurrentAccessToken().getToken());
			params.set_fbPostId(result.getPostId());
			try
			{
				// The server answer arrives in the listener: state 1001 also logs an AppsFlyer
				// "af_share" event and shows the message longer, while any other state shows the
				// server's message briefly.
				QuaneDexSDK.getInstance().syncFacebookShare(params, new SDKCallbackListener<SDKResult>()
				{
					@Override
					public void callback(int stateId, SDKResult result)
					{
						String message = result.get_stateMsg();
						Log.v(TAG, message);
						switch (stateId)
						{
							case 1001:
								Map<String, Object> eventValue = new HashMap<String, Object>();
								eventValue.put("af_description", "Shared");
								AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_share", eventValue);
								Toast.makeText(FacebookActivity.this, message, Toast.LENGTH_LONG).show();
								break;
							default:
								Toast.makeText(FacebookActivity.this, message, Toast.LENGTH_SHORT).show();
								break;
						}
					}
				});
			}
			catch (SDKCallbackListenerNullException e)
			{
				e.printStackTrace();
			}
		}
	};

	private View.OnClickListener inviteListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Passes the app link read from preferences in onCreate.
			openDialogInvite(appLinkUrl);
		}
	};

	/**
	 * This checks the network and a non-empty app link, logs in with read permissions, then shows
	 * the invite dialog. A successful invite is reported to the QuaneDex server.
	 */
	public void openDialogInvite(final String appLinkUrl)
	{
		// A new invite dialog is created on each call, so callbacks never pile up on an old one.
		mInviteDialog = new AppInviteDialog(this);
		if (BaseUtils.isNetworkAvailable(getApplicationContext()))
		{
			if (Common.isNullOrEmpty(appLinkUrl))
			{
				Log.v(TAG, "邀请内容App Link Url不能为空");
				Toast.makeText(FacebookActivity.this, getString(Common.getResourceId(getApplicationContext(), "msg_invite_content_isempty", "string", getPackageName())), Toast.LENGTH_SHORT).show();
			}
			else
			{
				if (callbackManager == null)
				{
					callbackManager = CallbackManager.Factory.create();
				}
				// Login is started first and its callback registered right after; the result only
				// comes back later through onActivityResult, so it finds the handler in place.
				List<String> permissionNeeds = Arrays.asList("public_profile", "email", "user_friends");
				loginManager = LoginManager.getInstance();
				loginManager.logInWithReadPermissions(FacebookActivity.this, permissionNeeds);
				// Like and invite register on the same LoginManager and callbackManager, so
				// whichever flow registered last receives the next login result.
				loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>()
				{
					@Override
					public void onSuccess(final LoginResult loginResult)
					{
						// If the invite dialog cannot be shown, a successful login ends with
						// nothing visible.
						if (AppInviteDialog.canShow())
						{
							AppInviteContent content = new AppInviteContent.Builder().setApplinkUrl(appLinkUrl).build();
							mInviteDialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>()
							{
								@Override
								public void onSuccess(AppInviteDialog.Result result)
								{
									Log.v(TAG, AccessToken.getCurrentAccessToken().getUserId());
									FacebookInviteParams params = new FacebookInviteParams();
									params.set_gameId(Integer.toString(QuaneDexSDK.getInstance().getGameId()));
									params.set_serverId(_serverId);
									params.set_roleId(_roleId);
									params.set_accountId(_accountId);
									// Unlike sharing, the invite report takes user id and token
									// from this login's result.
									params.set_fbUserId(loginResult.getAccessToken().getUserId());
									params.set_token(loginResult.getAccessToken().getToken());
									// Marks the report as a completed invite.
									params.set_fbInvited(1);
									try
									{
										QuaneDexSDK.getInstance().syncFacebookInvite(params, new SDKCallbackListener<SDKResult>()
										{
											@Override
											public void callback(int stateId, SDKResult result)
											{
												String message = result.get_stateMsg();
												Log.v(TAG, message);
												switch (stateId)
												{
													// State 1001 logs an AppsFlyer "af_invite" event and
													// shows the message longer; other states show it
													// briefly.
													case 1001:
														Map<String, Object> eventValue = new HashMap<String, Object>();
														eventValue.put("af_description", "Invited");
														AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_invite", eventValue);
														Toast.makeText(FacebookActivity.this, message, Toast.LENGTH_LONG).show();
														break;
													default:
														Toast.makeText(FacebookActivity.this, message, Toast.LENGTH_SHORT).show();
														break;
												}
											}
										});
									}
									catch (SDKCallbackListenerNullException e)
									{
										e.printStackTrace();
									}
								}
								
								// Cancelling or failing the invite dialog closes the whole screen.
								@Override
								public void onCancel()
								{
									Log.v(TAG, "用户邀请取消");
									FacebookActivity.this.finish();
								}
								
								@Override
								public void onError(
									FacebookException error)
								{
									Log.e(TAG, "FB invite error: " + error.getMessage());
									finish();
								}
							}, FB_REQUEST_CODE);
							mInviteDialog.show(content);
						}
					}
					
					// A cancelled or failed invite login is only logged and leaves the screen
					// open.
					@Override
					public void onCancel()
					{
						Log.v(TAG, "邀请登录取消");
					}
					
					@Override
					public void onError(FacebookException error)
					{
						Log.v(TAG, "邀请登录错误");
					}
				});
			}
		}
		else
		{
			Toast.makeText(getApplicationContext(), getString(Common.getResourceId(getApplicationContext(), "error_no_internet_connection", "string", getPackageName())), Toast.LENGTH_SHORT).show();
		}
	}
	
	private View.OnTouchListener likeTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Only the finger-up event acts; down and move events pass straight through.
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				if (BaseUtils.isNetworkAvailable(getApplicationContext()))
				{
					// Once a like is stored, taps no longer log in or report; the widget still
					// handles the tap itself.
					if (!isLiked)
					{
						if (callbackManager == null)
						{
							callbackManager = CallbackManager.Factory.create();
						}
						// Same read permissions as the invite login, in a different order.
						List<String> permissionNeeds = Arrays.asList("public_profile", "user_friends", "email");
						loginManager = LoginManager.getInstance();
						loginManager.logInWithReadPermissions(FacebookActivity.this, permissionNeeds);
						loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>()
						{
							@Override
							public void onSuccess(LoginResult loginResult)
							{
								FacebookLikeParams params = new FacebookLikeParams();
								params.set_gameId(Integer.toString(QuaneDexSDK.getInstance().getGameId()));
								params.set_serverId(_serverId);
								params.set_roleId(_roleId);
								params.set_accountId(_accountId);
								// The like report uses the token from this login's result.
								params.set_fbUserId(loginResult.getAccessToken().getUserId());
								params.set_token(loginResult.getAccessToken().getToken());
								try
								{
									QuaneDexSDK.getInstance().syncFacebookLike(params, new SDKCallbackListener<SDKResult>()
									{
										@Override
										public void callback(int stateId, SDKResult result)
										{
											String message = result.get_stateMsg();
											Log.v(TAG, message);
											switch (stateId)
											{
												// Only state 1001 saves isLiked; commit writes the
												// preference synchronously before the toast appears,
												// while the isLiked field keeps its old value until
												// the next onCreate.
												case 1001:
													SharedPreferences.Editor editor = sharedData.edit();
													editor.putBoolean("isLiked", true);
													editor.commit();
													Toast.makeText(FacebookActivity.this, message, Toast.LENGTH_LONG).show();
													break;
												default:
													Toast.makeText(FacebookActivity.this, message, Toast.LENGTH_SHORT).show();
													break;
											}
										}
									});
								}
								catch (SDKCallbackListenerNullException e)
								{
									e.printStackTrace();
								}
							}
							
							@Override
							public void onCancel()
							{
								Log.v(TAG, "Login Cancel");
							}
							
							@Override
							public void onError(FacebookException error)
							{
								Log.v(TAG, "Facebook Error: " + error.getMessage());
								// The failure toast joins the msg_like_failure text with the
								// Facebook error message.
								Toast.makeText(FacebookActivity.this, getString(Common.getResourceId(getApplicationContext(), "msg_like_failure", "string", getPackageName())) + ": " + error.getMessage(), Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}
			// Returning false leaves the event unconsumed, so the LikeButton still performs its
			// own like action.
			return false;
		}
	};
	
	@Override
	public void onActivityResult(
		int requestCode,
		int resultCode,
		Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, whatever its request code, goes to callbackManager, which calls the
		// matching login, share or invite callback; without this forwarding none of them would
		// fire.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
