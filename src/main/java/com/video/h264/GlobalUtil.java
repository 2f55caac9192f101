/*
 * Static values read across the app: build switches, server and search addresses, share text, and
 * the state that playback and recording share. The fields are public, mutable and unlocked; the
 * video view writes the recording slots and reads the clip to play.
 */
package com.video.h264;

import android.net.wifi.WifiManager;

import com.gooclinet.adapter.RecordFile;

/**
 * The app's switches, settings and shared state.
 */
public class GlobalUtil {
	public static final boolean DEBUG = false;

	// Past this date (year, month 1-12, day) LoadingActivity ends the app.
	public static final boolean TIMELIMIT = true;
	public static final int[] TimeArray = { 2026, 8, 1 };
	// First-run date "yyyyMMdd", read by LoadingActivity.
	public static String data = "";

	// Features of this build.
	public static final boolean NEEDP2P = true;
	public static final boolean ZKSADDNS = false;
	public static final boolean OVSIAlarmConfig = true;
	public static final boolean UseApConfig = true;

	// Account server and push server, "host:port"; they default to the cloud stand-in on this machine.
	public static String userURL = "127.0.0.1:8090";
	public static String pushURL = "127.0.0.1:8090";
	// Where the LAN search of cameras is sent.
	public static String searchMulticastAddr = System.getProperty("idocare.search.multicast", "235.10.10.10");
	public static String searchBroadcastAddr = System.getProperty("idocare.search.broadcast", "255.255.255.255");

	public static final String push_IDPrefix = "idocare";
	public static final String APP_ID = "wxidocare";
	public static final String companyId = "idocare";
	public static final String ApSSIDPrefix = "IPCAM-";
	// The PTZ sweep across the whole picture, in degrees.
	public static final int PTZHorizonalDegree = 60;
	public static final int PTZVerticalDegree = 45;

	// "comefrom" codes.
	public static final int fromInfo = 10;
	public static final int fromLoad = 11;
	public static final int frompad = 12;
	public static final int fromList = 13;

	// WeChat share being opened: shareID|ownerDevId|UID|name|user|pwd|channel.
	public static String SHAREINFO = null;
	public static boolean isLoging = false;

	// Paths of the recordings in progress.
	public static String[] luxiangFile = { "", "", "", "", "", "", "", "", "" };
	public static String[] playDeviceName = { "" };
	/**
	 * Four slots, all null until set.
	 */
	public static String[] recordName = new String[4];
	/**
	 * The clip a playback session asks for; a playback source with no clip set plays live instead.
	 */
	public static RecordFile recorFile = null;

	/**
	 * null until set; while it is null, both methods do nothing.
	 */
	public static WifiManager.MulticastLock lock = null;

	public static void lockAcquire() {
		// A MulticastLock counts acquisitions by default, so the isHeld checks keep repeated calls
		// from stacking up.
		if (lock != null && !lock.isHeld()) {
			lock.acquire();
		}
	}

	public static void lockRelease() {
		if (lock != null && lock.isHeld()) {
			lock.release();
		}
	}
}
