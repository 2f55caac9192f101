package com.meldenix.idocare;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.video.h264.GlobalUtil;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

import standin.CloudServer;

/** What the screen tests share: the cloud stand-in, waiting on the app, and its dialogs. */
public class TestSupport {

	/** A cloud stand-in on a free port, the app pointed at it. */
	public static CloudServer startCloud() throws Exception {
		CloudServer cloud = new CloudServer(0);
		GlobalUtil.userURL = "127.0.0.1:" + cloud.port();
		GlobalUtil.pushURL = GlobalUtil.userURL;
		return cloud;
	}

	/**
	 * The phone's id stored as LoadingActivity stores it, which the expiry check keeps from
	 * running; returns the push token.
	 */
	public static String storePhoneId(String androidId) {
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, androidId);
		app.getSharedPreferences("sharefile", 0).edit().putString(common.setting.EditorKey.PREF_DEVICE_ID, androidId).commit();
		return GlobalUtil.push_IDPrefix + "/" + androidId;
	}

	/** Runs the main looper until the condition holds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The message of the newest alert that is showing, or null. */
	public static String alertMessage() {
		AlertDialog dialog = latestAlert();
		if (dialog == null) {
			return null;
		}
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		return message == null ? "" : message.getText().toString();
	}

	/** The newest alert that is showing, progress dialogs left aside, or null. */
	public static AlertDialog latestAlert() {
		java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			android.app.Dialog d = shown.get(i);
			if (d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing()) {
				return (AlertDialog) d;
			}
		}
		return null;
	}
}
