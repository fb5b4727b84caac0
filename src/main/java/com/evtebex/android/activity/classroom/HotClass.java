package com.evtebex.android.activity.classroom;

public class HotClass {
    String title;
    String teacherName;
    String imageUrl;
    String subtitle;
    String tag;
    int count;
    int memberId;
    int courseId;
    int sort;

    public String getTitle(){
        return title;
    }
    public void setTitle(String title){
        this.title = title;
    }


    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getImageUrl(){
        return imageUrl;
    }
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
