package com.gooclinet.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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

	private static final CopyOnWriteArrayList<GlobalUtilCallBack> listeners = new CopyOnWriteArrayList<GlobalUtilCallBack>();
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

	public static void updataFriendList(Context context, Notice notice) {
		updataFriendList(notice);
	}

	public static void updataShareList(final Notice notice) {
		post(new Event() {
			public void tell(GlobalUtilCallBack listener) {
				listener.updataShareList(notice);
			}
		});
	}

	public static void updataShareList(Context context, Notice notice) {
		updataShareList(notice);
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
