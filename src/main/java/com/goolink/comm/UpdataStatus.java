/*
 * One daemon thread runs check() and then sleeps, over and over. updataStatus starts that thread,
 * or interrupts its sleep so the next check comes at once. close ends it by clearing worker, which
 * the loop tests on every pass. Results go through the main-thread handler, one post per stored
 * camera. Each post reads listener only when it runs, so the latest caller gets them.
 */
package com.goolink.comm;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;

/**
 * Checks in the background whether each stored camera is online, every INTERVAL ms or when
 * asked again, and tells the callback on the main thread (1 online, 0 not). A camera by UID is
 * online when the LAN search finds it, one by host and port when its port answers. The
 * cameras the LAN search found stay in UID_NUM and UIDArray, isWlanSearch set, for the add
 * screen.
 */
public class UpdataStatus {
	public interface OnStatusCallBack {
		/** status 1 online, 0 not. */
		void onStatus(EyeDeviceInfo device, int status);

		void OnStatus(int deviceId, int status);
	}

	public static final int INTERVAL = 10000;
	public static final int SEARCH_MILLIS = 1500;

	public static volatile boolean isWlanSearch;
	public static int UID_NUM;
	public static String[] UIDArray = new String[64];

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static volatile OnStatusCallBack listener;
	private static volatile Thread worker;

	/** Starts the checks (mode 1), or checks again now (mode 2, after the list changed). */
	public static synchronized void updataStatus(Context context, OnStatusCallBack callBack, int mode) {
		// The listener is replaced on every call, even while the thread already runs, so results
		// always reach the newest caller.
		listener = callBack;
		if (worker != null) {
			worker.interrupt();
			return;
		}
		worker = new Thread("camera status") {
			public void run() {
				// The loop goes on only while this thread is still the one in worker. close sets
				// worker to null, and its interrupt wakes the sleep, so this test then ends the
				// loop.
				while (worker == this) {
					check();
					try {
						Thread.sleep(INTERVAL);
					} catch (InterruptedException e) {
						// asked to check again, or to stop
					}
				}
			}
		};
		worker.setDaemon(true);
		worker.start();
	}

	/**
	 * Stops the checks; with wait, returns once they have stopped. A screen still open that asked
	 * for them since keeps them: the screen closing is an older one.
	 */
	public static void close(boolean wait) {
		Thread t;
		synchronized (UpdataStatus.class) {
			OnStatusCallBack asker = listener;
			if (asker instanceof Activity && !((Activity) asker).isFinishing() && !((Activity) asker).isDestroyed()) {
				return;
			}
			t = worker;
			worker = null;
			isWlanSearch = false;
		}
		if (t != null) {
			t.interrupt();
			if (wait) {
				try {
					// close waits at most 3000 ms, twice SEARCH_MILLIS, so a check in progress can
					// finish its 1500 ms search. Past that it returns anyway.
					t.join(2 * SEARCH_MILLIS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	private static void check() {
		Map<String, InetSocketAddress> found = GooLinkPack.search("0", SEARCH_MILLIS);
		String[] uids = found.keySet().toArray(new String[0]);
		// The copy is capped at the 64 slots of UIDArray: with 70 UIDs found, 64 are kept and
		// UID_NUM is 64. Slots past UID_NUM keep UIDs from earlier searches.
		int count = Math.min(uids.length, UIDArray.length);
		System.arraycopy(uids, 0, UIDArray, 0, count);
		UID_NUM = count;
		isWlanSearch = true;
		for (final EyeDeviceInfo device : EyeDeviceManager.getInstance().findAllAtList()) {
			// An empty UID means the camera is reached by host and port, so a TCP connect decides.
			// Otherwise the camera is online only if this search found its UID.
			final int status = device.getUID().length() > 0 ? (found.containsKey(device.getUID()) ? 1 : 0)
					: (reachable(device.getHost(), device.getPort()) ? 1 : 0);
			mainHandler.post(new Runnable() {
				public void run() {
					OnStatusCallBack callBack = listener;
					if (callBack != null) {
						callBack.onStatus(device, status);
					}
				}
			});
		}
	}

	private static boolean reachable(String host, int port) {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), SEARCH_MILLIS);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
				// closed
			}
		}
	}
}
