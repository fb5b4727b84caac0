/*
 * Plain data holder for one item on the "mine" page: a sender nickname, a receiver nickname and a
 * content string, each read and written through a getter/setter pair.
 */
package com.evtebex.android.activity.minepage.info;

public class MinePageItem {

	 String fromNickname;
	 String toNickname;
	 String content;

	public String getFromNickname() {
		return fromNickname;
	}

	public void setFromNickname(String fromNickname) {
		this.fromNickname = fromNickname;
	}

	public String getToNickname() {
		return toNickname;
	}

	public void setToNickname(String toNickname) {
		this.toNickname = toNickname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
