/*
 * Runs the live-view screen: a camera list, a video view, and two control bars. One bar is used in
 * portrait and an overlay bar in landscape. On create it wires the views, loads stored devices
 * once, and registers itself as a listener of the device manager, both control bars and a global
 * listener registry, then fills the camera list. Selecting a camera stops any current stream and
 * requests a new one on the video view; its stop and reconnect callbacks clear the record, monitor
 * and talk buttons on both bars. Touches on the video become pan, zoom and directional remote
 * commands, and a tap in landscape slides the overlays out or back in.
 */
package com.meldenix.idocare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldenix.hdivs.R;
import com.gooclinet.adapter.GlobalUtilListener;
import com.gooclinet.adapter.Notice;
import com.gooclinet.adapter.SoftSettingDB;
import com.goolink.comm.EyeRemoteCommand;
import com.goolink.comm.SourceIdent;
import com.goolink.comm.UpdataStatus;
import com.ui.pack.AddDeviceDialog;
import com.ui.pack.BottomLayout;
import com.ui.pack.CameraLayout;
import com.ui.pack.TopPTZLayout;
import com.video.h264.EyeVideoView;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

/**
 * Acts as the callback target for the device manager, camera list, video view, status updater,
 * both control bars and the global listener registry, so every button press or stream event from
 * those parts comes back through this one activity.
 */
