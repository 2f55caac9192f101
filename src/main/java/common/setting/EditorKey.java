/*
 * Names the keys under which login and push settings are stored in "sharefile", and caches the
 * signed-in user's id and account in static fields. Both lookups prefer the cached value and fall
 * back to the stored one, so they still answer after a process restart has emptied the fields.
 */
package common.setting;

import android.content.Context;

/**
 * Keys of the "sharefile" preferences, and the signed-in user.
 */
public class EditorKey {
	public static final String LOGINREMBER = "loginRember";
	public static final String LOGINACCOUNT = "loginAccount";
	public static final String LOGINPASSWORD = "loginPassword";
	public static final String LOGINID = "loginId";
	public static final String PREF_DEVICE_ID = "prefDeviceId";
	public static final String FIRSTINSTALL = "firstInstall";
	public static final String PHONERES = "phoneRes";
	public static final String PUSHLANGUAGE = "pushLanguage";
	public static final String REMOVEPUSH = "removePush";

	public static String USERID = "";
	public static String USERACCOUNT = "";

	/** The signed-in user's id, else the stored one, else "". */
	public static String USERID(Context ctx) {
		return valueOr(USERID, ctx, LOGINID);
	}

	/** The signed-in account, else the stored one, else "". */
	public static String USERACCOUNT(Context ctx) {
		return valueOr(USERACCOUNT, ctx, LOGINACCOUNT);
	}

	/**
	 * A null or empty cached value falls through to the preferences, and a missing key gives "".
	 */
	private static String valueOr(String value, Context ctx, String key) {
		if (value != null && value.length() > 0) {
			return value;
		}
		return ctx.getSharedPreferences("sharefile", Context.MODE_PRIVATE).getString(key, "");
	}
}
