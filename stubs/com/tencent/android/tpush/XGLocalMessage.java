// Stand-in for the Tencent XG push SDK: a local notification handed to XGPushManager.addLocalNotification.
package com.tencent.android.tpush;

public class XGLocalMessage {

	private int type;
	private String date;
	private String title;
	private String content;

	public void setType(int type) {
		this.type = type;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
