/*
 * Carries the detail of one course: title, teacher nickname and avatar, video URL, creation time
 * and teacher category, plus the course and member ids. Strings are stored exactly as given, so a
 * null stays null for whoever reads it. The id, member id and teacher category can be written but
 * have no getter in this class.
 */
package com.evtebex.android.activity.classroom;

import com.alibaba.fastjson.JSONObject;

public class ClassDetailData {
    String title;
    int id;
    String nickname;
    String avatar;
    String videoUrl;
    String createTime;
    String teacherCat;
    int memberId;
    /**
     * Created with the instance, so it is never null after construction; no accessor here reads or
     * replaces it.
     */
    JSONObject extras = new JSONObject();
    public String getTitle(){
        return title;
    }
    public void setId(int id){
        this.id = id;
    }
    public void setTitle(String title){
        this.title = title;
    }
    public String getNickname(){
        return nickname;
    }
    public void setMemberId(int memberId){
        this.memberId = memberId;
    }
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    public String getAvatar(){
        return avatar;
    }
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    public String getVideoUrl(){
        return videoUrl;
    }
    public void setTeacherCat(String teacherCat) {
        this.teacherCat = teacherCat;
    }
    public String getCreateTime(){
        return createTime;
    }
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
