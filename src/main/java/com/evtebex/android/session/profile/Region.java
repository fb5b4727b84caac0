package com.evtebex.android.session.profile;

public class Region {

    String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
