/*
 * Holds one profile entry: text, media URLs, author data, counters and chat records. It has no
 * logic, and several fields can only be written, not read back. Only chatRecords starts with a
 * value; every other reference field starts null and every int starts at 0 until a setter runs.
 */
package com.evtebex.android.model;

import com.alibaba.fastjson.JSONArray;

public class ProfileBlock {

    String avatar;
    String content;
    String picUrl;
    String nickname;
    String videoUrl;
    String title;

    /**
     * The flag, like and star values are plain ints; nothing here limits them to any range.
     */
    int followFlag;
    int isLike;
    int likes;
    String createTime;
    /**
     * memberId, dynamicId and isLike have setters but no getters, so outside this package they can
     * be written but not read.
     */
    int memberId;
    int star;
    int dynamicId;

    /**
     * Starts as an empty array, so the getter returns a usable array until a setter stores
     * something else, null included.
     */
    JSONArray chatRecords = new JSONArray();

    public JSONArray getChatRecords() {
        return chatRecords;
    }

    public void setChatRecords(JSONArray chatRecords) {
        this.chatRecords = chatRecords;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getLikes() {
        return likes;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getFollowFlag() {
        return followFlag;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setFollowFlag(int followFlag) {
        this.followFlag = followFlag;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTitle() {
        return title;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getStar() {
        return star;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setDynamicId(int dynamicId) {
        this.dynamicId = dynamicId;
    }
}
