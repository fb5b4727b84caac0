/*
 * Stand-in for the youth Banner library (com.youth.banner, not served here): the page-tap listener.
 */
package com.youth.banner.listener;

public interface OnBannerListener {

	/** 点击了第 position 页（从 0 开始） */
	void OnBannerClick(int position);
}
