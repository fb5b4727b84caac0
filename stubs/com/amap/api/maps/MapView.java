/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps, not served here): an empty view holding an
 * AMap. Its lifecycle turns the map's location source on (onResume) and off (onPause, onDestroy).
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final AMap map = new AMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
		map.activateSource();
	}

	public void onPause() {
		map.deactivateSource();
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		map.deactivateSource();
	}
}
