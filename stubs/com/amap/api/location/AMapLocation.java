/*
 * Stand-in for the AMap location SDK (com.amap.api.location, not served here): a fix
 * (android.location.Location) with its address parts and an error code (0 = success).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	int errorCode;
	String errorInfo = "success";
	int locationType;
	String address = "";
	String country = "";
	String province = "";
	String city = "";
	String district = "";
	String street = "";
	String streetNum = "";
	String cityCode = "";
	String adCode = "";
	String aoiName = "";

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocation(Location location) {
		super(location);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	/** 1: 卫星定位；5: 网络定位 */
	public int getLocationType() {
		return locationType;
	}

	public String getAddress() {
		return address;
	}

	public String getCountry() {
		return country;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNum() {
		return streetNum;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getAdCode() {
		return adCode;
	}

	public String getAoiName() {
		return aoiName;
	}
}
