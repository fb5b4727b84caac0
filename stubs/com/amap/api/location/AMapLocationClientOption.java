/*
 * Stand-in for the AMap location SDK (com.amap.api.location, not served here): the options of a
 * location client.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode {
		/** 只用网络定位 */
		Battery_Saving,
		/** 只用卫星定位 */
		Device_Sensors,
		/** 网络和卫星定位都用 */
		Hight_Accuracy
	}

	private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
	private long interval = 2000;
	private boolean onceLocation;
	private boolean needAddress = true;

	public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
		this.locationMode = locationMode;
		return this;
	}

	public AMapLocationMode getLocationMode() {
		return locationMode;
	}

	/** 连续定位的间隔（毫秒） */
	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public long getInterval() {
		return interval;
	}

	/** 只定位一次 */
	public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
		this.onceLocation = onceLocation;
		return this;
	}

	public boolean isOnceLocation() {
		return onceLocation;
	}

	public AMapLocationClientOption setOnceLocationLatest(boolean onceLocationLatest) {
		return this;
	}

	/** 是否返回地址（国家、省、市、区、街道、门牌号） */
	public AMapLocationClientOption setNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
		return this;
	}

	public boolean isNeedAddress() {
		return needAddress;
	}

	public void setWifiActiveScan(boolean wifiActiveScan) {
	}

	public AMapLocationClientOption setMockEnable(boolean mockEnable) {
		return this;
	}
}
