// Stand-in for the Tencent XG push SDK: a notification that was clicked (actionType 0) or cleared (actionType 2),
// given to XGPushBaseReceiver.onNotifactionClickedResult.
package com.tencent.android.tpush;

public class XGPushClickedResult {

	private long actionType;
	private String title;
	private String content;
	private String customContent;

	public XGPushClickedResult(long actionType, String title, String content, String customContent) {
		this.actionType = actionType;
		this.title = title;
		this.content = content;
		this.customContent = customContent;
	}

	public long getActionType() {
		return actionType;
	}

	// JSON text of the notification's custom key-values, or null.
	public String getCustomContent() {
		return customContent;
	}

	@Override
	public String toString() {
		return "XGPushClickedResult [actionType=" + actionType + ", title=" + title
				+ ", content=" + content + ", customContent=" + customContent + "]";
	}
}
