/*
 * A single receiver, registered on the application context, sorts the broadcasts. Connectivity
 * changes go to GlobalUtilListener.netChange. Scan results and Wi-Fi network state changes go to
 * connectListener when one is set.
 */
package com.obvaLia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.gooclinet.adapter.GlobalUtilListener;

/**
 * Tells the app when the network changes, and the Wi-Fi setup when scan results arrive.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
	public interface ConnectChange {
		void scanResultsAvailable();
	}

	public static ConnectChange connectListener;
	private static Context registeredWith;

	/** Registers a receiver with the application, once. */
	public void getAddress(Context context) {
		synchronized (ConnectionChangeReceiver.class) {
			// Compares against the application context, which is the same for every screen, so
			// repeated calls register only once.
			if (registeredWith == context.getApplicationContext()) {
				return;
			}
			registeredWith = context.getApplicationContext();
		}
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		context.getApplicationContext().registerReceiver(this, filter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			GlobalUtilListener.netChange();
		} else if (connectListener != null) {
			connectListener.scanResultsAvailable();
		}
	}
}
