package com.goolink.comm;

import common.device.EyeDeviceInfo;

/**
 * One configuration command to a camera; the result comes back to the callback on a worker
 * thread.
 */
public class DeviceConfig {
	public interface DeviceConfigCallBack {
		void onErrorBack(int code);

		void onAlarmConfi(short result, int mode, int type);

		void onLockConfi(short result);

		void onWifiConfi(short result);

		void onWifiSearch(WifiInfo[] list);

		void onLogReturn(String log);
	}

	private final DeviceConfigCallBack callBack;
	private final EyeDeviceInfo device;

	public DeviceConfig(DeviceConfigCallBack callBack, EyeDeviceInfo device) {
		this.callBack = callBack;
		this.device = device;
	}

	public void configWifi(String ssid, String pass) {
	}

	public void searchWifi() {
	}

	public void configAlarm(int mode, int configType) {
	}
}
