/*
 * Wraps android.util.Log so that debug and info output depend on the GlobalUtil.DEBUG flag at the
 * time of each call.
 */
package common.util;

import com.video.h264.GlobalUtil;

/**
 * The app's log: errors always, debug and info only when GlobalUtil.DEBUG is set.
 */
public class Log {
	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (GlobalUtil.DEBUG) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (GlobalUtil.DEBUG) {
			android.util.Log.i(tag, msg);
		}
	}

	/** The line number of the caller. */
	public static int LineNum() {
		// Index 1 of the stack trace is the method that called LineNum.
		return new Throwable().getStackTrace()[1].getLineNumber();
	}
}
