/*
 * Sends JSON requests to the account server and decodes its answers. startPost runs post on a new
 * thread and hands the body, or null, to the callback through the main looper. encryption and
 * decryption turn values into RC4 hex and back with one shared key, and parseJSONDecryption
 * applies decryption to the answer's fields. The rest are static checks of what the user types:
 * each returns 0 when the text is valid, and a negative code that says why it isn't.
 */
package com.goolink.comm;

import android.os.Handler;
import android.os.Looper;

import com.meldenix.idocare.GooLinkAdd;
import com.video.h264.GlobalUtil;

import common.util.RC4Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Posts a JSON text to the account server, "http://" + GlobalUtil.userURL + suffix, and hands
 * the answer, or null when the request fails, to the callback on the main thread. Each value
 * the app sends and the server answers is RC4-encrypted and written as hex.
 */
public class MyHttp {
	public interface MyHttpCallBack {
		void onGetHttpResult(String result);
	}

	/**
	 * The key shared by encryption and decryption; both directions must use the same one.
	 */
	private static final String KEY = "RC4_KEY_PLACEHOLDER";
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final MyHttpCallBack callBack;
	private final String suffix;
	private final String postinfo;

	public MyHttp(MyHttpCallBack callBack, String suffix, String postinfo) {
		this.callBack = callBack;
		this.suffix = suffix;
		this.postinfo = postinfo;
	}

	/**
	 * Every call starts its own thread. The callback runs on the main thread even when the result
	 * is null, and a null callback drops the result.
	 */
	public void startPost() {
		new Thread() {
			public void run() {
				final String result = post();
				mainHandler.post(new Runnable() {
					public void run() {
						if (callBack != null) {
							callBack.onGetHttpResult(result);
						}
					}
				});
			}
		}.start();
	}

	private String post() {
		try {
			// The address is built at each post from the current GlobalUtil.userURL.
			HttpURLConnection conn = (HttpURLConnection) new URL("http://" + GlobalUtil.userURL + suffix).openConnection();
			// Connecting may take 10 s and each read 20 s before the request fails with null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Sending a body makes HttpURLConnection issue a POST.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(postinfo.getBytes("UTF-8"));
			out.close();
			// Any status but 200 gives null, and the body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// The whole body is gathered before it is decoded, so a UTF-8 character split across
			// two reads stays whole.
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** The value encrypted, as lower-case hex. */
	public static String encryption(String plain) {
		try {
			byte[] data = RC4Test.RC4(plain.getBytes("UTF-8"), KEY);
			StringBuilder sb = new StringBuilder();
			for (byte b : data) {
				// Each byte gives two hex digits, high nibble first. The masks keep negative bytes
				// right, so (byte) 0xAB gives "ab".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** The decrypted text of hex from encryption, or null when it isn't such hex. */
	public static String decryption(String hex) {
		// Null, or an odd number of characters, cannot be hex of whole bytes.
		if (hex == null || hex.length() % 2 != 0) {
			return null;
		}
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			// Character.digit gives -1 for a non-hex character and accepts upper case too. "4A"
			// and "4a" both give 0x4a.
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				return null;
			}
			data[i] = (byte) (hi << 4 | lo);
		}
		try {
			return new String(RC4Test.RC4(data, KEY), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** The decrypted value of each key, null where it is missing; all null when json isn't a JSON object. */
	public static String[] parseJSONDecryption(String json, String[] keys) {
		String[] values = new String[keys.length];
		try {
			JSONObject obj = new JSONObject(json);
			for (int i = 0; i < keys.length; i++) {
				// A missing key gives null, and so does a value that isn't valid hex.
				values[i] = obj.has(keys[i]) ? decryption(obj.getString(keys[i])) : null;
			}
		} catch (Exception e) {
			// not JSON: every value stays null
		}
		return values;
	}

	public static String[] split(String source, String div) {
		// Splitting is done by GooLinkAdd.split.
		return GooLinkAdd.split(source, div);
	}

	/** 0 valid, -1 empty, -2 not an e-mail address. */
	public static int mailBoxVerification(String mail) {
		if (mail == null || mail.length() == 0) {
			return -1;
		}
		return mail.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+") ? 0 : -2;
	}

	/** 0 valid, -1 a blank character, -2 a length outside minMax. */
	public static int spaceVerification(String text, int[] minMax) {
		// The blank check runs before the length check, so a text with both faults gives -1.
		for (int i = 0; i < text.length(); i++) {
			if (Character.isWhitespace(text.charAt(i))) {
				return -1;
			}
		}
		return lengthIn(text, minMax) ? 0 : -2;
	}

	/** 0 valid, -1 a character other than letters, digits, '_' and '-', -2 a length outside minMax. */
	public static int symbolsVerification(String text, int[] minMax) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// isLetterOrDigit also accepts letters outside ASCII.
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '-') {
				return -1;
			}
		}
		return lengthIn(text, minMax) ? 0 : -2;
	}

	/** For a host: 0 valid, -1 a character other than letters, digits, '.' and '-', -2 a length outside minMax. */
	public static int symbolsVerification_ip(String text, int[] minMax) {
		// The pattern allows the empty text; the length check then decides.
		if (!text.matches("[A-Za-z0-9.-]*")) {
			return -1;
		}
		return lengthIn(text, minMax) ? 0 : -2;
	}

	/** 0 valid, -1 not 1 to 10 characters, -2 not digits. */
	public static int portVerification(String port) {
		// Only the length is checked, not the value. "abc" gives -2, "12345678901" gives -1, and
		// "99999" gives 0.
		if (port.length() < 1 || port.length() > 10) {
			return -1;
		}
		return port.matches("[0-9]+") ? 0 : -2;
	}

	/** A friend's account: 0 valid, -1 not 10 characters, -2 not digits. */
	public static int accountVerification(String account) {
		// For example, "12345abcde" gives -2, and "123" gives -1.
		if (account.length() != 10) {
			return -1;
		}
		return account.matches("[0-9]+") ? 0 : -2;
	}

	private static boolean lengthIn(String text, int[] minMax) {
		// minMax holds the lowest and highest lengths allowed, both inclusive.
		return text.length() >= minMax[0] && text.length() <= minMax[1];
	}
}
