/*
 * Builds and shows AlertDialogs in one call. builder sets the title, message and cancelability.
 * click wraps the optional callback with a fixed clickId for each button, and the dialog is shown
 * at once.
 */
package com.gooclinet.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's alerts with one or two buttons; the first button gives clickId 1, the second 2.
 */
public class MyDialog {
	public interface OnMyDialogCallBack {
		void OnButtonClick(int clickId);
	}

	public static void initMyDialogBy1Buttoon(Context ctx, String title, String message, boolean cancelable, String button) {
		// This alert has one button and no callback, so the button only closes it.
		initMyDialogBy1Buttoon(ctx, title, message, cancelable, button, null);
	}

	public static void initMyDialogBy1Buttoon(Context ctx, String title, String message, boolean cancelable, String button,
			OnMyDialogCallBack callBack) {
		// ctx must be able to show a window, such as an Activity; otherwise show fails.
		builder(ctx, title, message, cancelable).setPositiveButton(button, click(callBack, 1)).show();
	}

	public static void initMyDialogBy2Buttoon(Context ctx, String title, String message, boolean cancelable, String button1,
			String button2, OnMyDialogCallBack callBack) {
		builder(ctx, title, message, cancelable).setPositiveButton(button1, click(callBack, 1))
				.setNegativeButton(button2, click(callBack, 2)).show();
	}

	private static AlertDialog.Builder builder(Context ctx, String title, String message, boolean cancelable) {
		return new AlertDialog.Builder(ctx).setTitle(title).setMessage(message).setCancelable(cancelable);
	}

	/**
	 * Android's which argument is ignored. The id is fixed when the button is built, so callers
	 * always get 1 or 2. With a null callBack, a click only closes the dialog.
	 */
	private static DialogInterface.OnClickListener click(final OnMyDialogCallBack callBack, final int clickId) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (callBack != null) {
					callBack.OnButtonClick(clickId);
				}
			}
		};
	}
}
