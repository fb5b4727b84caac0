/*
 * Collects one entry's author, media, text and counters, with no logic beyond getters and setters.
 * The constructor sets every String field to "" and chatRecords to an empty array, so a newly
 * built object returns no nulls. Because the setters store whatever they are given, null included,
 * this holds only until a setter runs. Every int starts at 0, whether written out or left to the
 * Java default.
 */
package com.evtebex.android.session.profile;

import com.alibaba.fastjson.JSONArray;

public class UserDetail {

    /**
     * dynamicType and type are stored separately, each with its own accessors; nothing here links
     * them.
     */
    int dynamicType;
    int type;
    String nickname;
    String picUrl;
    String avatar;
    String videoUrl;
    String title;
    String createTime;
    String content;
    /**
     * The constructor gives this an empty array; chatRecordsCount is a separate field and does not
     * follow the array's size.
     */
    JSONArray chatRecords;
    /**
     * The explicit zeros match Java's default for int, so removing them changes nothing.
     */
    int memberId = 0;
    int id;
    int isWorker = 0;
    int views = 0;
    int followFlag = 0;
    int isLike = 0;
    int isFar = 0;
    int likes = 0;
    int starsRecordsCount = 0;
    /**
     * The three counts are set independently and nothing ties them to the records they count.
     */
    int chatRecordsCount = 0;
    int giftRecordsCount = 0;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setChatRecords(JSONArray chatRecords) {
        this.chatRecords = chatRecords;
    }

    /**
     * Setting every String field to "" lets callers show or join the text without null checks, as
     * long as nothing later sets null.
     */
    public UserDetail() {
        nickname = "";
        picUrl = "";
        avatar = "";
        videoUrl = "";
        title = "";
        createTime = "";
        content = "";
        // Each object gets its own empty array, so records added through the getter stay with that
        // object.
        chatRecords = new JSONArray();
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getIsWorker() {
        return isWorker;
    }

    public void setIsWorker(int isWorker) {
        this.isWorker = isWorker;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setViews(int views) {
        this.views = views;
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

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setIsFar(int isFar) {
        this.isFar = isFar;
    }

    public String getTitle() {
        return title;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setStarsRecordsCount(int starsRecordsCount) {
        this.starsRecordsCount = starsRecordsCount;
    }

    public String getContent() {
        return content;
    }

    public void setChatRecordsCount(int chatRecordsCount) {
        this.chatRecordsCount = chatRecordsCount;
    }

    public int getViews() {
        return views;
    }

    public void setGiftRecordsCount(int giftRecordsCount) {
        this.giftRecordsCount = giftRecordsCount;
    }

    public int getFollowFlag() {
        return followFlag;
    }

    public void setDynamicType(int dynamicType) {
        this.dynamicType = dynamicType;
    }

    public int getIsLike() {
        return isLike;
    }

    public int getIsFar() {
        return isFar;
    }

    public int getLikes() {
        return likes;
    }

    public int getStarsRecordsCount() {
        return starsRecordsCount;
    }

    public int getChatRecordsCount() {
        return chatRecordsCount;
    }

    public int getGiftRecordsCount() {
        return giftRecordsCount;
    }

    public JSONArray getChatRecords() {
        return chatRecords;
    }

    public int getDynamicType() {
        return dynamicType;
    }
}
