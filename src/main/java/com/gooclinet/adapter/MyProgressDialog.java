/*
 * Keeps at most one ProgressDialog, in a static field. initMyProgressDialog closes the one showing
 * before it builds the next, and it must run on the main thread. setMessage and dismiss may be
 * called from any thread; they reach the dialog through a main-looper handler.
 */
package com.gooclinet.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * The one progress dialog the app shows at a time.
 */
public class MyProgressDialog {
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static ProgressDialog dialog;

	/** Shows the dialog in place of the one showing; cancelOnTouchOutside closes it on a touch outside. */
	public static void initMyProgressDialog(Context ctx, String title, String message, boolean indeterminate,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener, boolean cancelOnTouchOutside) {
		// The old dialog is closed first. Otherwise it would stay on screen after the field no
		// longer refers to it.
		dismissNow();
		dialog = new ProgressDialog(ctx);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
		dialog.show();
	}

	public static void setMessage(final String message) {
		// The change is posted even from the main thread, so the text changes on the next turn of
		// the looper. If the dialog was closed by then, nothing happens.
		handler.post(new Runnable() {
			public void run() {
				if (dialog != null) {
					dialog.setMessage(message);
				}
			}
		});
	}

	/** Closes the dialog, from any thread; nothing happens when none shows. */
	public static void dismiss() {
		// On the main thread the dialog closes at once, in order with the calls around it. From
		// any other thread the close is queued.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			dismissNow();
		} else {
			handler.post(new Runnable() {
				public void run() {
					dismissNow();
				}
			});
		}
	}

	private static void dismissNow() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (RuntimeException e) {
				// its window went with its activity
			}
			// The field is cleared even when dismiss threw, so the next call starts fresh.
			dialog = null;
		}
	}
}
