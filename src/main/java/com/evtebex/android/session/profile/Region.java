/*
 * Holds a single video URL with a getter and a setter.
 */
package com.evtebex.android.session.profile;

public class Region {

    String videoUrl;

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
