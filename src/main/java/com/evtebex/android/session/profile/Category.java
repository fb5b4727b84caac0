package com.evtebex.android.session.profile;

public class Category {

    String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
