/*
 * Records whether a photo came from the CAMERA or the PHONE source.
 */
package com.evtebex.android.activity.personalInfo.popwindow;

public enum Type {
    PHONE, CAMERA
}
