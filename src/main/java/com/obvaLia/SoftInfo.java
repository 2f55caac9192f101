/*
 * Registers this phone with a push server and asks that server to clear earlier alarm pushes, and
 * records each success in shared preferences under the app version and language. This way each
 * request repeats only when the version or language changes. The constructor reads the version
 * name and runs getLocalSetting, which sets phoneId and the two done-flags. When
 * GlobalUtil.OVSIAlarmConfig is on, it then starts one background thread per pending request. Each
 * request RC4-encrypts a pipe-separated string with rc4Key, Base64-encodes it into the c query
 * parameter and decrypts the reply. The resulting code goes to AlarmHandler, which writes the
 * markers. All state is static, so it is shared by every instance and by onLanguageChange.
 */
package com.obvaLia;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.video.h264.Base64;
import com.video.h264.GlobalUtil;

import common.db.LocalDeviceDBHelper;
import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.setting.EditorKey;
import common.util.RC4Test;
import common.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SoftInfo {
	private static final String TAG = SoftInfo.class.getSimpleName();
	static Context mContext;
	static SharedPreferences mSettings;
	static String shareFile = "sharefile";
	static String phoneId = "";
	static String pushType = "3";
	/**
	 * The same key encrypts the request text and decrypts the server reply, so both ends must use
	 * it.
	 */
	static String rc4Key = "RC4_KEY_PLACEHOLDER";
	/**
	 * If the package lookup fails this default stays, and the stored markers are then compared
	 * against it.
	 */
	static String versionName = "test";
	/**
	 * Set only when the stored PHONERES equals versionName and PUSHLANGUAGE equals the current
	 * language; it is never reset to false in this class.
	 */
	private static boolean resPhone;
	private static boolean removePush;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that first initializes SoftInfo,
	 * so the preference writes run there and not on the request threads.
	 */
	static Handler AlarmHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Codes -1 and 3 write nothing, so the registration request is sent again on the next
			// construction.
			if (msg.what == -1) {

			}
			else if (msg.what == 1) {
				// Storing versionName and the language makes getLocalSetting set resPhone next
				// time, which suppresses a repeat registration.
				mSettings.edit().putString(EditorKey.PHONERES, versionName).commit();
				mSettings.edit().putString(EditorKey.PUSHLANGUAGE, Utils.getLanguageType()).commit();
			}
			else if (msg.what == 2) {
				mSettings.edit().putString(EditorKey.PHONERES, versionName).commit();
				mSettings.edit().putString(EditorKey.PUSHLANGUAGE, Utils.getLanguageType()).commit();
			} else if (msg.what == 3) {

			} else if (msg.what == 11) {
				// Marks the alarm-clear request done for this version; it also overwrites
				// PUSHLANGUAGE.
				mSettings.edit().putString(EditorKey.REMOVEPUSH, versionName).commit();
				mSettings.edit().putString(EditorKey.PUSHLANGUAGE, Utils.getLanguageType()).commit();
			}

		}

	};

	public SoftInfo(Context context) {
		mContext = context;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// This must run before the threads start, because it sets phoneId, which both request
		// strings embed.
		getLocalSetting();
		if(GlobalUtil.OVSIAlarmConfig){
		if(!resPhone){
		new Thread() {
			public void run() {
				// False means an exception, a non-200 status or an empty entity; code 3 then
				// leaves the preferences untouched.
				if (!phoneInfoRes())AlarmHandler.sendEmptyMessage(3);
			}
		}.start();
		}
		if(!removePush){
		new Thread() {
			public void run() {
				if (!removeLastPush()) AlarmHandler.sendEmptyMessage(-11);
			}
		}.start();
		}
		}
	}

	/**
	 * Without a context and without cached settings it returns early, leaving phoneId and both
	 * flags unchanged.
	 */
	private static void getLocalSetting() {
		// 首先到本地取值
		if (mSettings == null) {
			if (mContext == null) return;
			mSettings = mContext.getSharedPreferences(shareFile, Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = mSettings.edit();
		// 判断是否已经注册push
		String pushString = mSettings.getString(EditorKey.PHONERES, "");
		String pushLanguage =  mSettings.getString(EditorKey.PUSHLANGUAGE, "");
		// Example: the stored value is "2.1" and the app is now "2.2", so the comparison fails and
		// registration runs again.
		if (pushString != null && pushString.equals(versionName) && pushLanguage.equals(Utils.getLanguageType()))
 {// 注册过
			resPhone = true;
		}
		Log.e("","the Phone has Registration push:"+resPhone);
		// 判断是否注册警报清除push
		String removepush = mSettings.getString(EditorKey.REMOVEPUSH, "");
		if (removepush != null && removepush.equals(versionName)) {
			removePush = true;
		} else {
			// If no marker is stored, any known device whose alarm query returns 1 also counts as
			// done, and the clear request is skipped.
			EyeDeviceManager mEyeDeviceManager = EyeDeviceManager.getInstance();
			if (!mEyeDeviceManager.isLoaded()) mEyeDeviceManager.loadStoreAll();
			LinkedList<EyeDeviceInfo> deviceList = mEyeDeviceManager
					.findAllAtList();
			if (deviceList != null) {
				int size = deviceList.size();
				LocalDeviceDBHelper modeDbHelper = new LocalDeviceDBHelper();
				for (int i = 0; i < size; i++) {
					int alarm = modeDbHelper.queryAlarmByUID(deviceList.get(i).getUID());
					if (alarm == 1) {
						removePush = true;
						break;
					}
				}
				// The helper exists only when the list is non-null, so cleanup sits inside that
				// branch.
				modeDbHelper.cleanup();
			}
		}
		Log.e("","the Phone has remove push:"+removePush);
		// 获取手机id
			phoneId = mSettings.getString(EditorKey.PREF_DEVICE_ID, "");
			// The first run falls back to ANDROID_ID and caches it, so later runs read the same id
			// from preferences.
			if (phoneId.equals("")) {
				phoneId = Settings.Secure.getString(mContext.getContentResolver(),Settings.Secure.ANDROID_ID);
				editor.putString(EditorKey.PREF_DEVICE_ID, phoneId);
			}
		// The only change made through this editor is the cached device id.
		editor.commit();
	}

	public static boolean removeLastPush() {
		// 待加密加密字符串1
		String push_headurl = GlobalUtil.push_IDPrefix + "/" + phoneId;
		// The plaintext is "<prefix>/<phoneId>|1".
		String pushPhone = String.format("%s|%s", push_headurl, 1);
		// RC4加密
		byte[] pushc = RC4Test.RC4(pushPhone.getBytes(), rc4Key);
		String pphone_pushc = new String(Base64.encode(pushc));
		String urlString = String.format("http://" + GlobalUtil.pushURL+ "/pa.php?c=%s", pphone_pushc);
		Log.e("","删除警报url:"+urlString);
		DefaultHttpClient mHttpClient = new DefaultHttpClient();
		HttpPost mPost = new HttpPost(urlString);
		// The form body is empty; all data travels in the query string.
		List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
		try {
			mPost.setEntity(new UrlEncodedFormEntity(paramsList, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			HttpResponse httoresponse = mHttpClient.execute(mPost);
			if (httoresponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httoresponse.getEntity();
				if (entity != null) {
					String resjmString = EntityUtils.toString(entity);
					String str = new String(RC4Test.RC4(Base64.decode(resjmString.getBytes()),	rc4Key));
					System.out.println("删除警报信息-----------" + str);
					// "-1" is checked before "1" because any reply containing "-1" also contains
					// "1". "-2" is reached only when no "1" appears.
					if (str.indexOf("-1") != -1) {
						AlarmHandler.sendEmptyMessage(-11);
					}else if (str.indexOf("1") != -1) {
						AlarmHandler.sendEmptyMessage(11);
					}else if (str.indexOf("-2") != -1) {
						AlarmHandler.sendEmptyMessage(12);
					}else {
						AlarmHandler.sendEmptyMessage(-11);	
					}
					// True means a 200 reply with a body was decrypted, whatever the code; only
					// transport failures and missing bodies give false.
					return true;
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including early returns, so each call frees its own client.
			mHttpClient.getConnectionManager().shutdown();
		}
		return false;
	}

	public static boolean phoneInfoRes() {
		String pushLanguage =  Utils.getLanguageType();
		// 待加密加密字符串
		String push_headurl = GlobalUtil.push_IDPrefix + "/" + phoneId;
		// With pushType "3" the plaintext is "<prefix>/<phoneId>|3|<language>".
		String pushPhone = String.format("%s|%s|%s", push_headurl, pushType,pushLanguage);
		// RC4加密
		byte[] pushc = RC4Test.RC4(pushPhone.getBytes(), rc4Key);
		String pphone_pushc = new String(Base64.encode(pushc));
		String urlString = String.format("http://" + GlobalUtil.pushURL+ "/pi.php?c=%s", pphone_pushc);
		DefaultHttpClient mHttpClient = new DefaultHttpClient();
		HttpPost mPost = new HttpPost(urlString);
		List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
		try {
			mPost.setEntity(new UrlEncodedFormEntity(paramsList, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			HttpResponse httoresponse = mHttpClient.execute(mPost);
			int resCode = httoresponse.getStatusLine()
					.getStatusCode();
			System.out.println("res1-----resCode1:" + resCode);
			if (resCode == 200) {
				HttpEntity entity = httoresponse.getEntity();
				if (entity != null) {
					String resjmString = EntityUtils.toString(entity);
					System.out.println("返回关联信息-----------" + resjmString);
					String str = new String(RC4Test.RC4(
							Base64.decode(resjmString.getBytes()), rc4Key));

					// As in removeLastPush, the order matters: "-1" comes before "1", and "2" and
					// "3" are tested only when no "1" appears.
					if (str.indexOf("-1") != -1) {
						AlarmHandler.sendEmptyMessage(-1);
					}else if (str.indexOf("1") != -1) {
						AlarmHandler.sendEmptyMessage(1);
					}else if (str.indexOf("2") != -1) {
						AlarmHandler.sendEmptyMessage(2);
					} else if(str.indexOf("3") != -1){
						AlarmHandler.sendEmptyMessage(3);
					}else{
						AlarmHandler.sendEmptyMessage(3);
					}
					return true;
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mHttpClient.getConnectionManager().shutdown();
		}
		return false;
	}
	
	/**
	 * Callable without a constructed instance; it fills mContext and mSettings only when they are
	 * still null.
	 */
	public static void onLanguageChange(Context c) {
		if (mContext == null) {
			mContext = c;
		}
		String pushLanguage =  Utils.getLanguageType();
		Log.d(TAG, "onLanguageChange languageType is " + pushLanguage);
		if (mSettings == null) {
			Log.d(TAG, "onLanguageChange settings is null");
			mSettings = c.getSharedPreferences(shareFile, Context.MODE_PRIVATE);
		}
		if (mSettings != null) {
			String cpushLanguage  =  mSettings.getString(EditorKey.PUSHLANGUAGE, "");
			Log.d(TAG, "onLanguageChange settings is not null, pushLanguage is " + cpushLanguage);
			// The stored language changes only when codes 1, 2 or 11 arrive, so a failed attempt
			// triggers another on the next call.
			if (pushLanguage != null && !pushLanguage.equals(cpushLanguage)) {
				Log.e("","language change and res push again");
				// phoneId is reloaded because getLocalSetting may never have run; it stays empty
				// if no id was ever cached.
				phoneId = mSettings.getString(EditorKey.PREF_DEVICE_ID, "");
				new Thread() {
					public void run() {
						if (!phoneInfoRes()) AlarmHandler.sendEmptyMessage(3);
					}
				}.start();
			}
		} else {
			Log.d(TAG, "onLanguageChange settings still is null");
		}
	}
}
