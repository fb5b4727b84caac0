/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps, not served here): the source of the
 * map's own position. The map activates it while its my-location layer is on and hands it a
 * listener for the fixes.
 */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
