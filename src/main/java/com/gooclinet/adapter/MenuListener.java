/*
 * Passes side-menu picks to the one registered MenuCallBack. A later setListener replaces the
 * earlier one, and picks made while none is set are dropped.
 */
package com.gooclinet.adapter;

/**
 * Tells the main screen what was picked in the side menu.
 */
public class MenuListener {
	public interface MenuCallBack {
		void onDeviceClick();

		void onHelpClick();
	}

	private static MenuCallBack listener;

	public static void setListener(MenuCallBack callBack) {
		listener = callBack;
	}

	public static void deviceClick() {
		if (listener != null) {
			listener.onDeviceClick();
		}
	}

	public static void helpClick() {
		if (listener != null) {
			listener.onHelpClick();
		}
	}
}
