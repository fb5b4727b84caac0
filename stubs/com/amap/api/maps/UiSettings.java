/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps, not served here): the map's controls, which
 * a map that draws nothing doesn't show.
 */
package com.amap.api.maps;

public class UiSettings {
	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setScaleControlsEnabled(boolean enabled) {
	}
}
