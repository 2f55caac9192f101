/*
 * Shows a splash screen, refuses to run past a cutoff date held in GlobalUtil, and then moves on
 * to LoginActivity after two seconds. Time() runs first in onCreate and may kill the process. It
 * also records the first launch date as yyyyMMdd in preferences. The delayed task, run on the main
 * thread, stores a device id, loads the device store, copies any "shareinfo" extra into
 * GlobalUtil, and starts login. onDestroy cancels the task if it is still pending.
 */
package com.meldenix.idocare;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Window;

import com.meldenix.hdivs.R;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceManager;
import common.setting.EditorKey;
import common.util.Log;

import java.util.Calendar;
import java.util.TimerTask;

public class LoadingActivity extends Activity {

	private final String TAG				= "LoadingActivity";
    public Handler H						= new Handler();
	public TimerTask task					= null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  // Always call the superclass first.
	  	requestWindowFeature(Window.FEATURE_NO_TITLE);
	  	// Set up the user interface.
	  	setContentView(R.layout.loading);
	  	// Time() can end the process here, before the delayed task below is posted.
	  	Time();
		// The TimerTask is used only as a Runnable, so the Handler runs it on the main thread
		// after 2000 ms.
		task 						= new LoadingActivity.MyTimerTask();
	    H.removeCallbacks(task);
	    H.postDelayed(task, 2000);
	}
	
	private void Time()
	{
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// Compares year, then month, then day. For example, with a cutoff month of 3 and day 14 in
		// the current year, 15 March gives month+1 == 3 and 15 > 14, so the app exits.
		if(GlobalUtil.TIMELIMIT){//添加时间判断，超过设定日期就不运行程序

			if (year>GlobalUtil.TimeArray[0]) {
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				return;
			}else if (year==GlobalUtil.TimeArray[0]) {
				if ((month+1)>GlobalUtil.TimeArray[1]) {
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
					return;
				}else if ((month+1)==GlobalUtil.TimeArray[1]) {
					if (day>GlobalUtil.TimeArray[2]) {
						finish();
						android.os.Process.killProcess(android.os.Process.myPid());
						return;
					}
				}
			}
		}
		String m_month;//月，因为系统得到的月数会小1，所以自己操作一下，不过如果使用的是实际的月份，此处只需把+1去掉
		String m_day;//日，如果小于10，前面就加零；
		int m_mon=month+1;
		if (m_mon<10) {
			m_month="0"+m_mon;
		}else {
			m_month=m_mon+"";
		}
		if (day<10){
			m_day="0"+day;
		}else {
			m_day=day+"";
		}
		// For example, month 2 (March) and day 5 give "03" and "05", so the string is the year
		// followed by "0305".
		String time=year+m_month+m_day;
		SharedPreferences timesettings=getSharedPreferences("shareFile", MODE_APPEND);
		SharedPreferences.Editor timeedit=timesettings.edit();
		GlobalUtil.data=timesettings.getString("time", "");
		// The date is written only when none is stored, so GlobalUtil.data keeps the first launch
		// date from then on.
		if (GlobalUtil.data.equals("")) {
			timeedit.putString("time", time);//time是当前的一串时间，年月日
			GlobalUtil.data=time;
			timeedit.commit();
		}
	}
	private void loading(){
		String shareFile = "sharefile";
		SharedPreferences setting 	= getSharedPreferences(shareFile, MODE_PRIVATE);
		SharedPreferences.Editor settingEditor 		= setting.edit();

    	String deviceID = setting.getString(EditorKey.PREF_DEVICE_ID, "");
    	// The ANDROID_ID is stored only when no id exists, so the first saved value is kept.
    	if(deviceID.equals("")){
    		String android_id 		= Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
    		settingEditor.putString(EditorKey.PREF_DEVICE_ID, android_id);
    	}
    	settingEditor.commit();
    	
		EyeDeviceManager manager = EyeDeviceManager.getInstance();
		manager.setContext(this.getApplicationContext());
		// Skips loadStoreAll when the manager singleton is already loaded in this process.
		if(!manager.isLoaded()){
			manager.loadStoreAll();	
		}else{
			Log.e("", "do not load device");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a pending task from starting LoginActivity after this activity is gone.
		H.removeCallbacks(task);
	}

	class MyTimerTask extends TimerTask{
        @Override
        public void run() { 
        	loading();
        	
    		Intent tIntent = getIntent();
    		
    		if(tIntent!=null){
    			String tSchema = tIntent.getScheme();
    			Log.e("", "tSchema:"+tSchema);
    			Uri myURI = tIntent.getData();
    			if(myURI!=null){
        			Log.e("", "Uri:"+myURI.toString());
        			String tValue = myURI.getQueryParameter("c");
        			Log.e("", "tValue:"+tValue);
    	    	}
    			
    			String shareInfo = tIntent.getStringExtra("shareinfo");
    			if(shareInfo!=null){
        			// Drops everything up to the first "|": "a|b|c" becomes "b|c". With no "|",
        			// indexOf gives -1 and substring(0) keeps the whole string.
        			int pos = shareInfo.indexOf("|");
        			shareInfo = shareInfo.substring(pos+1);
        			GlobalUtil.SHAREINFO = shareInfo;
    				
    				Log.e("", "shareInfo:"+shareInfo);
    				Intent intent 	= new Intent(LoadingActivity.this, LoginActivity.class);
    				intent.putExtra("from", "wechat");
    				LoadingActivity.this.startActivity(intent);
    		    	LoadingActivity.this.finish();
    		    	
    		    	return;
    			}
    			// Clears share info left over from an earlier launch.
    			GlobalUtil.SHAREINFO = null;
    		}
        	
    		Intent intent = new Intent(LoadingActivity.this, LoginActivity.class);  
    		LoadingActivity.this.startActivity(intent);  			 
    		LoadingActivity.this.finish();
        }
    }	
}
