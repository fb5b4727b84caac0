/*
 * Holds a success flag and a message in two public fields.
 */
package com.evtebex.android.model;

public class ApiResult {
    public boolean success;
    public String message;
}
