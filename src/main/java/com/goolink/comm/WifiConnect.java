/*
 * Wraps one WifiManager. startScan turns Wi-Fi on and asks for a scan. The findDevice calls then
 * read whatever results the system holds, so they see the previous scan until new results arrive.
 * Connect adds a configuration and enables it, and passing true also disables the other networks.
 */
package com.goolink.comm;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.video.h264.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi: scans, the cameras' access points, and joining a network.
 */
public class WifiConnect {
	public enum WifiCipherType {
		WIFICIPHER_NOPASS, WIFICIPHER_WEP, WIFICIPHER_WPA
	}

	private final WifiManager wifiManager;

	public WifiConnect(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}

	public void startScan() {
		wifiManager.setWifiEnabled(true);
		wifiManager.startScan();
	}

	public void closeWifi() {
		wifiManager.setWifiEnabled(false);
	}

	/** The SSIDs of the cameras' access points in the last scan, those that start with GlobalUtil.ApSSIDPrefix. */
	public ArrayList<String> findDevice() {
		ArrayList<String> found = new ArrayList<String>();
		for (String ssid : scannedSSIDs()) {
			// Only the first of each SSID is kept, so several access points sharing one name
			// appear once.
			if (ssid.startsWith(GlobalUtil.ApSSIDPrefix) && !found.contains(ssid)) {
				found.add(ssid);
			}
		}
		return found;
	}

	/** Whether the last scan saw ssid. */
	public boolean findDevice(String ssid) {
		return scannedSSIDs().contains(ssid);
	}

	private List<String> scannedSSIDs() {
		List<String> ssids = new ArrayList<String>();
		List<ScanResult> results = wifiManager.getScanResults();
		// A null result is treated as no networks seen.
		if (results != null) {
			for (ScanResult result : results) {
				ssids.add(result.SSID);
			}
		}
		return ssids;
	}

	/** Joins the network ssid, adding it with the password and cipher. */
	public boolean Connect(String ssid, String password, WifiCipherType type) {
		wifiManager.setWifiEnabled(true);
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration takes a text SSID or password inside double quotes, so each is wrapped
		// here.
		config.SSID = "\"" + ssid + "\"";
		if (type == WifiCipherType.WIFICIPHER_NOPASS) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == WifiCipherType.WIFICIPHER_WEP) {
			config.wepKeys[0] = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		} else {
			// Any type other than none or WEP, a null type included, is joined as WPA with a
			// pre-shared key.
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		int netId = wifiManager.addNetwork(config);
		// addNetwork gives -1 when it refuses the configuration. Then nothing is enabled and false
		// is returned.
		return netId != -1 && wifiManager.enableNetwork(netId, true);
	}

	/** Joins again the network the phone was on. */
	public boolean Connect(android.net.wifi.WifiInfo previous) {
		// Only the saved network id is used, so that network must still be configured on the
		// phone.
		return previous != null && wifiManager.enableNetwork(previous.getNetworkId(), true);
	}

	public android.net.wifi.WifiInfo getNowWifiConnect() {
		return wifiManager.getConnectionInfo();
	}
}
