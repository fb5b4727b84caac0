package com.evtebex.android.activity.minepage;

public class FollowItem {

	int rank;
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

	public void setRank(int rank) {
		this.rank = rank;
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

	public void setAvatar(String avatar) { this.avatarUrl = avatar; }

	public void setIsFollow(String isFollow) { this.followState = isFollow; }

}
