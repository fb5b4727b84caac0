package com.evtebex.android.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class NearbyInfo {

    String nickname;
    String address;
    int vip;
    int fansCount;
    int storeCount;
    int rewardCount;
    int checkinCount;

    JSONArray dynamicArray;
    JSONObject dynamicObject;
    JSONObject extraObject;

    public JSONArray getDynamicArray() {
        return dynamicArray;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public void setDynamicArray(JSONArray dynamicArray) {
        this.dynamicArray = dynamicArray;
    }

    public void setDynamicObject(JSONObject dynamicObject) {
        this.dynamicObject = dynamicObject;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }

    public void setExtraObject(JSONObject extraObject) {
        this.extraObject = extraObject;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setStoreCount(int storeCount) {
        this.storeCount = storeCount;
    }

    public JSONObject getDynamicObject() {
        return dynamicObject;
    }

    public void setCheckinCount(int checkinCount) {
        this.checkinCount = checkinCount;
    }

    public JSONObject getExtraObject() {
        return extraObject;
    }

    public int getRewardCount() {
        return rewardCount;
    }

    public int getVip() {
        return vip;
    }

    public int getStoreCount() {
        return storeCount;
    }
}
