/*
 * Holds one course of a teacher as shown in the teacher grid: the title, image URL and teacher
 * name are displayed, and the work id opens the detail screen. The free flag and video URL are
 * stored as parsed from the reply.
 */
package com.evtebex.android.activity.classroom;

public class TeacherWork {
    String title;
    int workId;
    String imageUrl;
    String videoUrl;
    int free;
    String teacherName;

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public void setFree(int free) {
        this.free = free;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public void setWorkId(int workId){
        this.workId = workId;
    }

    public String getImageUrl(){
        return imageUrl;
    }
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
    public String getVideoUrl() {
        return videoUrl;
    }
    /**
     * Returns the stored int flag rather than a boolean, so callers compare the number themselves.
     */
    public int isFree() {
        return free;
    }

    public int getWorkId() {
        return workId;
    }


}
