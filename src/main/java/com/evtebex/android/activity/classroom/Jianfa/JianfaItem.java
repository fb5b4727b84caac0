/*
 * Plain holder for one teaching entry parsed from the list response: server id, author member id,
 * title, author nickname and category, description and picture URL. ClassJianfaActivity fills it
 * through the setters, and JianfaAdapter reads it through the getters when it binds a row.
 */
package com.evtebex.android.activity.classroom.Jianfa;

import com.alibaba.fastjson.JSONObject;

public class JianfaItem {
    private int id;
    private int memberId;
    private String title;
    private String nickname;
    private String teacherCat;
    private String desc;
    private String picUrl;

    /**
     * The raw author JSON object is stored as given; it has package access and no getter.
     */
    JSONObject author;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAuthor(JSONObject author) {
        this.author = author;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getTitle() {
        return title;
    }

    public void setTeacherCat(String teacherCat) {
        this.teacherCat = teacherCat;
    }

    public String getNickname() {
        return nickname;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getTeacherCat() {
        return teacherCat;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
