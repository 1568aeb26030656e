/*
 * Shows the HTML stored under "activity_desc" in the "QUANEDEX_FB_INFO" preferences, the same file
 * the Facebook screen reads, in a WebView with JavaScript turned off and a transparent background.
 * The close button finishes the activity.
 */
package com.quanedex.cod;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.quanedex.cod.utils.Common;

public class FacebookActivityDesc extends Activity
{
	private final String TAG = "QuaneDexSDK";
	private Button btnClose;
	private WebView webViewDesc;
	protected SharedPreferences sharedData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(Common.getResourceId(getApplication().getApplicationContext(), "quanedex_activity_fb_desc", "layout", getPackageName()));
		btnClose = findViewById(Common.getResourceId(getApplicationContext(), "btnClose", "id", getPackageName()));
		btnClose.setOnClickListener(closeListener);
		sharedData = getSharedPreferences("QUANEDEX_FB_INFO", Context.MODE_PRIVATE);
		String htmlData = sharedData.getString("activity_desc", "");
		Log.v(TAG, htmlData);
		// Unlike the other views, this WebView is found through the generated R constant rather
		// than by name.
		webViewDesc = findViewById(R.id.webViewDesc);
		webViewDesc.getSettings().setJavaScriptEnabled(false);
		webViewDesc.setBackgroundColor(Color.TRANSPARENT);
		// The HTML is passed as it is, not as a data URL, so '#', '%' and non-ASCII text show
		// unchanged. An empty description gives a blank page.
		webViewDesc.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
	}
	
	private View.OnClickListener closeListener = new View.OnClickListener()
	{
		@Override
		public void onClick(
			View v)
		{
			finish();
		}
	};
}
