/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps, not served here): the map's controls; it
 * keeps the flags it is given.
 */
package com.amap.api.maps;

public class UiSettings {
	private boolean myLocationButtonEnabled;
	private boolean scaleControlsEnabled;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return myLocationButtonEnabled;
	}

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControlsEnabled = enabled;
	}

	public boolean isScaleControlsEnabled() {
		return scaleControlsEnabled;
	}
}
