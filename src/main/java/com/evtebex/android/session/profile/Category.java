/*
 * Holds a single picture URL with a getter and a setter.
 */
package com.evtebex.android.session.profile;

public class Category {

    String picUrl;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
