/*
 * Each started service runs one thread that long-polls the push server with this phone's token.
 * Every nonempty line goes to receive. receive stores it and posts a status-bar notice, then, on
 * the main thread, tells the listeners and acts on its mtype. The poller field is the stop signal:
 * the loop and each line check that it still holds their own thread, and onDestroy clears it.
 * Listeners sit in a copy-on-write list, so they may be added or removed while a notice is being
 * told.
 */
package com.meldenix.idocare;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.gooclinet.adapter.GlobalUtilListener;
import com.gooclinet.adapter.Notice;
import com.meldenix.hdivs.R;
import com.video.h264.GlobalUtil;

import common.db.ALARMDBHelper;
import common.setting.EditorKey;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the notices for this phone's token (GlobalUtil.push_IDPrefix + "/" + its id) from
 * the push server, with the channel written at the top of the cloud stand-in: it asks
 * "http://" + GlobalUtil.pushURL + "/poll.php?token=<token>" again and again, and each line of an
 * answer is a notice. Each is stored unread, shown in the status bar (its intent opens
 * MessageActivity) and told to the listeners; friend notices also refresh the friends, and a
 * sign-in on another phone closes the screens and opens the login screen.
 */
public class PushService extends Service {
	public interface NoticeCallBack {
		void onGetNewNotice();
	}

	private static final String CHANNEL = "notices";
	private static final int POLL_TIMEOUT_MILLIS = 30000;
	private static final int RETRY_MILLIS = 3000;

	private static final PushService instance = new PushService();
	private static final CopyOnWriteArrayList<NoticeCallBack> listeners = new CopyOnWriteArrayList<NoticeCallBack>();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile Thread poller;

	public static PushService getInstance() {
		return instance;
	}

	/** Starts receiving the notices; again on each sign-in, harmlessly. */
	public void actionStart(Context context) {
		context.startService(new Intent(context, PushService.class));
	}

	public static void addListener(NoticeCallBack listener) {
		// addIfAbsent keeps one entry per listener, so a screen that registers twice is told only
		// once.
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
		synchronized (this) {
			// Only the first start creates the thread. Later starts, such as one on each sign-in,
			// find it set and add nothing.
			if (poller == null) {
				poller = new Thread("push") {
					public void run() {
						poll(this);
					}
				};
				poller.start();
			}
		}
		// With START_NOT_STICKY the system does not restart a killed service on its own, so
		// polling resumes only with the next actionStart.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Clearing poller stops the loop after its current request, since the thread runs only
		// while poller is itself. Nothing interrupts a read already in progress.
		poller = null;
		super.onDestroy();
	}

	private void poll(Thread self) {
		// The token is read once, when the thread starts, and stays fixed for the thread's life.
		String token = GlobalUtil.push_IDPrefix + "/"
				+ getSharedPreferences("sharefile", Context.MODE_PRIVATE).getString(EditorKey.PREF_DEVICE_ID, "");
		while (poller == self) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL("http://" + GlobalUtil.pushURL + "/poll.php?token="
						+ URLEncoder.encode(token, "UTF-8")).openConnection();
				conn.setConnectTimeout(RETRY_MILLIS);
				// Each request may wait up to 30 s for lines. A connect taking over 3 s fails.
				conn.setReadTimeout(POLL_TIMEOUT_MILLIS);
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				for (String line; (line = in.readLine()) != null;) {
					// Blank lines are skipped. Once the service is stopping, every remaining line
					// is skipped too.
					if (line.length() > 0 && poller == self) {
						receive(line);
					}
				}
				in.close();
			} catch (Exception e) {
				// Any failure, a timeout included, waits 3 s before the next request. An interrupt
				// during that wait ends the thread.
				try {
					Thread.sleep(RETRY_MILLIS);
				} catch (InterruptedException ie) {
					return;
				}
			}
		}
	}

	private void receive(final String message) {
		ALARMDBHelper store = new ALARMDBHelper(this);
		// The row index returned by the store becomes the notice index, the notification id and
		// the PendingIntent request code. Each notice therefore gets its own entry and its own
		// intent.
		final long index = store.insert(message);
		store.cleanup();
		notifyStatusBar(message, index);
		mainHandler.post(new Runnable() {
			public void run() {
				Notice notice = new Notice(message, index);
				onGetNewNotice();
				// mtypes are matched by substring and checked in this order, so a message
				// containing several of them takes the first branch that matches.
				if (message.contains("mtype=friadd") || message.contains("mtype=fridel")) {
					GlobalUtilListener.updataFriendList(PushService.this, notice);
				} else if (message.contains("mtype=share") || message.contains("mtype=devdel")) {
					GlobalUtilListener.updataShareList(PushService.this, notice);
				} else if (message.contains("mtype=sign")) {
					GlobalUtilListener.kickedOut();
					// NEW_TASK is required to start an activity from a service. CLEAR_TOP drops
					// any screens above an existing login screen.
					startActivity(new Intent(PushService.this, LoginActivity.class).putExtra("tag", "kickedout")
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
			}
		});
	}

	private void notifyStatusBar(String message, long index) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.new_message),
				NotificationManager.IMPORTANCE_DEFAULT));
		Intent open = new Intent(this, MessageActivity.class).putExtra("message", message)
				.putExtra("messageindex", String.valueOf(index)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The text before the first '|' is the status-bar line. "alarm|cam1" shows "alarm", and a
		// message without '|' is shown whole.
		int pos = message.indexOf('|');
		Notification notification = new Notification.Builder(this, CHANNEL).setSmallIcon(R.drawable.icon)
				.setContentTitle(getString(R.string.new_message)).setContentText(pos < 0 ? message : message.substring(0, pos))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, (int) index, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.build();
		manager.notify((int) index, notification);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
