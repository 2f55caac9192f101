/*
 * Keeps the camera watched without an account in the "eyesetting" preferences, and builds the
 * stream identity for a channel of a camera picked by record name. setDeviceInfo must be called
 * before getSettingIdent, which looks the name up in EyeDeviceManager on each call.
 */
package common.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.goolink.comm.SourceIdent;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

/**
 * The camera watched without an account, kept on the phone, and the streams of a named camera.
 */
public class EyeSetting {
	private final SharedPreferences settings;
	private String recordName;

	public EyeSetting(Context context) {
		settings = context.getSharedPreferences("eyesetting", Context.MODE_PRIVATE);
	}

	/** The camera watched without an account, or null. */
	public EyeDeviceInfo getDeviceInfoTmpWatch() {
		// Only the name, UID, user and password are kept, so the rebuilt camera has an empty host
		// and port 0.
		String name = settings.getString("tmpName", null);
		if (name == null) {
			return null;
		}
		EyeDeviceInfo device = new EyeDeviceInfo(name);
		device.setUID(settings.getString("tmpUID", ""));
		device.setUser(settings.getString("tmpUser", ""));
		device.setPassword(settings.getString("tmpPassword", ""));
		return device;
	}

	public void setDeviceInfoTmpWatch(EyeDeviceInfo device) {
		settings.edit().putString("tmpName", device.getDeviceName()).putString("tmpUID", device.getUID())
				.putString("tmpUser", device.getUser()).putString("tmpPassword", device.getPassword()).commit();
	}

	/** Picks the camera of that record name. */
	public void setDeviceInfo(String recordName) {
		this.recordName = recordName;
	}

	/** The stream of a channel of the picked camera, or null when there is no such camera or channel. */
	public SourceIdent getSettingIdent(byte chanIndex) {
		EyeDeviceInfo device = EyeDeviceManager.getInstance().getDeviceInfo(recordName);
		// A channel count of 0 allows any non-negative channel; with 4 channels, channel 3 passes
		// and channel 4 gives null.
		if (device == null || chanIndex < 0 || (device.getChanTotal() > 0 && chanIndex >= device.getChanTotal())) {
			return null;
		}
		SourceIdent ident = SourceIdent.createSourceIdent(recordName, chanIndex);
		ident.setRecordName(recordName);
		return ident;
	}
}