public class MainActivity extends Activity implements
		EyeDeviceManager.DeviceManagerCallBack, CameraLayout.CameraCallBack,
		EyeVideoView.EyeVideoCallBack, UpdataStatus.OnStatusCallBack, BottomLayout.BottomLayoutCallBack,TopPTZLayout.TopPTZCallBack,
		 View.OnClickListener,GlobalUtilListener.GlobalUtilCallBack {

	private BottomLayout bottomLayout = null;
	private TopPTZLayout topPTZLayout = null;
	private CameraLayout cameraLayout = null;
	private EyeVideoView videoView = null;
	private TextView playNameText = null;
	private RelativeLayout detailsLayout = null;
	/**
	 * True while the landscape overlays are hidden by a tap on the video. Every orientation change
	 * resets it to false.
	 */
	private boolean fullScreen;
	/**
	 * Pixel value of 20 dp. In landscape it is used as a negative bottom padding on the camera
	 * list.
	 */
	private int bottomPad;
	/**
	 * Orientation last applied by onConfigurationChanged. onClick reads it so that a tap only
	 * toggles full screen in landscape.
	 */
	private int orientation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView because it only needs the display density.
		// requestWindowFeature must also come before setContentView, or Android rejects it.
		bottomPad = dip2px(this, 20);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		loadAll();

		// Registration here is undone in onDestroy, together with the device manager listener that
		// loadDevice sets.
		GlobalUtilListener.addListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-applies the portrait or landscape layout on every resume, including the first one
		// after onCreate. The activity's layout therefore always matches the current screen shape.
		getPhoneSize();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the stream before the listeners are removed. This way the video view and
		// registries no longer call back into an activity that has been destroyed.
		videoView.stopSource(true);
		Log.e("MainActivity", "onDestroy");
		GlobalUtilListener.removeListener(this);
		EyeDeviceManager.getInstance().removeListener(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for the back key consumes it. The activity then closes only through the
		// dialog's OK button.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键：确认是否退出
			new AlertDialog.Builder(this)
					.setTitle(R.string.IDS_Out)
					.setPositiveButton(R.string.IDS_Btn_OK,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

									MainActivity.this.finish();
								}

							})
					.setNegativeButton(R.string.IDS_Btn_Quit,
							new DialogInterface.OnClickListener() {

								// Empty on purpose: the dialog dismisses itself, and the activity
								// keeps running.
								public void onClick(DialogInterface dialog,
										int which) {

								}

							}).show();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}



		return ret;
	}

	private void loadLayout() {

		bottomLayout = (BottomLayout) findViewById(R.id.bottomlayout);
		topPTZLayout = (TopPTZLayout) findViewById(R.id.top_ptzlayout);
		cameraLayout = (CameraLayout) findViewById(R.id.cameralayout);
		videoView = (EyeVideoView) findViewById(R.id.play_video);
		playNameText = (TextView) findViewById(R.id.camre_name_text);
		detailsLayout = (RelativeLayout) findViewById(R.id.details_Layout);

		// All gestures on the video go through viewTouchListener. A plain tap is routed from there
		// to onClick with the video view as the source.
		videoView.setOnTouchListener(new viewTouchListener());

		detailsLayout.setOnClickListener(this);


	}

	@SuppressWarnings("deprecation")
	private void getPhoneSize() {
		// Compares the current pixel width and height to pick an orientation. For example, a
		// 1920x1080 display gives landscape and 1080x1920 gives portrait.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenWidth = dm.widthPixels;
		int screenHeigh = dm.heightPixels;

		Configuration newConfig = new Configuration();
		if (screenWidth > screenHeigh) {
			newConfig.orientation = Configuration.ORIENTATION_LANDSCAPE;
		} else {
			newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
		}
		// Only the orientation field of this new Configuration is set. It is passed to the handler
		// as if the system had reported a change.
		onConfigurationChanged(newConfig);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		orientation = newConfig.orientation;
		// Each orientation change starts with the overlays shown. Otherwise a hidden camera list
		// could persist after the device is rotated.
		fullScreen = false;
		cameraLayout.setVisibility(View.VISIBLE);
		super.onConfigurationChanged(newConfig);

		// 这里处理横竖屏切换
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			((LinearLayout) findViewById(R.id.toplayout))
					.setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.top_ptz_layout))
					.setVisibility(View.GONE);
			((RelativeLayout) findViewById(R.id.bottom_layout))
					.setVisibility(View.VISIBLE);

			cameraLayout.setBackgroundResource(R.drawable.bg);
			// Portrait uses no padding. This undoes the negative bottom padding set in landscape.
			cameraLayout.setPadding(0, 0, 0, 0);
			((RelativeLayout) findViewById(R.id.test_camera))
					.setVisibility(View.INVISIBLE);



		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

			((LinearLayout) findViewById(R.id.toplayout))
					.setVisibility(View.GONE);
			((RelativeLayout) findViewById(R.id.top_ptz_layout))
					.setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.top_ptz_layout))
					.getBackground().setAlpha(0xB2);
			((RelativeLayout) findViewById(R.id.bottom_layout))
					.setVisibility(View.GONE);

			cameraLayout.setBackgroundResource(R.drawable.bg_black);
			cameraLayout.getBackground().setAlpha(0xB2);
			// bringToFront puts the camera list above the video in landscape. The negative bottom
			// padding lets its content extend by bottomPad pixels past its bottom edge.
			cameraLayout.bringToFront();
			cameraLayout.setPadding(0, 0, 0, -bottomPad);
			((RelativeLayout) findViewById(R.id.test_camera))
					.setVisibility(View.GONE);
		}
	}

	private void loadDevice() {
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		// The isLoaded guard means stored devices are read only once, even if this activity is
		// created again.
		if (deviceMgr.isLoaded() == false) {
			deviceMgr.loadStoreAll();
		}
		// Listeners are set here, after loadLayout, because the control bars must already be found
		// by findViewById.
		deviceMgr.setListener(this);
		bottomLayout.setListenr(this);
		topPTZLayout.setListenr(this);
		cameraLayout
				.loadCamera((deviceMgr.findAllAtList()), this);

	}

	private void loadAll() {
		// The settings store gets its context first, then the views are found, then the device
		// list is loaded into them. This order is needed because loadDevice uses the fields that
		// loadLayout fills.
		SoftSettingDB.setContext(this);
		loadLayout();
		loadDevice();
		UpdataStatus.updataStatus(this, this, 1);
	}

	private void addDeviceDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.add_type)
				.setItems(R.array.add_type_arr, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Choices 0 and 1 open the same add screen and differ only in the addMode
						// extra (1 or 2). Choice 2 starts a WLAN search for devices.
						switch (which) {
						case 0: {
							Intent intent = new Intent(MainActivity.this,
									GooLinkAdd.class);
							intent.putExtra("comefrom", 0);
							intent.putExtra("gengxin", false);
							intent.putExtra("addMode", 1);
                            startActivity(intent);
							break;
						}
						case 1: {
							Intent intent2 = new Intent(MainActivity.this,
									GooLinkAdd.class);
							intent2.putExtra("comefrom", 0);
							intent2.putExtra("gengxin", false);
							intent2.putExtra("addMode", 2);
                            startActivity(intent2);
							break;
						}
						case 2:
							// 获取WifiManager
							if (GlobalUtil.lock == null) {
								WifiManager wm = (WifiManager) MainActivity.this
										.getSystemService(Context.WIFI_SERVICE);
								GlobalUtil.lock = wm
										.createMulticastLock("test wifi");

							}
							AddDeviceDialog addDialog = new AddDeviceDialog();
							addDialog.WlanSearchDevices(MainActivity.this);

							break;
						}

					}
				})
				.setNegativeButton(R.string.IDS_Btn_Quit,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}

						}).show();

	}

	@Override
	public void updataDeviceList() {
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		if (deviceMgr.isLoaded() == false) {
			deviceMgr.loadStoreAll();
		}
		cameraLayout.loadCamera(deviceMgr.findAllAtList(), this);
		UpdataStatus.updataStatus(this, this, 2);
	}

	@Override
	public void onButtonClick(View clickId) {
		// All buttons are ignored until the video view is running and has a bitmap. A press with
		// no stream on screen changes neither the stream nor the button states.
		if (videoView.isRunning() == false
				|| videoView.getBitmap() == null)
			return;

		int id = clickId.getId();

		switch (id) {
		case R.id.control_snapshot: {
			videoView.saveImage();
			break;
		}
		case R.id.control_video: {
			boolean isRecord = videoView.isSavingVideo();
			if (isRecord)
				videoView.saveVideoEnd();
			else
				videoView.saveVideoBegin();

			// Both bars show the requested recording state (the opposite of isRecord), not a
			// result returned by the video view.
			bottomLayout.setVideoSelect(!isRecord);
			topPTZLayout.setVideoSelect(!isRecord);
			break;
		}
		case R.id.control_monitor: {
			// Requests the opposite of the current audio state, then shows the value setAudio
			// returns. If turning audio on fails, both bars stay unselected and a toast is shown.
			boolean isAudio = videoView.getAudio() ? false : true;
			boolean isAudio2 = videoView.setAudio(isAudio);
			bottomLayout.setMonitorSelect(isAudio2);
			topPTZLayout.setMonitorSelect(isAudio2);
			if (isAudio && !isAudio2) {
				Toast.makeText(MainActivity.this, getResources()
						.getText(R.string.audio_fail), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
		case R.id.control_voice: {

			// Talk and audio are switched together, both based only on the current talk state. For
			// example, starting talk also turns the monitor on, and stopping talk turns it off.
			boolean voiceSet = videoView.getTalk() ? false : true;
			boolean isAudio = videoView.setAudio(voiceSet);
			boolean isTalk = videoView.setTalk(voiceSet);
			bottomLayout.setMonitorSelect(isAudio);
			bottomLayout.setVoiceSelect(isTalk);
			topPTZLayout.setMonitorSelect(isAudio);
			topPTZLayout.setVoiceSelect(isTalk);

			break;
		}
		}

	}

	@Override
	public void onButtonTouch(int touchId) {
		if (videoView.isRunning() == false
				|| videoView.getBitmap() == null)
			return;
		// A touchId of 0 means the button was released and stops the command in progress. Any
		// other listed id starts a command that keeps running until that stop.
		switch (touchId) {
		case 0:
			videoView.remoteControlStop();
			break;
		case R.id.control_zoomin: {

			videoView.remoteControlStart(EyeRemoteCommand.ZoomIn);

			break;
		}
		case R.id.control_zoomout: {
			videoView.remoteControlStart(EyeRemoteCommand.ZoomOut);

			break;
		}
		case R.id.control_aperture: {
			videoView.remoteControlStart(EyeRemoteCommand.ApertureDec);
			break;
		}
		case R.id.control_aperture2: {
			videoView.remoteControlStart(EyeRemoteCommand.ApertureInc);
			break;
		}
		case R.id.control_focal: {
			videoView.remoteControlStart(EyeRemoteCommand.FocusDec);
			break;
		}
		case R.id.control_focal2: {
			videoView.remoteControlStart(EyeRemoteCommand.FocusInc);
			break;
		}
		}

	}

	@Override
	public void onSelectCamera(EyeDeviceInfo mEyeDevice, int channel,
			boolean select) {
		String device = mEyeDevice.getDeviceName();
		// The channel is narrowed to a byte. The record name is set to the full device name so
		// later thumbnail updates and the details screen can find this source.
		SourceIdent ident = SourceIdent.createSourceIdent(device, (byte) channel);
		ident.setRecordName(device);
		if (select) {
			// Any current stream is stopped before the new one is requested, so only one source
			// plays at a time.
			videoView.stopSource(true);
			videoView.requestSource(ident, OWSP_StreamType.OWSP_STREAM_SUB,
					OWSP_StreamDataType.OWSP_MIXED_DATA, true, null,
					ident.getVersion(), false, this);
			// Shows only the text after the first '>'. For example, "home>Door" becomes "Door". A
			// name without '>' is shown unchanged.
			int pos = device.indexOf(">");
			if (pos != -1) {
				device = device.substring(pos + 1);
			}
			setPlayName(device);
		} else {
			videoView.stopSource(true);
			setPlayName("");
		}
	}

	private void setPlayName(String cameraName) {
		if (cameraName == null)
			return;
		playNameText.setText(cameraName);
	}

	@Override
	public void onStopSource(SourceIdent ident) {
		// When the stream stops, every record, monitor and talk button on both bars is cleared so
		// none of them shows as active.
		bottomLayout.setVideoSelect(false);
		topPTZLayout.setVideoSelect(false);
		bottomLayout.setMonitorSelect(false);
		topPTZLayout.setMonitorSelect(false);
		bottomLayout.setVoiceSelect(false);
		topPTZLayout.setVoiceSelect(false);
	}

	@Override
	public void onReConnect(SourceIdent ident) {
		bottomLayout.setVideoSelect(false);
		topPTZLayout.setVideoSelect(false);
		bottomLayout.setMonitorSelect(false);
		topPTZLayout.setMonitorSelect(false);
		bottomLayout.setVoiceSelect(false);
		topPTZLayout.setVoiceSelect(false);

	}

	@Override
	public void notifyUpChannelNum(SourceIdent ident) {
	}

	@Override
	public void getFirstIFrame(SourceIdent ident) {
	}

	@Override
	public void onTalkRespone(SourceIdent ident, boolean result) {
	}

	@Override
	public void OnStatus(int deviceId, int status) {
	}

	@Override
	public void onStatus(EyeDeviceInfo eyedevices, int status) {
		// Forwards status changes to the camera list so it can update the matching device entry.
		cameraLayout.onStatus(eyedevices, status);
	}

	/**
	 * Turns touches on the video into commands. With one finger, it sends stepwise direction
	 * commands and pans the image at the same time. Two fingers apart by more than 5 px switch to
	 * pinch zoom. A single-finger touch with no move counts as a tap.
	 */
	private class viewTouchListener implements View.OnTouchListener {

		private static final int NONE = 0; // 初始状态
		private static final int DRAG = 1; // 拖动
		private static final int ZOOM = 2; // 缩放
		/**
		 * Raw screen coordinates where the current steering step began. They move forward each
		 * time a direction command is sent.
		 */
		private int start = 0;
		private int end = 0;
		private int startY = 0;
		private int endY = 0;
		/**
		 * Minimum offset needed to send a direction command. It is 0 for the first step after a
		 * touch-down (beyond the 10 px dead zone) and 20 for each step after that.
		 */
		private int m_Long = 0;
		/**
		 * Start of the last pan step. It is updated on every move, so changeImage(x, y) gets only
		 * the change since the previous event.
		 */
		private PointF startPoint = new PointF();
		private PointF midPoint = new PointF();
		private int mode = NONE;
		private float oldDist;
		/**
		 * Set by any changeImage call, even when the video is not running. Any drag therefore
		 * stops the touch from counting as a tap.
		 */
		private boolean move;
		/**
		 * Finger count when the last finger went down. Steering and tap detection act only when
		 * this is 1.
		 */
		private int pointerCount = 0;

		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: // 手指压屏幕
				move = false;
				pointerCount = event.getPointerCount();
				if (pointerCount == 1) {
					start = (int) event.getRawX();
					startY = (int) event.getRawY();
				}
				m_Long = 0;
				startPoint.set(event.getRawX(), event.getRawY());
				mode = DRAG;
				break;
			case MotionEvent.ACTION_POINTER_UP: // 手指离开屏幕 or 第二个手指离开屏幕
			case MotionEvent.ACTION_UP:

				// Any finger lifting, or the touch being cancelled, stops the remote command in
				// progress.
				MainActivity.this.videoView.remoteControlStop();
				mode = NONE;
				if (pointerCount == 1 && !move) {
					onClick(videoView);

				}
				break;
			case MotionEvent.ACTION_CANCEL:

				MainActivity.this.videoView.remoteControlStop();
				break;
			case MotionEvent.ACTION_MOVE: // 手指在屏幕上移动
				if (pointerCount == 1) {
					end = (int) event.getRawX();
					endY = (int) event.getRawY();
					int x = end - start;
					int y = endY - startY;
					// A move within ±9 px of the step start leaves the whole switch. This skips
					// both steering and panning for that event.
					if (x < 10 && x > -10 && y < 10 && y > -10)
						break;
					// With m_Long at 0 the first step always matches one of the four diagonal
					// quadrants. For example, x = 15 and y = 4 falls in the first branch and sends
					// DirectLeft because x ≥ y. A later move of x = 12, y = 3 matches nothing,
					// since neither axis reaches 20, so the anchor stays put and the offset keeps
					// growing.
					if (x >= m_Long && y >= m_Long) {
						if (x >= y)
							changeImage(EyeRemoteCommand.DirectLeft);
						else
							changeImage(EyeRemoteCommand.DirectUp);
						m_Long = 20;
						start = end;
						startY = endY;
					} else if (x <= -m_Long && y <= -m_Long) {
						if (x <= y)
							changeImage(EyeRemoteCommand.DirectRight);
						else
							changeImage(EyeRemoteCommand.DirectDown);
						m_Long = 20;
						start = end;
						startY = endY;
					} else if (x >= m_Long && y <= -m_Long) {
						// Here y is negative, so the larger of x and -y decides. For example, x =
						// 25 and y = -30 gives DirectDown.
						if (x >= -y)
							changeImage(EyeRemoteCommand.DirectLeft);
						else
							changeImage(EyeRemoteCommand.DirectDown);
						m_Long = 20;
						start = end;
						startY = endY;
					} else if (x <= -m_Long && y >= m_Long) {
						if (-x > y)
							changeImage(EyeRemoteCommand.DirectRight);
						else
							changeImage(EyeRemoteCommand.DirectUp);
						m_Long = 20;
						start = end;
						startY = endY;
					} else if (x >= m_Long) {
						changeImage(EyeRemoteCommand.DirectLeft);
						m_Long = 20;
						start = end;
						startY = endY;
					} else if (x <= -m_Long) {
						changeImage(EyeRemoteCommand.DirectRight);
						m_Long = 20;
						start = end;
						startY = endY;
					} else if (y >= m_Long) {
						changeImage(EyeRemoteCommand.DirectUp);
						m_Long = 20;
						start = end;
						startY = endY;
					} else if (y <= -m_Long) {
						changeImage(EyeRemoteCommand.DirectDown);
						m_Long = 20;
						start = end;
						startY = endY;
					}
				}

				if (mode == DRAG) {

					float x = event.getRawX() - startPoint.x;
					float y = event.getRawY() - startPoint.y;

					changeImage(x, y);

					startPoint.set(event.getRawX(), event.getRawY());

				} else if (mode == ZOOM) {

					float newDist = spacing(event);
					// The ratio compares against the spacing from the previous event, not the
					// first. A pinch therefore sends ZoomIn or ZoomOut on each move where the
					// spacing changed.
					float scale = newDist / oldDist;
					if (scale > 1.0) {
						changeImage(EyeRemoteCommand.ZoomIn);
					} else if (scale < 1.0) {
						changeImage(EyeRemoteCommand.ZoomOut);
					}
					oldDist = newDist;

				}
				break;

			case MotionEvent.ACTION_POINTER_DOWN: // 第二个手指按下屏幕
				move = false;
				pointerCount = event.getPointerCount();

				// Two fingers closer than 5 px stay in DRAG mode. This avoids a ratio taken
				// against a near-zero distance.
				oldDist = spacing(event);

				if (oldDist > 5f) {

					midPoint(midPoint, event);
					mode = ZOOM;
				}

				break;
			}

			return true;
		}

		private void changeImage(EyeRemoteCommand cmd) {
			move = true;
			if (videoView.isRunning() == false
					|| videoView.getBitmap() == null)
				return;

			videoView.changeImage(cmd);
		}

		private void changeImage(float x, float y) {
			move = true;
			if (videoView.isRunning() == false
					|| videoView.getBitmap() == null)
				return;
			videoView.changeImage(x, y);
		}

		private float spacing(MotionEvent event) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			// Distance in view coordinates between the first two pointers. For example, points
			// (0,0) and (3,4) give 5.
			return FloatMath.sqrt(x * x + y * y);
		}

		private void midPoint(PointF point, MotionEvent event) {

			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);

			// The result is written into the given point rather than returned, so the same PointF
			// field is reused.
			point.set(x / 2, y / 2);

		}
	}

	@Override
	public void onClick(View v) {

		if (videoView == v && orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Offsets are fractions of each view's own height. The top overlay slides between -1
			// (one height above) and 0, and the camera list slides between 0 and +1 (one height
			// below). Each animation takes 500 ms.
			Animation mShowAction = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
			mShowAction.setDuration(500);
			Animation mHiddenAction = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f);
			mHiddenAction.setDuration(500);

            Animation mShowAction2 = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            mShowAction2.setDuration(500);
            Animation mHiddenAction2 = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
            mHiddenAction2.setDuration(500);


			// The animation is attached before visibility changes, so the view slides out or in
			// instead of vanishing at once.
			fullScreen = !fullScreen;
			if (fullScreen) {

                ((RelativeLayout) findViewById(R.id.top_ptz_layout)).setAnimation(mHiddenAction);
                cameraLayout.setAnimation(mHiddenAction2);
				((RelativeLayout) findViewById(R.id.top_ptz_layout))
						.setVisibility(View.GONE);
				cameraLayout.setVisibility(View.GONE);


			} else {

                ((RelativeLayout) findViewById(R.id.top_ptz_layout)).setAnimation(mShowAction);
                cameraLayout.setAnimation(mShowAction2);
				((RelativeLayout) findViewById(R.id.top_ptz_layout))
						.setVisibility(View.VISIBLE);
				cameraLayout.setVisibility(View.VISIBLE);
			}
		} else if (detailsLayout == v) {

			Intent intent = new Intent(MainActivity.this, NaviListActivity.class);

			// 传递正在播放的录像名
			if(videoView.isRunning()) {
				intent.putExtra("runRecord",videoView.getIndet().getRecordName());
			}

			startActivity(intent);

		}
	}



	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the cast rounds to the nearest pixel. For example, 20 dp at density
		// 1.5 gives 20 × 1.5 + 0.5 = 30.5, which truncates to 30 px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in the other direction. For example, 45 px at density 1.5 gives 45 / 1.5 +
		// 0.5 = 30.5, which becomes 30 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	@Override
	public void onSaveTumbanail(SourceIdent ident) {
		// The record name set in onSelectCamera and the channel index pick out which camera list
		// entry gets the new thumbnail.
		if (ident != null)
			cameraLayout.updataTumbanail(ident.getRecordName(),
					ident.getChanIndex());
	}

	@Override
	public void updataFriendList(Notice notice) {

	}

	@Override
	public void updataShareList(Notice notice) {
		// A change to the share list reloads the whole device list the same way a device manager
		// update does.
		updataDeviceList();
	}

	@Override
	public void kickedOut() {
		// Closing on kick-out runs onDestroy, which stops the stream and removes this activity's
		// listeners.
		finish();
	}

	@Override
	public void reAllPlay() {

	}

	@Override
	public void netChange() {

	}

}
