/*
 * Full-screen activity that plays one recorded file from a device. onCreate takes the device name,
 * display name and RecordFile from the starting Intent. It looks up the source for the file's
 * channel through EyeSetting and asks the video view for a VOD video stream. Both the back key and
 * onDestroy stop that stream.
 */
package com.meldenix.idocare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.meldenix.hdivs.R;
import com.gooclinet.adapter.RecordFile;
import com.goolink.comm.SourceIdent;
import com.video.h264.EyeVideoView;
import com.video.h264.GlobalUtil;

import common.setting.EyeSetting;

import java.util.TimerTask;

public class RecordPlay extends Activity {

	private EyeVideoView mFocusVideoView = null;
	EyeSetting mSetting;
	TextView fileNameText;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recordplay);
		mFocusVideoView = (EyeVideoView) (this
				.findViewById(R.id.luxiangPlay));
		
		fileNameText = (TextView)this.findViewById(R.id.recorename);
		Intent intent = this.getIntent();
		String recordName = intent.getStringExtra("recordName");
		
		String fileName = intent.getStringExtra("fileName");
		fileNameText.setText(fileName);
		// The recordFile extra is required: if it is missing, reading its channel below throws a
		// NullPointerException.
		RecordFile recordFile  = (RecordFile) intent.getSerializableExtra("recordFile");
		mSetting = new EyeSetting(this);
		mSetting.setDeviceInfo(recordName);
		SourceIdent ident = getSettingIdent(recordFile.channel);
		// When no ident exists for the channel, no stream is requested and the screen shows only
		// the file name.
		if (ident != null) {
			ident.setPlayRecord(true);
			// GlobalUtil.recorFile is a static field, so the file is shared across the process and
			// replaced by the next screen that sets it.
			GlobalUtil.recorFile = recordFile;
			mFocusVideoView.setMaxConnectNum(2);
			mFocusVideoView.requestSource(ident, OWSP_StreamType.OWSP_STREAM_VOD, OWSP_StreamDataType.OWSP_VIDEO_DATA, true, null, 1, false, null);
			mFocusVideoView.setVideoStyle(true);
			
		}
	
	}

	public SourceIdent getSettingIdent(byte chanIndex) {
		SourceIdent ident = mSetting.getSettingIdent(chanIndex);
		return ident;
	}
	protected void onDestroy() {
		super.onDestroy();
		// However the screen ends, its stream ends with it.
		mFocusVideoView.stopSource(true);
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// onDestroy calls stopSource(true) again after finish(), so on this path the stream is
			// stopped twice.
			mFocusVideoView.stopSource(true);
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * Closes the screen when run. It does not stop the stream itself and leaves that to onDestroy.
	 */
	class ExitTask extends TimerTask {

		@Override
		public void run() {
			finish();
		}

	}
	
}
