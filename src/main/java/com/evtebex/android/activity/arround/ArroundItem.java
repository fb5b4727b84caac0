/*
 * Data holder for one row shown by ArroundAdapter, filled through setters and read through
 * getters.
 */
package com.evtebex.android.activity.arround;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ArroundItem {

    /**
     * store, coverUrl, vip, distance and storeAddressMore have setters but no getters here.
     */
    String store;
    String coverUrl;
    int vip;
    /**
     * dsCount and fsCount default to 0 and are shown by the adapter as plain numbers.
     */
    int dsCount;
    int fsCount;
    /**
     * storeName, storeAddress and cutPrice have no defaults and stay null until set.
     */
    String storeName;
    String storeAddress;
    String distance;
    String cutPrice;
    /**
     * nearMe is the value ArroundAdapter shows in the distance view.
     */
    String nearMe;
    String storeAddressMore;
    /**
     * The adapter reads pictures first; only when it is null does it fall back to pictureObject, reading
     * each of its values as a picture entry.
     */
    JSONArray pictures;
    JSONObject pictureObject;
    /**
     * 0 until setMemberId is called. The adapter copies it onto the holder, into each WorkItem and
     * into the member page intent.
     */
    int memberId = 0;
    /**
     * nickname and avatarUrl default to empty strings. The adapter treats empty and null alike,
     * showing the fallback name and the default avatar.
     */
    String nickname = "";
    String extra = "";
    String avatarUrl = "";

    public JSONArray getPictures() {
        return pictures;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setPictures(JSONArray pictures) {
        this.pictures = pictures;
    }

    public void setPictureObject(JSONObject pictureObject) {
        this.pictureObject = pictureObject;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public JSONObject getPictureObject() {
        return pictureObject;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setDsCount(int dsCount) {
        this.dsCount = dsCount;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setFsCount(int fsCount) {
        this.fsCount = fsCount;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setNearMe(String nearMe) {
        this.nearMe = nearMe;
    }

    public String getNearMe() {
        return nearMe;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public int getDsCount() {
        return dsCount;
    }

    public void setStoreAddress(String storeAddress) {
        this.storeAddress = storeAddress;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreAddressMore(String storeAddressMore) {
        this.storeAddressMore = storeAddressMore;
    }

    public String getCutPrice() {
        return cutPrice;
    }

    public void setCutPrice(String cutPrice) {
        this.cutPrice = cutPrice;
    }

    public int getFsCount() {
        return fsCount;
    }
}
