/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library, not served here):
 * the label setters of a loading layout (header or footer).
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	/** 拉动中（未到释放距离）显示的文字 */
	void setPullLabel(CharSequence pullLabel);

	/** 刷新中显示的文字 */
	void setRefreshingLabel(CharSequence refreshingLabel);

	/** 拉过释放距离后显示的文字 */
	void setReleaseLabel(CharSequence releaseLabel);
}
