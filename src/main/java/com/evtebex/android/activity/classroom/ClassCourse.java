package com.evtebex.android.activity.classroom;

public class ClassCourse {
    String subtitle;
    String title;
    String imageUrl;
    int duration;
    int lessonCount;
    int price;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLessonCount(int lessonCount){
        this.lessonCount = lessonCount;
    }

    public String getImageUrl(){
        return imageUrl;
    }
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getLessonCount() {
        return lessonCount;
    }

    public int getDuration() {
        return duration;
    }

    public int getPrice(){
        return price;
    }

}
