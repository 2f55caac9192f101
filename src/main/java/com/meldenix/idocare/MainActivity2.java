/*
 * Drives the main live-view screen. It loads devices from the shared EyeDeviceManager into
 * CameraLayout and plays one chosen camera channel in EyeVideoView. Callbacks from the device
 * manager, status updater, camera list, bottom tabs, top PTZ bar, sliding menu and video-mode
 * popup all land here and become video-view calls or visibility changes. Screen orientation
 * decides which bars show, and in landscape a tap on the video toggles a full-screen view. Touches
 * on the video are turned into pan, pinch-zoom or one-shot PTZ direction commands. Unless
 * AppConfig.isTmpWatch is set, NaviListActivity is embedded as a view in the right pane of a
 * sliding menu.
 */
package com.meldenix.idocare;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.AppConfig;
import com.meldenix.hdivs.R;
import com.gooclinet.adapter.GlobalUtilListener;
import com.gooclinet.adapter.MenuListener;
import com.gooclinet.adapter.Notice;
import com.gooclinet.adapter.SoftSettingDB;
import com.goolink.comm.EyeRemoteCommand;
import com.goolink.comm.SourceIdent;
import com.goolink.comm.UpdataStatus;
import com.obvaLia.ConnectionChangeReceiver;
import com.ui.pack.AddDeviceDialog;
import com.ui.pack.BottomLayout;
import com.ui.pack.BottomTab;
import com.ui.pack.CameraLayout;
import com.ui.pack.ShareEvent;
import com.ui.pack.SlidingMenuView;
import com.ui.pack.TopPTZLayout;
import com.ui.pack.VideoModePopMenu;
import com.video.h264.EyeVideoView;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.file.FileManager;
import common.file.FileValues;
import common.setting.EyeSetting;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity2 extends ActivityGroup implements
		EyeDeviceManager.DeviceManagerCallBack, CameraLayout.CameraCallBack,
		EyeVideoView.EyeVideoCallBack, UpdataStatus.OnStatusCallBack,
		BottomLayout.BottomLayoutCallBack, BottomTab.BottomTabCallBack,
		TopPTZLayout.TopPTZCallBack, View.OnClickListener,
		GlobalUtilListener.GlobalUtilCallBack,
		SlidingMenuView.SlidingMenuCallBack, MenuListener.MenuCallBack,
		VideoModePopMenu.VideoModeCallBack {
	private static final String TAG = "MainActivity2";

	private RelativeLayout bottom_Layout = null;
	private BottomTab bottomTab = null;
	private TopPTZLayout topPTZLayout = null;
	private RelativeLayout top_ptzLayout = null;
	private CameraLayout cameraLayout = null;
	private EyeVideoView videoView = null;
	private TextView playNameText = null;
	private SlidingMenuView slidingMenuView;

	private RelativeLayout detailsLayout = null;
	private RelativeLayout testCamera;
	private RelativeLayout shadowLayout;
	private RelativeLayout shareLayout;
	private LinearLayout topLayout;

	/**
	 * Folder under FileManager.getProjectPath() from which shareDevice reads channel thumbnails;
	 * it is the third entry of FileValues.createFileUseFor.
	 */
	private final String savePath = FileValues.createFileUseFor[2];

	/**
	 * Orientation last applied by onConfigurationChanged; onClick toggles full screen only while
	 * this holds landscape.
	 */
	private int orientation;

	/**
	 * Reset to false on every configuration change and flipped by each tap on the video in
	 * landscape.
	 */
	private boolean fullScreen;

	/**
	 * Rebuilt by initAnimation before each use. The plain pair slides the PTZ bar up; the "2" pair
	 * slides the bottom panels down.
	 */
	private Animation mHiddenAction;
	private Animation mShowAction;
	private Animation mHiddenAction2;
	private Animation mShowAction2;

	/**
	 * Decor view of the NaviListActivity instance hosted in the right menu pane.
	 */
	private View rightView;

	/**
	 * Last popup shown, kept so that a switch to portrait can dismiss it; null until the first
	 * popup opens.
	 */
	private VideoModePopMenu videoModePopMenu;

	/**
	 * Created during field setup on the UI thread, so updataDeviceList only posts message 1 and
	 * the reload itself runs later on the main looper.
	 */
	Handler updataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
				// Loads the stored devices lazily, so the list is never built from an unloaded
				// manager.
				if (!deviceMgr.isLoaded())
					deviceMgr.loadStoreAll();
				cameraLayout.loadCamera(deviceMgr.findAllAtList(),
						MainActivity2.this);
				// After a reload the status refresh is started with 2; loadAll starts it with 1.
				UpdataStatus.updataStatus(MainActivity2.this,
						MainActivity2.this, 2);
			}
		}
	};

	private static final int AUDIO_OPEN = 101;
	/**
	 * Re-enables audio after talk has started. Queuing it as a message lets it run after the
	 * current click handling returns, and the real audio state is mirrored into the monitor
	 * button.
	 */
	Handler audioHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == AUDIO_OPEN) {
				boolean isAudio = videoView.setAudio(true);
				topPTZLayout.setMonitorSelect(isAudio);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_main2);
		// The hardware acceleration flag is only requested above API level 10.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		// Has to run first: it fills detailsLayout, bottomTab and cameraLayout, which the
		// following steps use.
		loadAll();
		GlobalUtilListener.addListener(this);
		// In temp-watch mode the sliding menu is never set up and slidingMenuView stays null;
		// onKeyDown relies on this.
		if (AppConfig.isTmpWatch) {
			detailsLayout.setVisibility(View.GONE);
		} else {
			initBidirSliding();
		}

		// Runs after loadAll so the device list it searches is already loaded.
		playShareDevice();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Log.e("", "onCreate");
	}

	/**
	 * Replaces the click listener that loadLayout put on details_Layout, so in this mode a tap on
	 * it toggles the menu between screens 0 and 1 instead of reaching onClick.
	 */
	private void initBidirSliding() {
		slidingMenuView = (SlidingMenuView) findViewById(R.id.main_menu_view);
		slidingMenuView.setListener(this);
		findViewById(R.id.details_Layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (slidingMenuView.getCurrentScreen() == 0) {
							slidingMenuView.snapToScreen(1);
						} else {
							slidingMenuView.snapToScreen(0);
						}
					}
				});
		LinearLayout rightMenu = (LinearLayout) findViewById(R.id.right_menu);
		rightView = initView();
		rightMenu.addView(rightView);
		MenuListener.setListener(this);
	}

	public View initView() {
		View oneView = getViews(NaviListActivity.class, "one");
		return oneView;
	}

	/**
	 * Starts cls inside this group's LocalActivityManager under the id pageid and returns that
	 * activity's window decor view so it can be added to a layout.
	 */
	public View getViews(Class<?> cls, String pageid) {
		Intent intent_one = new Intent(this, cls);
		return getLocalActivityManager()
				.startActivity(
						pageid,
						intent_one
								.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT))
				.getDecorView();
	}

	/**
	 * Acts on the "comefrom" launch extra. For "deviceshare" it tries the names "<S1>" plus the
	 * name, then "<S2>" plus the name, and so on up to the device count, and plays channel 0 of
	 * the first match in tab 3 (mode 2). If nothing matches, nothing plays. For "alarm" it plays
	 * "recordName" in tab 1 (mode 0).
	 */
	private void playShareDevice() {
		String comefrom = getIntent().getStringExtra("comefrom");
		if (comefrom != null && comefrom.equals("deviceshare")) {
			String deviceName = getIntent().getStringExtra("deviceName");
			EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
			for (int i = 0; i < deviceMgr.size(); i++) {
				// shared devices are stored as "<S{n}>name"
				String fullName = String.format("<S%d>", i + 1) + deviceName;
				EyeDeviceInfo device = deviceMgr.getDeviceInfo(fullName);
				if (device != null) {
					bottomTab.setCameraMode(R.id.tab_layout3);
					cameraLayout.setCameraMode(2);
					cameraLayout.onPlayCamera(fullName, 0);
					return;
				}
			}
		} else if (comefrom != null && comefrom.equals("alarm")) {
			String deviceName = getIntent().getStringExtra("recordName");
			int channel = 0;
			// Any failure, whether the extras are null, the key is missing or the text is not a
			// number, is swallowed and leaves channel 0.
			try {
				channel = Integer.parseInt(getIntent().getExtras().getString(
						"channel"));
			} catch (Exception e) {
			}

			bottomTab.setCameraMode(R.id.tab_layout1);
			cameraLayout.setCameraMode(0);
			cameraLayout.onPlayCamera(deviceName, channel);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		Log.e("", "onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-derives the orientation from the current display size on each resume, so the bars
		// match the screen even without a configuration callback.
		getPhoneSize();
		GlobalUtil.isLoging = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops the stream and status polling, then unregisters from both listener registries so
		// their callbacks no longer reach this destroyed activity.
		videoView.stopSource(true);
		UpdataStatus.close(true);
		Log.e("MainActivity", "onDestroy");

		GlobalUtilListener.removeListener(this);
		EyeDeviceManager.getInstance().removeListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks before leaving only when there is no menu or its default screen is showing;
		// otherwise it just slides back. Returning true in both cases keeps the default finish
		// from running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (slidingMenuView == null
					|| slidingMenuView.isDefaultScreenShowing()) {
				new AlertDialog.Builder(MainActivity2.this)
						.setTitle(R.string.IDS_Out)
						.setPositiveButton(R.string.IDS_Btn_OK,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										videoView.stopSource(true);
										UpdataStatus.close(true);
										GlobalUtilListener
												.removeListener(MainActivity2.this);
										// Temp-watch mode finishes only this activity; the normal
										// mode ends the whole process.
										if (AppConfig.isTmpWatch) {
											finish();
										} else {
											android.os.Process
													.killProcess(android.os.Process
															.myPid());
										}
									}
								})
						.setNegativeButton(R.string.IDS_Btn_Quit,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			} else {
				slidingMenuView.moveToDefaultScreen();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The isTmpWatch check guards against the null slidingMenuView left by that mode.
			if (!AppConfig.isTmpWatch) {
				if (slidingMenuView.getCurrentScreen() == 0) {
					slidingMenuView.snapToScreen(1);
				} else {
					slidingMenuView.snapToScreen(0);
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 11 with result code 1 has an effect. Its "checkArray" list goes to the
		// ShareEvent made by the last shareDevice call, and it is dropped if no share has been
		// started yet.
		switch (requestCode) {
		case 1:
			break;
		case 11:
			if (resultCode == 1 && shareEvent != null) {
				shareEvent.setFriendList(data
						.getStringArrayListExtra("checkArray"));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Looks up and stores every view the rest of the class uses, so it must run before loadDevice
	 * and any callback.
	 */
	private void loadLayout() {
		bottom_Layout = (RelativeLayout) findViewById(R.id.bottom_layout);
		bottomTab = (BottomTab) findViewById(R.id.bottomtab);
		topPTZLayout = (TopPTZLayout) findViewById(R.id.top_ptzlayout);
		cameraLayout = (CameraLayout) findViewById(R.id.cameralayout);
		// Raises the camera list above the video in z-order.
		cameraLayout.bringToFront();
		videoView = (EyeVideoView) findViewById(R.id.play_video);
		playNameText = (TextView) findViewById(R.id.camre_name_text);
		detailsLayout = (RelativeLayout) findViewById(R.id.details_Layout);
		shadowLayout = (RelativeLayout) findViewById(R.id.shadow_layout);
		topLayout = (LinearLayout) findViewById(R.id.toplayout);

		top_ptzLayout = (RelativeLayout) findViewById(R.id.top_ptz_layout);
		// Alpha 178 of 255 makes the PTZ bar background roughly 70% opaque; the shadow's 80 gives
		// about 31%.
		top_ptzLayout.getBackground().setAlpha(178);

		testCamera = (RelativeLayout) findViewById(R.id.test_camera);
		initShareView();
		shadowLayout.getBackground().setAlpha(80);

		// Video taps reach onClick through this touch listener, which calls onClick itself, rather
		// than through a click listener on the video.
		videoView.setOnTouchListener(new viewTouchListener());
		detailsLayout.setOnClickListener(this);
	}

	private GridView shareView;

	/**
	 * Builds a two-column grid with two share targets. The clicked position, 0 or 1, is passed
	 * straight to shareDevice as its mode.
	 */
	private void initShareView() {
		shareView = (GridView) findViewById(R.id.share_grid);
		shareView.setNumColumns(2);
		shareView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		shareLayout = (RelativeLayout) findViewById(R.id.share_layout);
		shareLayout.getBackground().setAlpha(178);
		// The keys "ItemImage" and "ItemText" are bound to R.id.ItemImage and R.id.ItemText by the
		// adapter's matching from/to arrays, so the key order and the id order must stay aligned.
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		int[] imageArr = new int[] { R.drawable.logo_wechat,
				R.drawable.logo_wechatmoments };
		String[] textArr = new String[] { getResources().getString(R.string.wechat),
				getResources().getString(R.string.wechat2) };
		for (int i = 0; i < imageArr.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", imageArr[i]);
			map.put("ItemText", textArr[i]);
			lstImageItem.add(map);
		}
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem,
				R.layout.share_gridview_item, new String[] { "ItemImage",
						"ItemText" }, new int[] { R.id.ItemImage,
						R.id.ItemText });
		shareView.setAdapter(saImageItems);
		shareView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				shareDevice(position);
			}
		});
	}

	private ShareEvent shareEvent;

	/**
	 * Finds the device of the stream now playing and reads its saved thumbnail from
	 * projectPath/savePath/name(CHn).png, where n is the channel index plus one. For UID "ABC" on
	 * channel index 0 the file is "ABC(CH1).png". A missing file makes BitmapFactory return null,
	 * which is passed on as is.
	 */
	private void shareDevice(int mode) {
		String name = videoView.getIndet().getRecordName();
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		// Java asserts are checked only when assertions are enabled, so this line states an
		// expectation and does not stop execution.
		assert (deviceMgr.isLoaded());
		EyeDeviceInfo device = deviceMgr.getDeviceInfo(name);
		// Kept in a field so onActivityResult can later hand the chosen friend list to the same
		// ShareEvent.
		shareEvent = new ShareEvent(this, device, "MainActivity2");
		String uniqueName = device.getUID();
		// Devices with an empty UID are named by their device name in the thumbnail file name.
		if (uniqueName.equals(""))
			uniqueName = device.getDeviceName();
		if (mode == 0) {
			String filename = uniqueName + "(CH"
					+ (videoView.getIndet().getChanIndex() + 1) + ")" + ".png";
			String filePath = FileManager.getProjectPath() + File.separator
					+ savePath + File.separator + filename;
			Bitmap tumBitmap = BitmapFactory.decodeFile(filePath);
			shareEvent.share2Wechat(tumBitmap, videoView.getIndet()
					.getChanIndex());
		} else if (mode == 1) {
			String filename = uniqueName + "(CH"
					+ (videoView.getIndet().getChanIndex() + 1) + ")" + ".png";
			String filePath = FileManager.getProjectPath() + File.separator
					+ savePath + File.separator + filename;
			Bitmap tumBitmap = BitmapFactory.decodeFile(filePath);
			shareEvent.share2Wechat2(tumBitmap, videoView.getIndet()
					.getChanIndex());
		}
		// Closing after a share hides both bottom panels and clears the share button.
		topPTZLayout.setShareSelect(false);
		shareLayout.setVisibility(View.GONE);
		cameraLayout.setVisibility(View.GONE);
	}

	/**
	 * Builds a synthetic Configuration from the display size and applies it. For example,
	 * 1920x1080 gives landscape, while equal width and height give portrait.
	 */
	private void getPhoneSize() {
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
		onConfigurationChanged(newConfig);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		orientation = newConfig.orientation;
		fullScreen = false;
		// Portrait forces a non-full-screen window, shows the top bar and bottom tabs, hides the
		// PTZ bar, closes the share panel and any open video-mode popup.
		if (this.orientation == Configuration.ORIENTATION_PORTRAIT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			topLayout.setVisibility(View.VISIBLE);
			top_ptzLayout.setVisibility(View.GONE);
			bottom_Layout.setVisibility(View.VISIBLE);
			cameraLayout.setBackgroundResource(R.drawable.bg);
			cameraLayout.setVisibility(View.VISIBLE);
			cameraLayout.setTextColor(0);
			testCamera.setVisibility(View.INVISIBLE);
			topPTZLayout.setShareSelect(false);
			shareLayout.setVisibility(View.GONE);
			if (videoModePopMenu != null)
				videoModePopMenu.dissmiss();
		} else if (this.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape uses a full-screen window, hides the top bar and tabs, shows the PTZ bar
			// over a dark, about 70% opaque camera list, and slides the menu back to its default
			// screen.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			topLayout.setVisibility(View.GONE);
			top_ptzLayout.setVisibility(View.VISIBLE);
			bottom_Layout.setVisibility(View.GONE);
			cameraLayout.setBackgroundResource(R.drawable.bg_black);
			cameraLayout.getBackground().setAlpha(178);
			cameraLayout.setTextColor(1);
			testCamera.setVisibility(View.GONE);
			// Out of full screen, the bottom panel that leaving it shows is back as well.
			(topPTZLayout.isShareSelect() ? shareLayout : cameraLayout).setVisibility(View.VISIBLE);
			if(slidingMenuView != null && !slidingMenuView.isDefaultScreenShowing()){
				slidingMenuView.moveToDefaultScreen();
			}
		}
	}

	/**
	 * In temp-watch mode the whole list is replaced by the one device stored in EyeSetting, and it
	 * is left unchanged if none is stored. Otherwise the stored list is loaded lazily. Listeners
	 * are registered before the camera list is filled.
	 */
	private void loadDevice() {
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();

		if (AppConfig.isTmpWatch) {
			EyeSetting tSetting = new EyeSetting(this);
			EyeDeviceInfo tDevice = tSetting.getDeviceInfoTmpWatch();
			if (tDevice != null) {
				deviceMgr.removeAll();
				deviceMgr.loadTmpWatch(tDevice);
			}
		} else {
			if (!deviceMgr.isLoaded())
				deviceMgr.loadStoreAll();
		}
		
		deviceMgr.setListener(this);
		bottomTab.setListenr(this);
		topPTZLayout.setListenr(this);

		cameraLayout.loadCamera(deviceMgr.findAllAtList(), this);
	}

	/**
	 * Order matters: SoftSettingDB gets its context first, the views are looked up before
	 * loadDevice uses them, and status polling starts last with mode 1.
	 */
	private void loadAll() {
		SoftSettingDB.setContext(this);
		loadLayout();
		loadDevice();
		ConnectionChangeReceiver mNetworkStateReceiver = new ConnectionChangeReceiver();
		mNetworkStateReceiver.getAddress(this);
		UpdataStatus.updataStatus(this, this, 1);
	}

	/**
	 * Choices 0 and 1 open GooLinkAdd with addMode 1 or 2. Choice 2 creates the shared multicast
	 * lock once in GlobalUtil.lock and starts a LAN search; the array resource is expected to list
	 * these choices in that order.
	 */
	private void addDeviceDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.add_type)
				.setItems(R.array.add_type_arr,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0: {
									Intent intent1 = new Intent(
											MainActivity2.this,
											GooLinkAdd.class);
									intent1.putExtra("comefrom", 0);
									intent1.putExtra("gengxin", false);
									intent1.putExtra("addMode", 1);
									startActivity(intent1);
									break;
								}
								case 1: {
									Intent intent2 = new Intent(
											MainActivity2.this,
											GooLinkAdd.class);
									intent2.putExtra("comefrom", 0);
									intent2.putExtra("gengxin", false);
									intent2.putExtra("addMode", 2);
									startActivity(intent2);
									break;
								}
								case 2: {
									if (GlobalUtil.lock == null) {
										GlobalUtil.lock = ((WifiManager) getSystemService(Context.WIFI_SERVICE))
												.createMulticastLock("test wifi");
									}
									AddDeviceDialog addDialog = new AddDeviceDialog();
									addDialog.WlanSearchDevices(MainActivity2.this);
									break;
								}
								default:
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
		updataHandler.sendEmptyMessage(1);
	}

	@Override
	public void onButtonClick(View view) {
		// Every control is ignored until a stream is running and has produced a frame bitmap.
		if (!videoView.isRunning() || videoView.getBitmap() == null)
			return;
		switch (view.getId()) {
		case R.id.control_snapshot:
			videoView.saveImage();
			break;
		case R.id.control_video:
			// isRecord is the state before the toggle, so the button is set to its opposite.
			boolean isRecord = videoView.isSavingVideo();
			if (isRecord) {
				videoView.saveVideoEnd();
			} else {
				videoView.saveVideoBegin();
			}
			topPTZLayout.setVideoSelect(isRecord ? false : true);
			break;
		case R.id.control_monitor:
			// Asks for the opposite of the current audio state. setAudio returns the state
			// actually reached, and a toast appears only when turning audio on failed.
			boolean wantAudio = videoView.getAudio() ? false : true;
			boolean isAudio = videoView.setAudio(wantAudio);
			topPTZLayout.setMonitorSelect(isAudio);
			if (wantAudio && !isAudio) {
				Toast.makeText(this, getResources().getText(R.string.audio_fail), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.control_voice:
			// istalk is the requested talk state. Turning talk off first turns audio off too; once
			// talk really starts, audio is turned back on through audioHandler.
			boolean istalk = videoView.getTalk() ? false : true;
			if (!istalk) {
				boolean isaudio = videoView.setAudio(istalk);
				topPTZLayout.setMonitorSelect(isaudio);
			}
			istalk = videoView.setTalk(istalk);
			topPTZLayout.setVoiceSelect(istalk);
			if (istalk) {
				audioHandler.sendEmptyMessage(AUDIO_OPEN);
			}
			break;
		case R.id.control_share:
			// The share panel swaps with the camera list only in camera mode 0. Both animation
			// pairs are built because one panel slides out while the other slides in.
			if(cameraLayout.getCameraMode() == 0){
				boolean share = shareLayout.getVisibility() == View.VISIBLE ? true
						: false;
				initAnimation(1);
				initAnimation(2);
				if (share) {
					shareLayout.setAnimation(mHiddenAction2);
					shareLayout.setVisibility(View.GONE);
					cameraLayout.setAnimation(mShowAction2);
					cameraLayout.setVisibility(View.VISIBLE);
				} else {
					cameraLayout.setAnimation(mHiddenAction2);
					cameraLayout.setVisibility(View.GONE);
					shareLayout.setAnimation(mShowAction2);
					shareLayout.setVisibility(View.VISIBLE);
				}
				topPTZLayout.setShareSelect(share ? false : true);
			}
			break;
		case R.id.control_videomode:
			showModeDialog(view);
			break;
		default:
			break;
		}
	}

	/**
	 * Places the popup one anchor width left of the anchor and 10 px below its bottom. An anchor
	 * at (600,40) sized 80x50 gives (520,100).
	 */
	private void showModeDialog(View anchorView) {
		videoModePopMenu = new VideoModePopMenu(this, this, anchorView,
				videoView.getVideoMode());

		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);
		videoModePopMenu.showPopMenu(location[0] - anchorView.getWidth(),
				location[1] + anchorView.getHeight() + 10);
	}

	@Override
	public void onButtonTouch(int touchId) {
		if (!videoView.isRunning() || videoView.getBitmap() == null)
			return;
		switch (touchId) {
		case 0:
			videoView.remoteControlStop();
			break;
		case R.id.control_zoomin:
			videoView.remoteControlStart(EyeRemoteCommand.ZoomIn);
			break;
		case R.id.control_zoomout:
			videoView.remoteControlStart(EyeRemoteCommand.ZoomOut);
			break;
		case R.id.control_aperture:
			videoView.remoteControlStart(EyeRemoteCommand.ApertureDec);
			break;
		case R.id.control_aperture2:
			videoView.remoteControlStart(EyeRemoteCommand.ApertureInc);
			break;
		case R.id.control_focal:
			videoView.remoteControlStart(EyeRemoteCommand.FocusDec);
			break;
		case R.id.control_focal2:
			videoView.remoteControlStart(EyeRemoteCommand.FocusInc);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBottomTabClick(int clickId) {
		switch (clickId) {
		case R.id.tab_layout1:
			cameraLayout.setCameraMode(0);
			break;
		case R.id.tab_layout2:
			cameraLayout.setCameraMode(1);
			break;
		case R.id.tab_layout3:
			cameraLayout.setCameraMode(2);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSelectCamera(EyeDeviceInfo mEyeDevice, int channel,
			boolean select) {
		String deviceName = mEyeDevice.getDeviceName();
		SourceIdent ident = SourceIdent.createSourceIdent(deviceName,
				(byte) channel);
		ident.setRecordName(deviceName);
		if (select) {
			videoView.stopSource(true);
			videoView.setMaxConnectNum(3);

			videoView.requestSource(ident, OWSP_StreamType.OWSP_STREAM_SUB,
					OWSP_StreamDataType.OWSP_MIXED_DATA, true,
					null, ident.getVersion(),false,this);
			int pos = deviceName.indexOf(">");
			if (pos != -1) {
				deviceName = deviceName.substring(pos + 1);
			}
			setPlayName(deviceName);
		} else {
			videoView.stopSource(true);
			setPlayName("");
		}
	}

	/**
	 * null leaves the current title; an empty string clears it.
	 */
	private void setPlayName(String cameraName) {
		if (cameraName != null) {
			playNameText.setText(cameraName);
		}
	}

	@Override
	public void reAllPlay() {
	}

	@Override
	public void onStopSource(SourceIdent ident) {
		topPTZLayout.setVideoSelect(false);
		topPTZLayout.setMonitorSelect(false);
		topPTZLayout.setVoiceSelect(false);
	}

	@Override
	public void onReConnect(SourceIdent ident) {
		topPTZLayout.setVideoSelect(false);
		topPTZLayout.setMonitorSelect(false);
		topPTZLayout.setVoiceSelect(false);
	}

	@Override
	public void notifyUpChannelNum(SourceIdent ident) {
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		if (!deviceMgr.isLoaded())
			deviceMgr.loadStoreAll();
		cameraLayout.loadCamera(deviceMgr.findAllAtList(), this);
	}

	@Override
	public void onTalkRespone(SourceIdent ident, boolean result) {
	}

	@Override
	public void getFirstIFrame(SourceIdent ident) {
	}

	@Override
	public void OnStatus(int deviceId, int status) {
	}

	@Override
	public void onStatus(EyeDeviceInfo eyedevices, int status) {
		cameraLayout.onStatus(eyedevices, status);
	}

	@Override
	public void onSaveTumbanail(SourceIdent ident) {
		if (ident != null)
			cameraLayout
					.updataTumbanail(ident.getRecordName(), ident.getChanIndex());
	}

	/**
	 * Mode 1 builds the hide pair: the top view slides up by its own height (-1.0) and the bottom
	 * view slides down (1.0). Any other mode builds the reverse show pair. All run 500 ms and are
	 * new objects on each call.
	 */
	private void initAnimation(int mode) {
		if (mode == 1) {
			mHiddenAction = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
			mHiddenAction2 = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
			mHiddenAction.setDuration(500);
			mHiddenAction2.setDuration(500);
		} else {
			mShowAction = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
			mShowAction2 = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
			mShowAction.setDuration(500);
			mShowAction2.setDuration(500);
		}
	}

	@Override
	public void onClick(View v) {
		if (videoView == v
				&& orientation == Configuration.ORIENTATION_LANDSCAPE) {
			fullScreen = fullScreen ? false : true;
			if (fullScreen) {
				initAnimation(1);
				((RelativeLayout) findViewById(R.id.top_ptz_layout))
						.setAnimation(mHiddenAction);
				((RelativeLayout) findViewById(R.id.top_ptz_layout))
						.setVisibility(View.GONE);
				if (shareLayout.getVisibility() == View.VISIBLE) {
					shareLayout.setAnimation(mHiddenAction2);
					shareLayout.setVisibility(View.GONE);
				} else {
					cameraLayout.setAnimation(mHiddenAction2);
					cameraLayout.setVisibility(View.GONE);
				}
			} else {
				initAnimation(2);
				((RelativeLayout) findViewById(R.id.top_ptz_layout))
						.setAnimation(mShowAction);
				((RelativeLayout) findViewById(R.id.top_ptz_layout))
						.setVisibility(View.VISIBLE);
				if (topPTZLayout.isShareSelect()) {
					shareLayout.setAnimation(mShowAction2);
					shareLayout.setVisibility(View.VISIBLE);
				} else {
					cameraLayout.setAnimation(mShowAction2);
					cameraLayout.setVisibility(View.VISIBLE);
				}
			}
			// A tap ends any lens command still running from the controls.
			videoView.remoteControlStop();
		} else if (detailsLayout == v) {
			if (!AppConfig.isTmpWatch) {
				Intent intent = new Intent(this,NaviListActivity.class);
				if(videoView.isRunning()){
					intent.putExtra("runRecord", videoView.getIndet().getRecordName());
				}
				startActivity(intent);
			}
		}
	}

	/**
	 * Adding 0.5 before truncating rounds positive values to the nearest pixel: at density 1.5, 15
	 * dp gives 22.5 + 0.5 = 23.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Same rounding in reverse: at density 1.5, 100 px gives 66.67 + 0.5, truncated to 67.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * One finger starts DRAG; moves past a 10 px dead zone pan the image in small steps. A second
	 * finger more than 5 px away switches to ZOOM. On release, a one-finger swipe beyond the dead
	 * zone sends a single PTZ direction command, while a still tap is forwarded to onClick. The
	 * move flag records whether any image change happened since the last down.
	 */
	private class viewTouchListener implements View.OnTouchListener {
		private static final int NONE = 0;
		private static final int DRAG = 1;
		private static final int ZOOM = 2;
		private int start = 0;
		private int end = 0;
		private int startY = 0;
		private int endY = 0;
		private int pointerCount = 0;
		/**
		 * Reset to 0 on every down, so the swipe branches below compare the deltas' signs against
		 * zero.
		 */
		private int m_Long = 0;
		private float oldDist;
		PointF startPoint = new PointF();
		PointF midPoint = new PointF();
		int mode = NONE;
		private int count = 0;
		private long firClick = 0;
		private long secClick = 0;
		private boolean move;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float videoW = videoView.getVideoWidthAtScreen();
			float videoH = videoView.getVideoHeightAtScreen();

			// ACTION_MASK strips the pointer index bits so that secondary pointer events match
			// POINTER_DOWN and POINTER_UP.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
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
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				// pointerCount holds the count from the last down event. After a pinch it is 2, so
				// releasing sends no PTZ command and no tap; POINTER_UP also lands here.
				if (pointerCount == 1) {
					end = (int) event.getRawX();
					endY = (int) event.getRawY();

					int X = end - start;
					int Y = endY - startY;
					// Both deltas within ±9 px count as a tap, not a swipe.
					if (X < 10 && X > -10 && Y < 10 && Y > -10) {
						move = false;
					} else {
						// With zero video size no degree can be scaled from the swipe, so nothing
						// is sent.
						if (videoW == 0 || videoH == 0)
						 break;
						int f;
						if (m_Long == 0 && GlobalUtil.DEBUG)
							Log.d(TAG, "Start Moving........");
						// The larger axis decides the command, and the command runs against the
						// finger: a right swipe sends DirectLeft and a down swipe sends DirectUp.
						// For X=120, Y=40 on a 600 px wide video, f is one fifth of
						// GlobalUtil.PTZHorizonalDegree.
						if (X >= m_Long && Y >= m_Long) {
							if (X >= Y) {
								f = (int) (X / videoW * GlobalUtil.PTZHorizonalDegree);
								if (GlobalUtil.DEBUG)
									Log.d(TAG, "H degree " + f);
								changeImage(EyeRemoteCommand.DirectLeft, f);
							} else {
								f = (int) (Y / videoH * GlobalUtil.PTZVerticalDegree);
								if (GlobalUtil.DEBUG)
									Log.d(TAG, "V degree " + f);
								changeImage(EyeRemoteCommand.DirectUp, f);
							}
						} else if (X <= -m_Long && Y <= -m_Long) {
							if (X <= Y) {
								f = (int) (-X / videoW * GlobalUtil.PTZHorizonalDegree);
								if (GlobalUtil.DEBUG)
									Log.d(TAG, "H degree " + f);
								changeImage(EyeRemoteCommand.DirectRight, f);
							} else {
								f = (int) (-Y / videoH * GlobalUtil.PTZVerticalDegree);
								if (GlobalUtil.DEBUG)
									Log.d(TAG, "V degree " + f);
								changeImage(EyeRemoteCommand.DirectDown, f);
							}
						} else if (X >= m_Long && Y <= -m_Long) {
							if (X >= -Y) {
								f = (int) (X / videoW * GlobalUtil.PTZHorizonalDegree);
								if (GlobalUtil.DEBUG)
									Log.d(TAG, "H degree " + f);
								changeImage(EyeRemoteCommand.DirectLeft, f);
							} else {
								f = (int) (-Y / videoH * GlobalUtil.PTZVerticalDegree);
								if (GlobalUtil.DEBUG)
									Log.d(TAG, "V degree " + f);
								changeImage(EyeRemoteCommand.DirectDown, f);
							}
						} else if (X <= -m_Long && Y >= m_Long) {
							// In this quadrant a tie such as X=-50, Y=50 goes vertical, while the
							// other quadrants send ties horizontal.
							if (-X > Y) {
								f = (int) (-X / videoW * GlobalUtil.PTZHorizonalDegree);
								if (GlobalUtil.DEBUG)
									Log.d(TAG, "H degree " + f);
								changeImage(EyeRemoteCommand.DirectRight, f);
							} else {
								f = (int) (Y / videoH * GlobalUtil.PTZVerticalDegree);
								if (GlobalUtil.DEBUG)
									Log.d(TAG, "V degree " + f);
								changeImage(EyeRemoteCommand.DirectUp, f);
							}
						} else if (X >= m_Long) {
							f = (int) (X / videoW * GlobalUtil.PTZHorizonalDegree);
							if (GlobalUtil.DEBUG)
								Log.d(TAG, "H degree " + f);
							changeImage(EyeRemoteCommand.DirectLeft, f);
						} else if (X <= -m_Long) {
							f = (int) (-X / videoW * GlobalUtil.PTZHorizonalDegree);
							if (GlobalUtil.DEBUG)
								Log.d(TAG, "H degree " + f);
							changeImage(EyeRemoteCommand.DirectRight, f);
						} else if (Y >= m_Long) {
							f = (int) (Y / videoH * GlobalUtil.PTZVerticalDegree);
							if (GlobalUtil.DEBUG)
								Log.d(TAG, "V degree " + f);
							changeImage(EyeRemoteCommand.DirectUp, f);
						} else if (Y <= -m_Long) {
							f = (int) (-Y / videoH * GlobalUtil.PTZVerticalDegree);
							if (GlobalUtil.DEBUG)
								Log.d(TAG, "V degree " + f);
							changeImage(EyeRemoteCommand.DirectDown, f);
						}
					}
				}
				mode = NONE;
				// A tap needs one pointer and no image change since the down event.
				if (pointerCount == 1 && !move) {
					MainActivity2.this.onClick(MainActivity2.this.videoView);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Single-finger moves still inside the dead zone around the down point are
				// ignored.
				if (pointerCount == 1) {
					end = (int) event.getRawX();
					endY = (int) event.getRawY();

					int X = end - start;
					int Y = endY - startY;
					if (X < 10 && X > -10 && Y < 10 && Y > -10) {
						break;
					}
				}
				if (mode == DRAG) {
					// Deltas are taken from the previous move, not the down point: moving from 100
					// to 130 and then 145 sends 30 and then 15.
					float x = event.getRawX() - startPoint.x;
					float y = event.getRawY() - startPoint.y;
					changeImage(x, y);
					startPoint.set(event.getRawX(), event.getRawY());
				} else if (mode == ZOOM) {
					// Each move sends at most one zoom step, in if the spread grew and out if it
					// shrank, then keeps the new spread for the next comparison.
					float newDist = spacing(event);
					final float scale = newDist / oldDist;
					if (scale > 1) {
						changeImage(EyeRemoteCommand.ZoomIn);
					} else if (scale < 1) {
						changeImage(EyeRemoteCommand.ZoomOut);
					}
					oldDist = newDist;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				videoView.remoteControlStop();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				move = false;
				// Storing the new count keeps the release path from treating the gesture as a
				// one-finger swipe or tap.
				pointerCount = event.getPointerCount();
				oldDist = spacing(event);
				// two pointers more than 5 px apart switch to zoom mode
				if (oldDist > 5f) {
					midPoint(midPoint, event);
					mode = ZOOM;
				}
				break;
			}
			return true;
		}

		/**
		 * The changeImage overloads set move before checking the stream, so a gesture made with no
		 * video playing still does not count as a tap.
		 */
		private void changeImage(EyeRemoteCommand cmd) {
			move = true;
			if (!videoView.isRunning() || videoView.getBitmap() == null)
				return;
			videoView.changeImage(cmd);
		}

		private void changeImage(EyeRemoteCommand cmd, int Degree) {
			move = true;
			if (!videoView.isRunning() || videoView.getBitmap() == null)
				return;
			videoView.changeImage(cmd, Degree);
		}

		private void changeImage(float x, float y) {
			move = true;
			if (!videoView.isRunning() || videoView.getBitmap() == null)
				return;
			videoView.changeImage(x, y);
		}

		// 求開點之間的中點
		private void midPoint(PointF point, MotionEvent event) {
			// Uses view-relative coordinates, unlike the raw screen coordinates used for dragging.
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}

		// 测量开点間的距离
		private float spacing(MotionEvent event) {
			// Distance between the first two pointers: offsets of 3 and 4 give 5, which does not
			// pass the strict 5f zoom threshold.
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return FloatMath.sqrt(x * x + y * y);
		}

		/**
		 * Toggles the requested orientation between forced landscape and the user setting, only
		 * while a frame is showing.
		 */
		private void setFullScrean() {
			if (!videoView.isRunning() || videoView.getBitmap() == null)
				return;
			if (MainActivity2.this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				MainActivity2.this
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			} else {
				MainActivity2.this
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}

	@Override
	public void updataFriendList(Notice notice) {

	}

	@Override
	public void updataShareList(Notice notice) {
		// A change in the share list reloads the devices only while the share tab (mode 2) is
		// showing.
		if(cameraLayout.getCameraMode() == 2){
			updataDeviceList();
		}
	}

	@Override
	public void kickedOut() {
		MainActivity2.this.finish();
	}

	@Override
	public void onShowScreen(int mCurrentScreen) {
		// The shadow overlay is shown while menu screen 1 is open and hidden on screen 0.
		if(mCurrentScreen == 0){
			shadowLayout.setVisibility(View.GONE);
		}else if(mCurrentScreen == 1){
			shadowLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void netChange() {
	}

	@Override
	public void onHelpClick() {
		if(!slidingMenuView.isDefaultScreenShowing()){
			slidingMenuView.moveToDefaultScreen();
		}
	}

	@Override
	public void onDeviceClick() {
		if(videoView.isRunning()){
			// Publishes the playing record name in a shared static slot, or an empty string when
			// nothing plays.
			GlobalUtil.playDeviceName[0] = videoView.getIndet().getRecordName();
		}else{
			GlobalUtil.playDeviceName[0] = "";
		}
	}

	@Override
	public void onClickMode(int clickID) {
		// Sends 7 minus the clicked id, so an id of 2 sends 5.
		videoView.sendVideoMode(7 - clickID);
	}

}
