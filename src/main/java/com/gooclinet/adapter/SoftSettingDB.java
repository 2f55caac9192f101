/*
 * Keeps the application context rather than the caller's, so the Activity that is passed in is not
 * held.
 */
package com.gooclinet.adapter;

import android.content.Context;

/**
 * Holds the context of the app's settings.
 */
public class SoftSettingDB {
	private static Context context;

	public static void setContext(Context ctx) {
		context = ctx.getApplicationContext();
	}
}
