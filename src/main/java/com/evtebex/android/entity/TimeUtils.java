/*
 * Gives the current wall-clock time as a decimal string of milliseconds since the Unix epoch.
 */
package com.evtebex.android.entity;

public class TimeUtils {
	public static final String currentTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }
}
