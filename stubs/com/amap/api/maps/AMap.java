/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps, not served here): draws no map. It keeps
 * the camera position it is moved to, and, as the map does, activates the LocationSource while
 * the my-location layer is on.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class AMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int LOCATION_TYPE_LOCATE = 1;

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 10);
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private boolean sourceActive;

	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(android.location.Location location) {
		}
	};

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.applyTo(cameraPosition);
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public void setMapType(int mapType) {
	}

	public void setTrafficEnabled(boolean enabled) {
	}

	public void setMyLocationType(int type) {
	}

	public void setLocationSource(LocationSource source) {
		deactivateSource();
		locationSource = source;
		activateSource();
	}

	/** 显示定位层：有定位源时启动它 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		if (enabled) {
			activateSource();
		} else {
			deactivateSource();
		}
	}

	void activateSource() {
		if (myLocationEnabled && locationSource != null && !sourceActive) {
			sourceActive = true;
			locationSource.activate(myLocationListener);
		}
	}

	void deactivateSource() {
		if (sourceActive) {
			sourceActive = false;
			locationSource.deactivate();
		}
	}
}
