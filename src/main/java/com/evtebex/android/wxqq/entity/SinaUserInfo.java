/*
 * Serializable entity type that currently declares no fields or methods.
 */
package com.evtebex.android.wxqq.entity;

import java.io.Serializable;

public class SinaUserInfo implements Serializable {

}
