/*
 * Every method has an empty body, so calls to these static logging methods have no effect.
 */
package com.evtebex.android.util;

public class Logger {

    public static void info(String message) {
    }

    public static void infoWithTag(String message, String otherTag) {
    }

    public static void warn(String message) {
    }

    public static void error(String message) {
    }
}
