/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps, not served here): a change of the camera
 * (a new centre or a new zoom level), made by CameraUpdateFactory.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
	private final LatLng target;
	private final Float zoom;

	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	CameraPosition applyTo(CameraPosition position) {
		return new CameraPosition(target != null ? target : position.target, zoom != null ? zoom : position.zoom);
	}
}
