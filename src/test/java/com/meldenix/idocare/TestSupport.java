/*
 * Static helpers shared by the screen tests. startCloud and storePhoneId put the app's global
 * addresses and stored phone id in place before an activity is built. storeCamera persists a
 * camera the way the app reads it back. waitFor drives the main looper while background threads
 * and the local servers answer. alertMessage, confirm and latestAlert all read the newest showing
 * AlertDialog.
 */
package com.meldenix.idocare;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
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
		// Push traffic goes to the same local server as user traffic.
		GlobalUtil.pushURL = GlobalUtil.userURL;
		return cloud;
	}

	/**
	 * The phone's id stored as LoadingActivity stores it, which the expiry check keeps from
	 * running; returns the push token.
	 */
	public static String storePhoneId(String androidId) {
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// Both the secure setting and the preference get the same id, so code reading either one
		// sees the same phone.
		android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, androidId);
		// commit() writes synchronously, so an activity built right after this call already sees
		// the value.
		app.getSharedPreferences("sharefile", Context.MODE_PRIVATE).edit().putString(common.setting.EditorKey.PREF_DEVICE_ID, androidId).commit();
		// For an id "abc", this returns GlobalUtil.push_IDPrefix followed by "/abc".
		return GlobalUtil.push_IDPrefix + "/" + androidId;
	}

	/** A camera stored on the phone, as the account's list brings it. */
	public static common.device.EyeDeviceInfo storeCamera(String name, String uid, String password, int channels) {
		common.device.EyeDeviceManager devices = common.device.EyeDeviceManager.getInstance();
		// Saved cameras are loaded first, so createDeviceInfo returns the existing object when the
		// name is already stored rather than adding a second one.
		devices.loadStoreAll();
		common.device.EyeDeviceInfo camera = devices.createDeviceInfo(name);
		camera.setUID(uid);
		camera.setUser("admin");
		camera.setPassword(password);
		// The count is narrowed to a byte, so values above 127 wrap.
		camera.setChanTotal((byte) channels);
		// Only what is set so far is saved. Later changes to the returned camera need another
		// saveStore, as WechatShareTest does after setDeviceInfo.
		devices.saveStore(name);
		return camera;
	}

	/** Plays a channel of a stored camera in a video view. */
	public static void play(com.video.h264.EyeVideoView video, String name, int channel,
			com.video.h264.EyeVideoView.EyeVideoCallBack callBack) {
		// The channel is narrowed to a byte, and the ident carries the stored camera's name as
		// both source and record name.
		com.goolink.comm.SourceIdent ident = com.goolink.comm.SourceIdent.createSourceIdent(name, (byte) channel);
		ident.setRecordName(name);
		video.requestSource(ident, 1, 2, true, null, ident.getVersion(), false, callBack);
	}

	/** The phone on Wi-Fi, as the LAN search wants it. */
	public static void wifiConnected() {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// A connected, available Wi-Fi NetworkInfo with subtype 0.
		android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
		// Both the per-type lookup and the active network are set, so code asking either way finds
		// Wi-Fi.
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/** The texts shown under a view. */
	public static java.util.List<String> texts(android.view.View view) {
		java.util.List<String> out = new java.util.ArrayList<String>();
		// A view that is not VISIBLE skips its whole subtree. Only each view's own flag is
		// checked, so a starting view with hidden parents is still read.
		if (view.getVisibility() == android.view.View.VISIBLE) {
			// Buttons and EditTexts are TextViews too, so their labels and typed text count, while
			// empty texts are left out. For a visible layout holding TextView "A" and a GONE
			// Button "B", the result is ["A"].
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				out.add(((TextView) view).getText().toString());
			}
			if (view instanceof android.view.ViewGroup) {
				for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
					// The walk is depth-first in child order, so parents come before their
					// children.
					out.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return out;
	}

	/** Runs the main looper until the condition holds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// The default wait is 15000 ms. The AP-search test passes 30000 ms because its search
		// takes longer.
		waitFor(what, 15000, condition);
	}

	public static void waitFor(String what, long millis, BooleanSupplier condition) {
		// The deadline is wall-clock time, because the servers and the app's threads run in real
		// time rather than on Robolectric's clock.
		long end = System.currentTimeMillis() + millis;
		// The condition is tested before any idling, so one that already holds returns at once.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				// The latest toast text, which is null if none was shown, goes into the failure
				// because the app often reports errors that way.
				fail("timed out waiting for " + what + " (last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ")");
			}
			// idle() runs tasks posted to the main looper, which is how results from background
			// threads reach the screens. The 20 ms sleep then gives those threads time.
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
			// Null means no alert is showing. The empty string below means an alert is showing but
			// has no message view, such as a list dialog.
			return null;
		}
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		return message == null ? "" : message.getText().toString();
	}

	/** Presses the first button of the newest alert, and lets it act. */
	public static void confirm() {
		// An alert must be showing, or latestAlert returns null and this call throws. The idle
		// afterwards runs whatever the click handler posted.
		latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The newest alert that is showing, progress dialogs left aside, or null. */
	public static AlertDialog latestAlert() {
		java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
		// The list is walked from its end so the newest dialog wins. Dismissed dialogs stay in the
		// list, hence the isShowing check.
		for (int i = shown.size() - 1; i >= 0; i--) {
			android.app.Dialog d = shown.get(i);
			// ProgressDialog extends AlertDialog, so it is excluded by name.
			if (d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing()) {
				return (AlertDialog) d;
			}
		}
		return null;
	}
}
