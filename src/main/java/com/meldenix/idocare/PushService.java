package com.meldenix.idocare;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the notices for this phone and tells the screens that count or list them.
 */
public class PushService extends Service {
	public interface NoticeCallBack {
		void onGetNewNotice();
	}

	private static final PushService instance = new PushService();
	private static final CopyOnWriteArrayList<NoticeCallBack> listeners = new CopyOnWriteArrayList<NoticeCallBack>();

	public static PushService getInstance() {
		return instance;
	}

	/** Starts receiving the notices; again on each sign-in, harmlessly. */
	public void actionStart(Context context) {
		context.startService(new Intent(context, PushService.class));
	}

	public static void addListener(NoticeCallBack listener) {
		listeners.addIfAbsent(listener);
	}

	public static void removeListener(NoticeCallBack listener) {
		listeners.remove(listener);
	}

	/** Tells every listener that the notices changed. */
	public static void onGetNewNotice() {
		for (NoticeCallBack listener : listeners) {
			listener.onGetNewNotice();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
