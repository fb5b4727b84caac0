/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps, not served here): draws no map. It keeps
 * what it is given (camera position, map type, traffic flag, location source, my-location flag and
 * type) so it can be read back, and, as the map does, activates the LocationSource while the
 * my-location layer is on, keeping the last position the source reports.
 */
package com.amap.api.maps;

import android.location.Location;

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
	private int mapType = MAP_TYPE_NORMAL;
	private boolean trafficEnabled;
	private int myLocationType = LOCATION_TYPE_LOCATE;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private boolean sourceActive;
	private Location myLocation;

	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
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
		this.mapType = mapType;
	}

	public int getMapType() {
		return mapType;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	public int getMyLocationType() {
		return myLocationType;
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

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/** 定位源报告的最新位置 */
	public Location getMyLocation() {
		return myLocation;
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
