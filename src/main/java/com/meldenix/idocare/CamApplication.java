/*
 * Runs once per process, before any screen opens. Utils, EyeDeviceManager and FileValues therefore
 * all hold the application context, which outlives every activity.
 */
package com.meldenix.idocare;

import android.app.Application;

import common.device.EyeDeviceManager;
import common.file.FileValues;
import common.util.Utils;

/**
 * Hands the application context to the classes that work without one.
 */
public class CamApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Utils.setContext(this);
		EyeDeviceManager.getInstance().setContext(this);
		FileValues.initFileValues(this);
	}
}
