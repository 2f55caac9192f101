/*
 * Runs one configuration command on its own thread. It finds and connects to the camera, logs in
 * with the device's account, sends the command, and waits for the message type that answers it.
 * The result, or an error code, goes to the callback on that thread, never on the main thread. The
 * link is closed on every path.
 */
package com.goolink.comm;

import common.device.EyeDeviceInfo;

import java.io.IOException;

/**
 * One configuration command to a camera, over a session of CameraLink: its Wi-Fi, the Wi-Fi
 * networks it sees, or its motion alarm. The result comes back to the callback on a worker
 * thread; onErrorBack tells ERROR_NOT_FOUND, ERROR_REFUSED (log-in) or ERROR_NO_ANSWER.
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

	/**
	 * Each failure stage has its own code: finding or connecting, log-in, and the command itself.
	 */
	public static final int ERROR_NOT_FOUND = 1, ERROR_REFUSED = 2, ERROR_NO_ANSWER = 3;
	/**
	 * This limit applies to each read. Messages of other types that keep arriving keep the wait
	 * going.
	 */
	private static final int ANSWER_MILLIS = 10000;

	private final DeviceConfigCallBack callBack;
	private final EyeDeviceInfo device;

	public DeviceConfig(DeviceConfigCallBack callBack, EyeDeviceInfo device) {
		this.callBack = callBack;
		this.device = device;
	}

	/** Gives the camera the Wi-Fi network to join; onWifiConfi gets 1 when it is done. */
	public void configWifi(String ssid, String pass) {
		// The ssid and password are joined by "\n" in the platform's default charset.
		ask(CameraLink.WIFI_CONFIG, (ssid + "\n" + pass).getBytes(), CameraLink.WIFI_RSP, 0, 0);
	}

	/** Asks the networks the camera sees, for onWifiSearch. */
	public void searchWifi() {
		ask(CameraLink.WIFI_SEARCH, new byte[0], CameraLink.WIFI_LIST, 0, 0);
	}

	/** Turns the camera's motion alarm on (mode 1) or off (0); onAlarmConfi gets 1 when it is done. */
	public void configAlarm(int mode, int configType) {
		// Only the low byte of mode is sent. mode and configType come back to onAlarmConfi
		// unchanged.
		ask(CameraLink.ALARM_CONFIG, new byte[] { (byte) mode }, CameraLink.ALARM_RSP, mode, configType);
	}

	private void ask(final int type, final byte[] payload, final int answer, final int mode, final int configType) {
		// Every call opens its own session on a new thread, so calls never share a link.
		new Thread("device config") {
			public void run() {
				CameraLink link;
				try {
					// onLogReturn gets the UID before any connection is tried.
					callBack.onLogReturn(device.getUID());
					link = CameraLink.open(device);
				} catch (IOException e) {
					callBack.onErrorBack(ERROR_NOT_FOUND);
					return;
				}
				try {
					// The channel count and video mode returned here are not used; only a refusal
					// matters.
					link.login(device.getUser(), device.getPassword());
				} catch (IOException e) {
					// The link is closed before the refusal is reported.
					link.close();
					callBack.onErrorBack(ERROR_REFUSED);
					return;
				}
				try {
					link.setTimeout(ANSWER_MILLIS);
					link.send(type, payload);
					CameraLink.Message m = link.read();
					// Other messages, such as video the camera may send, are skipped until the
					// awaited type arrives.
					while (m.type != answer) {
						m = link.read();
					}
					if (answer == CameraLink.WIFI_LIST) {
						// An empty payload gives an empty list rather than one empty name. Every
						// network gets level 3, and name and ssid share one byte array.
						String[] ssids = m.payload.length == 0 ? new String[0] : new String(m.payload, "UTF-8").split("\n");
						WifiInfo[] list = new WifiInfo[ssids.length];
						for (int i = 0; i < ssids.length; i++) {
							list[i] = new WifiInfo();
							list[i].name = list[i].ssid = ssids[i].getBytes("UTF-8");
							list[i].level = 3;
						}
						callBack.onWifiSearch(list);
					} else if (answer == CameraLink.WIFI_RSP) {
						// The result is the payload's first two bytes, little-endian.
						callBack.onWifiConfi(m.body().getShort());
					} else {
						callBack.onAlarmConfi(m.body().getShort(), mode, configType);
					}
				} catch (IOException e) {
					// Any failure after log-in, a timeout included, is reported as
					// ERROR_NO_ANSWER.
					callBack.onErrorBack(ERROR_NO_ANSWER);
				} finally {
					link.close();
				}
			}
		}.start();
	}
}
