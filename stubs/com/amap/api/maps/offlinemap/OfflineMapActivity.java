/*
 * Stand-in for the AMap 3D map SDK's offline-map screen (com.amap.api.maps.offlinemap, not served
 * here): the Activity that hosts the offline-map pages (com.amap.api.a.b). This stand-in has no
 * offline maps, so it has no pages to show.
 */
package com.amap.api.maps.offlinemap;

import android.app.Activity;

public class OfflineMapActivity extends Activity {

	/** 显示当前页（此处没有离线地图页） */
	public void showScr() {
	}
}
