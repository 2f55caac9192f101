/*
 * Plays a live stream from a device shared through GlobalUtil.SHAREINFO. onCreate parses that
 * string once and stores a device entry under a "<Sn>"-prefixed name in shareDeviceName. Each
 * onResume takes a full wake lock and requests the sub stream on the stored channel, and onPause
 * undoes both. Back stops playback, returns result code 1 and finishes. The EyeVideoCallBack
 * events are ignored.
 */
package com.meldenix.idocare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.KeyEvent;
import android.view.Window;

import com.meldenix.hdivs.R;
import com.goolink.comm.MyHttp;
import com.goolink.comm.SourceIdent;
import com.video.h264.EyeVideoView;
import com.video.h264.EyeVideoView.EyeVideoCallBack;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

public class WechatPlayActivity extends Activity implements EyeVideoCallBack{
	private EyeVideoView playView;
	private String shareDeviceName;
	private int channelID;

	private PowerManager powerManager = null;
	private WakeLock wakeLock = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wechatplay);
		playView = (EyeVideoView) findViewById(R.id.luxiangPlay);
		addShareDevice();
		powerManager = ((PowerManager)getSystemService(Context.POWER_SERVICE));
		// The lock is only created here; onResume acquires it and onPause releases it, and since
		// wake locks count references by default, each acquire needs that matching release.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The stream stops with the screen; onResume starts it again.
		playView.stopSource(true);
		wakeLock.release();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		wakeLock.acquire();
		playShareDevice();
	}
	
	private void addShareDevice(){
		// SHAREINFO is split on "|" and parts 1 to 6 are used, so it needs at least 7 parts. parts[0]
		// is ignored.
		if (GlobalUtil.SHAREINFO != null) {
			EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();		
			String parts[] = MyHttp.split(GlobalUtil.SHAREINFO, "|");
			String ower = parts[1];
			String uid = parts[2];
			String name = parts[3];
			String user = parts[4];
			String pwd = parts[5];
			int cnt = 1;
			try {
				// A seventh part that is not a number is logged, and channelID keeps its default
				// 0.
				channelID = Integer.parseInt(parts[6]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// find a free "<Sn>" prefixed name, or reuse the one already holding this UID
			EyeDeviceInfo shareDev = null;
			String testName;
			int c = 0;
			// Example: for name "Cam", if "<S1>Cam" holds another UID and "<S2>Cam" is unused,
			// "<S2>Cam" is created; if "<S1>Cam" already has this UID it is reused and its
			// credentials are overwritten.
			while(true){
				c++;
				testName = "<S"+String.format("%d", c)+">" + name;
				shareDev = deviceMgr.getDeviceInfo(testName);
				if(shareDev == null){
					shareDev = deviceMgr.createDeviceInfo(testName);
					break;
				}
				if(uid.equals(shareDev.getUID())){
					break;
				}
			}
			shareDev.setUID(uid);
			shareDev.setUser(user);
			shareDev.setPassword(pwd);				
			String deviceinfo = "|" + ower + "||";
			// cnt stays 1, so the entry reports a single channel.
			shareDev.setChanTotal((byte)cnt);		
			shareDev.setDeviceInfo(deviceinfo);
			deviceMgr.saveStore(testName);
			shareDeviceName = testName;		
		}
	}

	private void playShareDevice(){
		if(shareDeviceName == null)return;
		String deviceName = shareDeviceName;
		// channelID is narrowed to a byte, so values above 127 wrap, e.g. 300 becomes 44.
		SourceIdent ident = SourceIdent.createSourceIdent(deviceName,(byte)(channelID));
		ident.setRecordName(deviceName);
		// onResume runs this on every return to the foreground, so any earlier source is stopped
		// before the new request.
		playView.stopSource(true);
		playView.requestSource(ident, OWSP_StreamType.OWSP_STREAM_SUB, OWSP_StreamDataType.OWSP_MIXED_DATA, 
				true, null, ident.getVersion(), false, this);
	}
	
	@Override
	public void onStopSource(SourceIdent ident) {}
	@Override
	public void reAllPlay() {}
	@Override
	public void onReConnect(SourceIdent ident) {}
	@Override
	public void notifyUpChannelNum(SourceIdent ident) {}
	@Override
	public void onTalkRespone(SourceIdent ident, boolean hasRight) {}
	@Override
	public void onSaveTumbanail(SourceIdent ident) {}
	@Override
	public void getFirstIFrame(SourceIdent ident) {}
	
	@Override
	public boolean  onKeyDown(int keyCode, KeyEvent event) {
		 // Back is consumed by returning true after playback stops and result code 1 is set; other
		 // keys get the default handling.
		 boolean ret=true;
		 if (keyCode==KeyEvent.KEYCODE_BACK){
				playView.stopSource(true);
				Intent intent = new Intent(this, LoginActivity.class);
				setResult(1, intent);
				finish();
		 }else{
			 ret=super.onKeyDown(keyCode, event);
		 }
		 return ret;
	}

}
