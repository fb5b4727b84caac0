/*
 * Holds a slide name and picture as static fields shared by the whole process, readable and
 * writable from anywhere without an instance.
 */
package com.evtebex.android.activity.classroom;

public class ClassroomState {
    public static String slideName ;
    public static String slidePic;
}
