/*
 * Holds the application context in a static field and answers network, language and thumbnail
 * questions from it and from the default locale. setContext must run before getCurrentNetType.
 */
package common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class Utils {
	private static Context context;

	/** The application context, set once when the app starts. */
	public static void setContext(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}

	/** -1 without a network, 1 on Wi-Fi, 2 on any other network. */
	public static int getCurrentNetType() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/** The push language code: "1" simplified Chinese, "3" traditional Chinese, "2" English for any other. */
	public static String getLanguageType() {
		Locale locale = Locale.getDefault();
		if (!"zh".equals(locale.getLanguage())) {
			return "2";
		}
		String country = locale.getCountry();
		// Chinese with region TW, HK or MO counts as traditional; any other region, or none,
		// counts as simplified.
		return "TW".equals(country) || "HK".equals(country) || "MO".equals(country) ? "3" : "1";
	}

	/** The picture at path scaled to cover width x height, cut to that size when crop is set; null when it can't be read. */
	public static Bitmap extractThumbNail(String path, int height, int width, boolean crop) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass reads only the size; an unreadable file leaves the size at zero or
		// below, and the method returns null.
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		double scaleX = options.outWidth / (double) width;
		double scaleY = options.outHeight / (double) height;
		// For a 1000x800 picture, width 200 and height 100, scaleX is 5 and scaleY is 8. Cropping
		// takes 5, which gives about 200x160, and the middle 200x100 is cut out starting at y 30.
		// Without cropping it takes 8, which gives 125x100, fitting inside.
		double scale = crop ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);
		options.inJustDecodeBounds = false;
		// The decoder may round the sample size down to a power of two; the exact rescale below
		// corrects for that.
		options.inSampleSize = Math.max(1, (int) scale);
		Bitmap bm = BitmapFactory.decodeFile(path, options);
		if (bm == null) {
			return null;
		}
		int newWidth = Math.max(1, (int) (scaleX / scale * width));
		int newHeight = Math.max(1, (int) (scaleY / scale * height));
		Bitmap scaled = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
		if (!crop) {
			return scaled;
		}
		int x = Math.max(0, (newWidth - width) / 2);
		int y = Math.max(0, (newHeight - height) / 2);
		return Bitmap.createBitmap(scaled, x, y, Math.min(width, newWidth), Math.min(height, newHeight));
	}
}
