/*
 * Plain holder for one work entry as WorkAdapter shows it: ids for opening its detail screen,
 * title, content, nickname, and picture and video URLs.
 */
package com.evtebex.android.activity.arround.adapter;

public class WorkItem{

	/**
	 * member_id and dynamic_id are passed to DetailActivity when the entry's row is tapped.
	 */
	private int member_id;
	private int dynamic_id;
	private String title;
	/**
	 * May hold several URLs joined by commas; WorkAdapter shows only the first.
	 */
	private String pic_url;
	private String video_url;
	private String content;
	private String nickname;

	public int getDynamicId() {
		return dynamic_id;
	}

	public void setDynamicId(int dynamic_id) {
		this.dynamic_id = dynamic_id;
	}

	public void setTitle(String title){
		this.title = title;
	}

	public int getMemberId() {
		return member_id;
	}

	public void setMemberId(int member_id) {
		this.member_id = member_id;
	}

	public void setPicUrl(String pic_url){
		this.pic_url = pic_url;
	}

	public String getTitle(){
		return this.title;
	}

	public void setVideoUrl(String video_url){
		this.video_url = video_url;
	}

	public String getNickname() {
		return nickname;
	}

	public void setContent(String content){
		this.content = content;
	}

	public String getPicUrl(){
		return this.pic_url;
	}

	public String getVideoUrl(){
		return this.video_url;
	}

	public String getContent(){
		return this.content;
	}
}
