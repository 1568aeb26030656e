package com.quanedex.sdk.constant;

public class SDKConfig {

	// Folders of the Facebook activity images on each host. They end in "/" because the image
	// name is appended to them.
	public static final String URL_DEV_FB_IMAGE = "https://devwebapi.vendor.example/webapi/FacebookActivity/Images/";
	public static final String URL_TEST_FB_IMAGE = "https://testwebapi.vendor.example/webapi/FacebookActivity/Images/";
	public static final String URL_LIVE_FB_IMAGE = "https://webapi.vendor.example/webapi/FacebookActivity/Images/";
}
