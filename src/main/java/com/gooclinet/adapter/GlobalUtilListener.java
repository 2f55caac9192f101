/*
 * Passes app-wide events to every registered screen on the main thread. Listeners are held in a
 * static list, and post wraps each event in a Runnable that the main looper runs. Each of the four
 * events has a static method that raises it. The two methods of friends and shares that take a
 * Context first sign in again with the stored account. The answer refreshes FriendManager or
 * EyeDeviceManager, and then the event goes out.
 */
package com.gooclinet.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.goolink.comm.MyHttp;
import com.meldenix.hdivs.R;
import com.meldenix.idocare.LoginActivity;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.setting.EditorKey;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the open screens of app-wide events, on the main thread.
 */
public class GlobalUtilListener {
	public interface GlobalUtilCallBack {
		void updataFriendList(Notice notice);

		void updataShareList(Notice notice);

		void kickedOut();

		void netChange();
	}

	/**
	 * Because the list is copy-on-write, a listener can remove itself while an event is delivered
	 * without breaking the loop. The loop works on a snapshot. addIfAbsent keeps one listener from
	 * being told twice.
	 */
	private static final CopyOnWriteArrayList<GlobalUtilCallBack> listeners = new CopyOnWriteArrayList<GlobalUtilCallBack>();
	/**
	 * This handler is bound to the main looper, so callbacks run on the UI thread whatever thread
	 * raised the event.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void addListener(GlobalUtilCallBack listener) {
		listeners.addIfAbsent(listener);
	}

	public static void removeListener(GlobalUtilCallBack listener) {
		listeners.remove(listener);
	}

	private interface Event {
		void tell(GlobalUtilCallBack listener);
	}

	/**
	 * The listeners are read when the Runnable runs, not when post is called. A listener added in
	 * between is therefore told as well.
	 */
	private static void post(final Event event) {
		handler.post(new Runnable() {
			public void run() {
				for (GlobalUtilCallBack listener : listeners) {
					event.tell(listener);
				}
			}
		});
	}

	public static void updataFriendList(final Notice notice) {
		post(new Event() {
			public void tell(GlobalUtilCallBack listener) {
				listener.updataFriendList(notice);
			}
		});
	}

	/** Signs in again with the account's stored sign-in; the answer goes to callBack. */
	private static void signAgain(Context context, MyHttp.MyHttpCallBack callBack) {
		// The account, the password and the device id all come from the "sharefile" preferences.
		// When an entry is missing, it is read as the empty default.
		SharedPreferences settings = context.getSharedPreferences("sharefile", Context.MODE_PRIVATE);
		// The token is GlobalUtil.push_IDPrefix, "/" and the stored device id.
		String token = GlobalUtil.push_IDPrefix + "/" + settings.getString(EditorKey.PREF_DEVICE_ID, "");
		// Each value is encrypted with MyHttp.encryption before it goes into the JSON text. ptype
		// and flag are both sent as "3", and shareid as an empty string.
		String postinfo = String.format("{\"ui\":\"%s\",\"up\":\"%s\",\"token\":\"%s\",\"ptype\":\"%s\",\"plang\":\"%s\",\"flag\":\"%s\",\"shareid\":\"\"}",
				MyHttp.encryption(settings.getString(EditorKey.LOGINACCOUNT, "")),
				MyHttp.encryption(settings.getString(EditorKey.LOGINPASSWORD, "")), MyHttp.encryption(token), MyHttp.encryption("3"),
				MyHttp.encryption(context.getString(R.string.push_language)), MyHttp.encryption("3"));
		// MyHttp delivers the answer to callBack on the main thread. The answer is null when the
		// request fails.
		new MyHttp(callBack, "/sign.php", postinfo).startPost();
	}

	/** Fetches the friends again, with the account's stored sign-in, then tells the screens. */
	public static void updataFriendList(Context context, final Notice notice) {
		signAgain(context, new MyHttp.MyHttpCallBack() {
			public void onGetHttpResult(String result) {
				// Each value is decrypted, or null when its key is missing or the answer isn't a
				// JSON object.
				String[] resolve = MyHttp.parseJSONDecryption(result, new String[] { "re", "flist" });
				// The friend list is replaced only when re is "1" and a list came back. Otherwise
				// the old friends stay as they were.
				if ("1".equals(resolve[0]) && resolve[1] != null) {
					FriendManager friends = FriendManager.getInstance();
					friends.clean();
					// Records are separated by ";" and their fields by "|", in the order user id,
					// account, name. The loop stops one short of the split's length, so the last
					// element is never read. For example, a split of three elements adds two
					// friends.
					String[] records = MyHttp.split(resolve[1], ";");
					for (int i = 0; i < records.length - 1; i++) {
						String[] f = MyHttp.split(records[i], "|");
						friends.addFriend(new Friend(f[0], f[1], f[2]));
					}
				}
				// The screens are told even when the request failed, so they redraw from whatever
				// list is held.
				updataFriendList(notice);
			}
		});
	}

	public static void updataShareList(final Notice notice) {
		post(new Event() {
			public void tell(GlobalUtilCallBack listener) {
				listener.updataShareList(notice);
			}
		});
	}

	/**
	 * Fetches the cameras shared to the account again, with its stored sign-in, stores them as
	 * sign-in does in place of those stored before, then tells the screens.
	 */
	public static void updataShareList(Context context, final Notice notice) {
		signAgain(context, new MyHttp.MyHttpCallBack() {
			public void onGetHttpResult(String result) {
				String[] resolve = MyHttp.parseJSONDecryption(result, new String[] { "re", "slist" });
				// Only a successful answer touches the stored devices. A failed one still tells
				// the screens below.
				if ("1".equals(resolve[0])) {
					EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
					// The stored devices are loaded first, so that the removal below works on the
					// full set.
					deviceMgr.loadStoreAll();
					for (EyeDeviceInfo device : deviceMgr.findAllAtList()) {
						// Devices whose name begins with "<S" are dropped. storeShareList then
						// stores the list that just came back, so a camera that is no longer
						// shared does not stay.
						if (device.getDeviceName().startsWith("<S")) {
							deviceMgr.removeDeviceInfo(device.getDeviceName());
						}
					}
					LoginActivity.storeShareList(deviceMgr, resolve[1]);
					deviceMgr.updataDeviceList();
				}
				updataShareList(notice);
			}
		});
	}

	public static void kickedOut() {
		post(new Event() {
			public void tell(GlobalUtilCallBack listener) {
				listener.kickedOut();
			}
		});
	}

	public static void netChange() {
		post(new Event() {
			public void tell(GlobalUtilCallBack listener) {
				listener.netChange();
			}
		});
	}
}
