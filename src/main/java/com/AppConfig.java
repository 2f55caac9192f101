/*
 * Holds static switches of this build; isTmpWatch can change at run time, isNeedWechat cannot.
 */
package com;

/**
 * Switches of this build.
 */
public class AppConfig {
	// Set while a camera is watched without an account.
	public static boolean isTmpWatch = false;
	public static final boolean isNeedWechat = true;
}
