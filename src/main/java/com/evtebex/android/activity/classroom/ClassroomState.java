package com.evtebex.android.activity.classroom;

public class ClassroomState {
    public static String savedToken ;
    public static String savedMemberId;
}
