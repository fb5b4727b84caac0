/*
 * Holds one course entry for a section row in the classroom grid. The title, subtitle and image
 * URL are for display, and the id and member id are sent to the detail request when the course
 * image is tapped. Every field is a plain value with a getter and setter, and nothing is
 * validated.
 */
package com.evtebex.android.activity.classroom;

public class ClassCourse {
    String subtitle;
    String title;
    String imageUrl;
    int id;
    /**
     * Copied into the grid adapter's per-row arrays along with the other fields, and read through
     * getFree.
     */
    int free;
    int memberId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFree(int free){
        this.free = free;
    }

    public String getImageUrl(){
        return imageUrl;
    }
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public int getFree() {
        return free;
    }

    public int getId() {
        return id;
    }

    public int getMemberId(){
        return memberId;
    }

}
