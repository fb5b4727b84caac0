/*
 * Declares an empty class with no fields or methods.
 */
package com.evtebex.android.model;

public class Placeholder {
}
