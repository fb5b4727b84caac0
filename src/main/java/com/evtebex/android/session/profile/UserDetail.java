package com.evtebex.android.session.profile;

import com.alibaba.fastjson.JSONArray;

public class UserDetail {

    int memberId;
    int vip;
    String nickname;
    String avatar;
    String address;
    String distance;
    String nearMe;
    String storeAddress;
    String storeAddressMore;
    JSONArray dynamicList;
    int likeCount = 0;
    int fansCount;
    int rewardCount = 0;
    int viewCount = 0;
    int commentCount = 0;
    int shareCount = 0;
    int favoriteCount = 0;
    int followCount = 0;
    int visitCount = 0;
    int checkinCount = 0;
    int ratingCount = 0;

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setDynamicList(JSONArray dynamicList) {
        this.dynamicList = dynamicList;
    }

    public UserDetail() {
        nickname = "";
        avatar = "";
        address = "";
        distance = "";
        nearMe = "";
        storeAddress = "";
        storeAddressMore = "";
        dynamicList = new JSONArray();
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getRewardCount() {
        return rewardCount;
    }

    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getNickname() {
        return nickname;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setNearMe(String nearMe) {
        this.nearMe = nearMe;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setStoreAddress(String storeAddress) {
        this.storeAddress = storeAddress;
    }

    public String getAddress() {
        return address;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public void setStoreAddressMore(String storeAddressMore) {
        this.storeAddressMore = storeAddressMore;
    }

    public String getDistance() {
        return distance;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public String getNearMe() {
        return nearMe;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public String getStoreAddressMore() {
        return storeAddressMore;
    }

    public void setCheckinCount(int checkinCount) {
        this.checkinCount = checkinCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setRatingCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public int getShareCount() {
        return shareCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public int getVisitCount() {
        return visitCount;
    }

    public int getCheckinCount() {
        return checkinCount;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public JSONArray getDynamicList() {
        return dynamicList;
    }

    public int getMemberId() {
        return memberId;
    }

    // 动态列表用的名字：写入 MyDynamicAdapter 读取的同一字段
    public void setIsWorker(int rewardCount) {
        this.rewardCount = rewardCount;
    }

    public void setFollowFlag(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setId(int fansCount) {
        this.fansCount = fansCount;
    }

    public void setType(int vip) {
        this.vip = vip;
    }

    public void setPicUrl(String avatar) {
        this.avatar = avatar;
    }

    public void setTitle(String nearMe) {
        this.nearMe = nearMe;
    }

    public void setContent(String storeAddressMore) {
        this.storeAddressMore = storeAddressMore;
    }

    public void setChatRecordsCount(int checkinCount) {
        this.checkinCount = checkinCount;
    }

    public void setChatCount(int checkinCount) {
        this.checkinCount = checkinCount;
    }

    public void setCreateTime(String storeAddress) {
        this.storeAddress = storeAddress;
    }

    public void setGiftRecordsCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }

    public void setGiftCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }

    public void setIsLike(int shareCount) {
        this.shareCount = shareCount;
    }

    public void setIsFar(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public void setLikes(int followCount) {
        this.followCount = followCount;
    }

    public void setVideoUrl(String distance) {
        this.distance = distance;
    }

    public void setStarsRecordsCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public void setStarsCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public void setViews(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setChatRecords(JSONArray dynamicList) {
        this.dynamicList = dynamicList;
    }

    public void setDynamicType(int memberId) {
        this.memberId = memberId;
    }

    public int getId() {
        return fansCount;
    }

    public int getViews() {
        return viewCount;
    }
}
