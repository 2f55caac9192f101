package com.goolink.comm;

import android.content.Context;

import common.device.EyeDeviceInfo;

/**
 * Whether each stored camera is online, checked in the background, and the cameras the LAN
 * search found.
 */
public class UpdataStatus {
	public interface OnStatusCallBack {
		/** status 1 online, 0 not. */
		void onStatus(EyeDeviceInfo device, int status);

		void OnStatus(int deviceId, int status);
	}

	public static volatile boolean isWlanSearch;
	public static int UID_NUM;
	public static String[] UIDArray = new String[64];

	public static void updataStatus(Context context, OnStatusCallBack callBack, int mode) {
	}

	public static void close(boolean wait) {
	}
}
