/*
 * Data for one followed user, displayed by FollowAdapter. followState holds "1" or "0" as a
 * String, and FollowAdapter rewrites it after a successful follow or unfollow so that a rebound
 * row shows the new state.
 */
package com.evtebex.android.activity.minepage;

public class FollowItem {

	int sex;
	int memberId;
	String avatarUrl;
	String nickname;
	String followState;

	public int getMemberId() {
		return memberId;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setFollowState(String followState) {
		this.followState = followState;
	}

	public String getFollowState() {
		return followState;
	}

}
