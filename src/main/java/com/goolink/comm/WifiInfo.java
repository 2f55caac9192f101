/*
 * Raw name and SSID bytes plus a signal level, as a camera reports them.
 */
package com.goolink.comm;

/**
 * A Wi-Fi network that a camera sees.
 */
public class WifiInfo {
	public byte[] name;
	public byte[] ssid;
	public int level;
}
