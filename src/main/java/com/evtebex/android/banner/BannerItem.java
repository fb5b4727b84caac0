/*
 * Holds one banner entry: the URL to show, a title, a display time in milliseconds and a type,
 * where the adapter treats 0 as an image and any other value as a video.
 */
package com.evtebex.android.banner;

public class BannerItem {
    private String url;
    private String title;
    private int duration;
    private int type;

    public String getUrl() {
        return url;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDuration() {
        return duration;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }
}
