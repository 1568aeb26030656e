// Stand-in for the Tencent XG push SDK: a notification that was shown, given to XGPushBaseReceiver.onNotifactionShowedResult.
package com.tencent.android.tpush;

public class XGPushShowedResult {

	private String title;
	private String content;
	private String customContent;

	public XGPushShowedResult(String title, String content, String customContent) {
		this.title = title;
		this.content = content;
		this.customContent = customContent;
	}

	// JSON text of the notification's custom key-values, or null.
	public String getCustomContent() {
		return customContent;
	}

	@Override
	public String toString() {
		return "XGPushShowedResult [title=" + title + ", content=" + content
				+ ", customContent=" + customContent + "]";
	}
}
