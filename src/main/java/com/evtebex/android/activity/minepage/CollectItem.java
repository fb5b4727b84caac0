/*
 * Plain data holder for one collected post displayed by CollectAdapter. Its fields are
 * package-private and the setters do no checks, so nulls and empty strings reach the adapter
 * unchanged.
 */
package com.evtebex.android.activity.minepage;

public class CollectItem {

	int dynamicId;
	int memberId;
	String headUrl;
	String nickname;
	String title;
	String content;
	/**
	 * May hold several URLs separated by commas; CollectAdapter loads only the first.
	 */
	String imageUrls;
	/**
	 * Kept as Strings and passed straight to TextView.setText by CollectAdapter.
	 */
	String likeCount;
	String seenCount;
	/**
	 * CollectAdapter treats 0 as not liked and any other value as liked.
	 */
	int isLike;

	public int getDynamicId() {
		return dynamicId;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public void setDynamicId(int dynamicId) {
		this.dynamicId = dynamicId;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIsLike(int isLike) {
		this.isLike = isLike;
	}

	public String getNickname() {
		return nickname;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setImageUrls(String imageUrls) {
		this.imageUrls = imageUrls;
	}

	public String getContent() {
		return content;
	}

	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}

	public String getImageUrls() {
		return imageUrls;
	}

	public void setSeenCount(String seenCount) {
		this.seenCount = seenCount;
	}

	public String getLikeCount() {
		return likeCount;
	}

	public String getSeenCount() {
		return seenCount;
	}

	public int getIsLike() {
		return isLike;
	}

}
