/*
 * Describes one entry of the featured course list. The adapter reads the title, image URL and
 * course id, and passes the course id as the id of the detail screen it opens. The link URL,
 * description, content, list order, slide id and status are stored through setters; of these, only
 * the URL also has a getter.
 */
package com.evtebex.android.activity.classroom;

public class HotClass {
    String title;
    String url;
    String imageUrl;
    String description;
    String content;
    /**
     * Stored as given; the list is shown in the order setItems receives it, whatever these values
     * are.
     */
    int listOrder;
    int slideId;
    int courseId;
    int status;

    public String getTitle(){
        return title;
    }
    public void setTitle(String title){
        this.title = title;
    }


    public void setSlideId(int slideId) {
        this.slideId = slideId;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setListOrder(int listOrder) {
        this.listOrder = listOrder;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
