/*
 * Stand-in for the AMap location SDK (com.amap.api.location, not served here): hands on to the
 * host's own location service. After startLocation() the listener gets, on the main thread, the
 * newest last known fix of the providers the mode allows (android.location.LocationManager), with
 * its address from android.location.Geocoder when the option asks for one; then again every
 * interval unless the option is one-shot. With no fix it gets an AMapLocation whose error code is
 * not 0. stopLocation() and onDestroy() stop it.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
	private final Context context;
	private final Geocoder geocoder;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;

	private final Runnable locateTask = new Runnable() {
		@Override
		public void run() {
			AMapLocation location = locate();
			if (!option.isOnceLocation()) {
				handler.postDelayed(this, option.getInterval());
			}
			if (listener != null) {
				listener.onLocationChanged(location);
			}
		}
	};

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext();
		geocoder = new Geocoder(this.context, Locale.CHINA);
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void unRegisterLocationListener(AMapLocationListener listener) {
		if (this.listener == listener) {
			this.listener = null;
		}
	}

	public void startLocation() {
		handler.removeCallbacks(locateTask);
		handler.post(locateTask);
	}

	public void stopLocation() {
		handler.removeCallbacks(locateTask);
	}

	/** 停止定位并释放监听 */
	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private AMapLocation locate() {
		String[] providers;
		switch (option.getLocationMode()) {
		case Battery_Saving:
			providers = new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
			break;
		case Device_Sensors:
			providers = new String[]{LocationManager.GPS_PROVIDER};
			break;
		default:
			providers = new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
			break;
		}
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		try {
			for (String provider : providers) {
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null && (fix == null || last.getTime() > fix.getTime())) {
					fix = last;
				}
			}
		} catch (SecurityException e) {
			AMapLocation error = new AMapLocation("lbs");
			error.errorCode = 12;
			error.errorInfo = "缺少定位权限";
			return error;
		}
		if (fix == null) {
			AMapLocation error = new AMapLocation("lbs");
			error.errorCode = 13;
			error.errorInfo = "定位失败，没有可用的位置信息";
			return error;
		}
		AMapLocation location = new AMapLocation(fix);
		location.locationType = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? 1 : 5;
		if (option.isNeedAddress()) {
			fillAddress(location);
		}
		return location;
	}

	private void fillAddress(AMapLocation location) {
		List<Address> addresses;
		try {
			addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
		} catch (IOException e) {
			return;
		}
		if (addresses == null || addresses.isEmpty()) {
			return;
		}
		Address address = addresses.get(0);
		location.country = orEmpty(address.getCountryName());
		location.province = orEmpty(address.getAdminArea());
		location.city = orEmpty(address.getLocality());
		location.district = orEmpty(address.getSubLocality());
		location.street = orEmpty(address.getThoroughfare());
		location.streetNum = orEmpty(address.getSubThoroughfare());
		location.aoiName = orEmpty(address.getFeatureName());
		location.address = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0)
				: location.country + location.province + location.city + location.district + location.street + location.streetNum;
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}
}
