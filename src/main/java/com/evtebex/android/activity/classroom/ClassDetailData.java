package com.evtebex.android.activity.classroom;

import com.alibaba.fastjson.JSONObject;

public class ClassDetailData {
    String name;
    int memberId;
    String imageUrl;
    String linkUrl;
    String createTime;
    String updateTime;
    String description;
    int count;
    JSONObject extras = new JSONObject();
    public String getName(){
        return name;
    }
    public void setMemberId(int memberId){
        this.memberId = memberId;
    }
    public void setName(String name){
        this.name = name;
    }
    public String getImageUrl(){
        return imageUrl;
    }
    public void setCount(int count){
        this.count = count;
    }
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    public String getLinkUrl(){
        return linkUrl;
    }
    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
    public String getCreateTime(){
        return createTime;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getUpdateTime(){
        return updateTime;
    }
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
