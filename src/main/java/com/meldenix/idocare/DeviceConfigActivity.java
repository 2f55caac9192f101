/*
 * Walks the phone through putting a camera onto the home Wi-Fi network. It saves the phone's
 * current network, then scans for the camera's own access point and joins it. It sends the chosen
 * home network name and password to the device, moves the phone back to the home network, and
 * watches for the device there. Timers and worker threads post to one Handler on the UI thread.
 * The int field status is the state they all share: each step checks it before acting and rewrites
 * it, so late timer ticks or callbacks are dropped. The usual order is onResume and getWifiInfo,
 * then searchDevice, SHOWDIALOG, SEARCHSUCC, CONFIGDEVICE, showConfigDialog, configDevice3 and
 * configResult.
 */
package com.meldenix.idocare;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldenix.hdivs.R;
import com.gooclinet.adapter.MyDialog;
import com.gooclinet.adapter.MyProgressDialog;
import com.goolink.comm.DeviceConfig;
import com.goolink.comm.GooLinkPack;
import com.goolink.comm.UpdataStatus;
import com.goolink.comm.WifiConnect;
import com.obvaLia.ConnectionChangeReceiver;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceInfo;
import common.util.Log;
import common.util.Utils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceConfigActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "DeviceConfigActivity";
	private TextView titleText;
	private Button refreshButton;
	private Button configButton;
	private WifiConnect wifiCon;
	/**
	 * Status values. Some of them are also posted to the handler as message codes, so they must
	 * keep matching the static codes below. searchFail 3, configSucc 5, configFail 6, detectResult
	 * 9 and searchwifi 10 arrive as SEARCHFAIL, CONFIGSUCC, CONFIGFAIL, SHOWDIALOG and LOGRETURN.
	 */
	private final int none = 0;
	private final int search = 1;
	private final int searchSucc = 2;
	private final int searchFail = 3;
	private final int config = 4;
	private final int configSucc = 5;
	private final int configFail = 6;
	private final int connectAP = 7;
	private final int connectWIFI = 8;
	private final int detectResult = 9;
	private final int searchwifi = 10;
	private final int getWifiList = 11;
	/**
	 * Starts at none, which makes onResume read the current Wi-Fi. It is read and written from the
	 * UI thread, both timers, worker threads and DeviceConfig callbacks.
	 */
	private int status;
	/**
	 * TalkTimer drives the deadlines for the AP search and the AP join. TalkTimer2 drives the
	 * progress steps from 21 to 100 while the device is awaited on the LAN.
	 */
	private Timer TalkTimer, TalkTimer2;
	/**
	 * Tick counter shared by both timers. Each timer resets or shifts it when it starts.
	 */
	private int timeNo = 0;
	/**
	 * Full SSID of the camera AP the user picked, prefix included. showConfigDialog takes the
	 * device UID from it.
	 */
	private String findSSID;
	private boolean findDevice;
	private String password = "";
	/**
	 * The network the phone was on before the AP was joined. It is restored after failure, after
	 * configuration and in onDestroy.
	 */
	private WifiInfo myWifiInfo;
	private String encryptType;
	private String networkType;
	/**
	 * findNum and sleepTime are set in configTime and used by wifiSearch to count AP sightings and
	 * pace its scans.
	 */
	private int findNum;
	private int sleepTime;

	/**
	 * Hidden trace view. New lines are prepended, so the newest line is on top.
	 */
	private TextView logtext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.config_wifi);

		Button buttonHOME = (Button) findViewById(R.id.home_back);
		buttonHOME.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DeviceConfigActivity.this.finish();
			}
		});
		titleText = (TextView) this.findViewById(R.id.text1);
		refreshButton = (Button) this.findViewById(R.id.image1);
		configButton = (Button) this.findViewById(R.id.button_config);

		logtext = (TextView) this.findViewById(R.id.log_text);
		logtext.setVisibility(View.GONE);

		refreshButton.setOnClickListener(this);
		configButton.setOnClickListener(this);
		// Shown only once SEARCHSUCC reports that the phone is on the camera AP.
		configButton.setVisibility(View.GONE);

		// Paired with the lockRelease in onDestroy.
		GlobalUtil.lockAcquire();
		logtext.setText(logtext.getText() + "\nonCreate  L "
				+ Log.LineNum());
	}

	/**
	 * Starts a scan for camera APs and ends in one of two messages. A worker thread scans up to 10
	 * times, 1.5 s apart, and posts detectResult with the hits, which the handler reads as
	 * SHOWDIALOG. A 3 s timer posts searchFail when it reaches tick 10. Its runs fall at 0, 3, 6 s
	 * and so on, so tick 10 falls at 27 s. Whichever side finishes first cancels the timer.
	 */
	private void searchDevice() {
		// Ignored while a search, a configuration or an AP join is under way, so repeated refresh
		// taps cannot start parallel scans.
		if (status == search || status == config || status == connectAP) {
			return;
		}
		status = search;
		titleText.setText(R.string.search_deive_ing);
		if (wifiCon == null) {
			WifiManager wifiManager = (WifiManager) this
					.getSystemService(Context.WIFI_SERVICE);
			wifiCon = new WifiConnect(wifiManager);
		}
		// findDevice is cleared here, so the tick-6 join below acts only if an AP was chosen in
		// the meantime.
		findDevice = false;
		timeNo = 0;
		TalkTimer = new Timer();
		TalkTimer.schedule(new TimerTask() {
			public void run() {
				timeNo = timeNo + 1;
				if (timeNo == 6) {
					if (findDevice && (findSSID != null)) {
						wifiCon.Connect(findSSID, "",
								WifiConnect.WifiCipherType.WIFICIPHER_NOPASS);
					}
				}
				if (timeNo == 10) {
					Message message = handler.obtainMessage(searchFail);
					handler.sendMessage(message);
					TalkTimer.cancel();
				}
			}
		}, 0, 3000);

		new Thread() {
			public void run() {
				wifiCon.startScan();
				for (int i = 0; i < 10; i++) {
					Log.d(TAG, "" + (i + 1) + " search ");
					ArrayList<String> wifiArray = wifiCon.findDevice();
					// Leaving here still falls through to cancelling the timer and posting
					// searchFail.
					if (status != search) {
						break;
					}
					if (wifiArray != null && wifiArray.size() > 0) {
						// Cancelled before the list is posted, so the timer's tick 10 cannot
						// report a failure after the picker is shown.
						TalkTimer.cancel();
						Message message = handler.obtainMessage(detectResult,
								wifiArray);
						handler.sendMessage(message);
						return;
					}
					try {
						sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				TalkTimer.cancel();
				Log.e(TAG, "not found device");
				Message message = handler.obtainMessage(searchFail);
				handler.sendMessage(message);

			}
		}.start();
	}

	/**
	 * Called from onWifiConfi once the device has answered '0'. The caller's thread blocks here
	 * for about 10 s of reconnecting plus 20 one-second progress steps. The phone then goes back
	 * to its saved network, or joins the network picked in the dialog as WPA if none was saved.
	 * After that, configTime sets the 80 s deadline, and two threads race to settle the outcome.
	 */
	private void configResult(String uid) {
		// The "awaiting device" state. configTime, wifiSearch and wlanSearch all stop acting once
		// status leaves it.
		status = detectResult;
		// Wi-Fi is switched off and on around the reconnect, with 5 s pauses, so the phone leaves
		// the camera AP before rejoining the saved network.
		if (myWifiInfo != null) {
			wifiCon.closeWifi();
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			wifiCon.Connect(myWifiInfo);
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			wifiCon.Connect(selectSSID, inputPassword,
					WifiConnect.WifiCipherType.WIFICIPHER_WPA);
		}
		String message = getResources().getString(R.string.config_device_ing);

		for (int i = 0; i < 20; i++) {
			try {
				Thread.sleep(1 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Steps run from "(1/100)" to "(20/100)". configTime continues from 21.
			String newmessage = message + "(" + (i + 1) + "/100" + ")";
			Message msg = handler.obtainMessage(REFRESHMESSAGE, newmessage);
			handler.sendMessage(msg);
		}

		// Must run before wifiSearch starts, because it sets findNum and sleepTime.
		configTime(message);
		new Thread() {
			public void run() {
				wifiSearch();
			}
		}.start();
		// The LAN search holds the GlobalUtil lock while it uses the network.
		new Thread() {
			public void run() {
				GlobalUtil.lockAcquire();
				wlanSearch(uid);
				GlobalUtil.lockRelease();
			}
		}.start();
	}

	/**
	 * Adds one progress step per second. It shows timeNo + 20, so the first run shows 21/100 and
	 * run 80 shows 100/100, about 79 s later. If status is still detectResult by then, it fails
	 * with code "3". If another result has already arrived, it only stops.
	 */
	private void configTime(final String message) {
		timeNo = 0;
		TalkTimer2 = new Timer();
		TalkTimer2.schedule(new TimerTask() {
			public void run() {
				timeNo = timeNo + 1;
				String newmessage = message + "(" + (timeNo + 20) + "/100"
						+ ")";
				Message msg = handler.obtainMessage(REFRESHMESSAGE, newmessage);
				handler.sendMessage(msg);
				if (timeNo == 80) {
					Log.d(TAG, "time is end");
					if (status != detectResult) {
						TalkTimer2.cancel();
					} else {
						status = configFail;
						MyProgressDialog.dismiss();
						msg = handler.obtainMessage(configFail, "3");
						handler.sendMessage(msg);
						TalkTimer2.cancel();
					}
				}
			}
		}, 0, 1000);
		sleepTime = 5000;
		findNum = 0;
	}

	/**
	 * Watches whether the camera AP (findSSID) still shows up in scans after configuration. It
	 * makes up to 15 checks and stops when status changes. Each sighting waits 3 s and each miss
	 * waits 5 s. findNum counts sightings in total, not in a row. If the AP is seen every time,
	 * the tenth sighting comes at check 9 after 27 s and ends the wait with code "4".
	 */
	private void wifiSearch() {
		wifiCon.startScan();
		for (int i = 0; i < 15; i++) {
			if (status != detectResult) {
				break;
			}
			if (wifiCon.findDevice(findSSID)) {
				Log.d(TAG, "Find AP" + i);
				findNum++;
				sleepTime = 3000;
				if (findNum == 10) {
					Log.d(TAG, "found AP again");
					status = configFail;
					TalkTimer2.cancel();
					MyProgressDialog.dismiss();
					Message message = handler.obtainMessage(configFail, "4");
					handler.sendMessage(message);
					return;
				}
			} else {
				Log.d("", "not found ap");
				sleepTime = 5000;
			}
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Looks for the device by UID on the local network until status leaves detectResult. If
	 * UpdataStatus.isWlanSearch is set, it first polls UpdataStatus.UIDArray every 500 ms for up
	 * to 5 s. Then each round binds UDP port 23456 and sends the request 3 times to the multicast
	 * address and 3 times to the broadcast address. It listens for 6 s, and each 1.5 s receive
	 * timeout sends one more of each.
	 */
	private void wlanSearch(String uid) {

		byte[] searchData = GooLinkPack.GooSearchDeviceRequest(uid);
		while (status == detectResult) {

			if (UpdataStatus.isWlanSearch) {
				Log.e("", "the wlanSearch is using");
				long startTime = System.currentTimeMillis();
				do {
					for (int i = 0; i < UpdataStatus.UID_NUM; i++) {
						if (UpdataStatus.UIDArray[i].equals(uid)) {
							TalkTimer2.cancel();
							MyProgressDialog.dismiss();
							status = configSucc;
							Message msg = handler.obtainMessage(configSucc, uid);
							handler.sendMessage(msg);
							return;
						}
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} while (System.currentTimeMillis() - startTime <= 5 * 1000);
			}

			DatagramSocket datagramSocket = null;
			byte[] message = new byte[1024];

			try {
				DatagramPacket datagramPacket = new DatagramPacket(message, 0,
						message.length);
				// A fixed port, so the socket must be closed at the end of each round before the
				// next round can bind it again.
				datagramSocket = new DatagramSocket(23456);
				datagramSocket.setSoTimeout(1500);
				InetAddress serverAddr = InetAddress.getByName(GlobalUtil.searchMulticastAddr);
				DatagramPacket dp = new DatagramPacket(searchData,
						searchData.length, serverAddr, GooLinkPack.SEARCH_PORT);
				datagramSocket.send(dp);
				datagramSocket.send(dp);
				datagramSocket.send(dp);

				InetAddress serverAddr_broad = InetAddress
						.getByName(GlobalUtil.searchBroadcastAddr);
				DatagramPacket dp_broad = new DatagramPacket(searchData,
						searchData.length, serverAddr_broad, GooLinkPack.SEARCH_PORT);
				datagramSocket.send(dp_broad);
				datagramSocket.send(dp_broad);
				datagramSocket.send(dp_broad);

				long startTime = System.currentTimeMillis();
				while (System.currentTimeMillis() - startTime < 6 * 1000) {
					try {
						datagramSocket.receive(datagramPacket);
					} catch (SocketTimeoutException e) {
						e.printStackTrace();
						datagramSocket.send(dp);
						datagramSocket.send(dp_broad);
						continue;
					}

					byte[] data = datagramPacket.getData();
					if (data != null) {
						byte[] ResData = GooLinkPack.anlyData(data,
								GooLinkPack.CMD_SEARCH_RESPONSE);

						GooLinkPack._GooSearchDeviceResponse deviceResponse = GooLinkPack._GooSearchDeviceResponse
								.deserialize(ResData, 0);
						// deviceId arrives as a fixed-size byte field. It is cut at the first zero
						// char, so "ABC\0\0" becomes "ABC".
						String deviceId = new String(
								deviceResponse.deviceId);

						int index = deviceId.indexOf(0);
						if (index != -1) {
							deviceId = deviceId.substring(0, index);
						}
						Log.e("", "wlan device:" + deviceId);
						if (deviceId.equals(uid)) {
							TalkTimer2.cancel();
							MyProgressDialog.dismiss();
							status = configSucc;
							Message msg = handler.obtainMessage(configSucc, uid);
							handler.sendMessage(msg);
							// Only the inner loop ends here. The outer while stops because status
							// is now configSucc.
							break;
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (datagramSocket != null) {
				datagramSocket.disconnect();
				datagramSocket.close();
			}
		}
	}

	/**
	 * Talks to the device over DeviceConfig. Mode 1 asks for its Wi-Fi scan list and needs status
	 * searchSucc. Mode 2 sends ssid and ssidpass and needs getWifiList. Each callback acts only
	 * while status still has the value this call set, so repeated or late callbacks are ignored.
	 * onWifiConfi result 0x01 is success at once. The char '0' (value 48) hands over to
	 * configResult to find the device on the LAN. Any other value fails with code "2".
	 */
	private void configDevice3(final String ssid, final String ssidpass,
			final String uid, final int mode) {

		
		logtext.setText(" L " + Log.LineNum() + " status  " + status + "\n"
				+ logtext.getText());

	
		// For example, mode 2 passes only after CONFIGDEVICE has set getWifiList before opening
		// the dialog.
		if (status == (mode == 1 ? searchSucc: getWifiList)) {
			logtext.setText(" L " + Log.LineNum() + " status  " + status + "\n"
					+ logtext.getText());
		} 
		 else {

			return;
		}

		logtext.setText(" L " + Log.LineNum() + " status  " + status + "\n"
				+ logtext.getText());

		MyProgressDialog.initMyProgressDialog(this,
				getResources().getString(R.string.wait), getResources()
						.getString(R.string.config_device_ing), false, false,
				null, true);
		logtext.setText(" L " + Log.LineNum() + " status  " + status + "\n"
				+ logtext.getText());
		status = mode==1? searchwifi:config;

		logtext.setText(" L " + Log.LineNum() + " status  " + status + "\n"
				+ logtext.getText());
		DeviceConfig.DeviceConfigCallBack callBack = new DeviceConfig.DeviceConfigCallBack() {

			@Override
			public void onErrorBack(int linenum) {
				// The int passed in is shown to the user as the error code.
				if (status == (mode == 1? searchwifi :config)) {
					status = configFail;
					Message message = handler.obtainMessage(configFail, ""
							+ linenum);
					handler.sendMessage(message);
					MyProgressDialog.dismiss();
				}

			}

			@Override
			public void onAlarmConfi(short result, int status, int mode) {

			}

			@Override
			public void onLockConfi(short result) {

			}

			@Override
			public void onWifiConfi(short result) {
				if (status == config) {
					if (result == 0x01) {
						MyProgressDialog.dismiss();
						status = configSucc;
						Message msg = handler.obtainMessage(configSucc, uid);
						handler.sendMessage(msg);
					} else if (result == '0') {
						// configResult runs in this callback's thread and keeps it busy for about
						// 30 s.
						configResult(uid);
					} else {
						MyProgressDialog.dismiss();
						status = configFail;
						Message message = handler.obtainMessage(configFail, "2");
						handler.sendMessage(message);
					}
				}

			}

			@Override
			public void onWifiSearch(com.goolink.comm.WifiInfo[] serch_result) {
				if (status == searchwifi) {
					status = getWifiList;
					MyProgressDialog.dismiss();
					showConfigDialog(serch_result);
				}

			}

			@Override
			public void onLogReturn(String log) {
				// searchwifi has the value 10, which the handler reads as LOGRETURN, so the device
				// log is prepended to the trace view.
				Message message = handler.obtainMessage(searchwifi, log);
				handler.sendMessage(message);
			}

		};
		
		logtext.setText(" L " + Log.LineNum() + " status  " + status + "\n"
				+ logtext.getText());
		
		// The device is addressed by the UID taken from the AP's SSID, with a fixed login.
		EyeDeviceInfo device = new EyeDeviceInfo();
		device.setUID(uid);
		device.setUser("admin");
		device.setPassword("1234");
		DeviceConfig deviceConfig = new DeviceConfig(callBack, device);
		if (mode == 1) {
			deviceConfig.searchWifi();
		} else if (mode == 2) {
			deviceConfig.configWifi(ssid, ssidpass);
		}
		logtext.setText(" L " + Log.LineNum() + " status  " + status + "\n"
				+ logtext.getText());
	}

	private final static int STARTSEARCH = 1;
	private final static int SEARCHSUCC = 2;
	private final static int SEARCHFAIL = 3;
	private final static int CONFIGDEVICE = 4;
	private final static int CONFIGSUCC = 5;
	private final static int CONFIGFAIL = 6;
	private final static int REFRESHMESSAGE = 7;
	private final static int AUTOWIFIFAIL = 8;
	private final static int SHOWDIALOG = 9;
	private final static int LOGRETURN = 10;

	/**
	 * The no-argument Handler binds to the thread that builds the activity, the main thread. This
	 * is why timers and workers post here instead of touching views themselves.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(final android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case STARTSEARCH:
				logtext.setText(" L " + Log.LineNum() + " Handle " + msg.what
						+ " status  " + status + "\n" + logtext.getText());

				searchDevice();

				logtext.setText(" L " + Log.LineNum() + " Handle " + msg.what
						+ " status  " + status + "\n" + logtext.getText());

				break;
			case SEARCHSUCC:
				status = searchSucc;

				logtext.setText(" L " + Log.LineNum() + " Handle " + msg.what
						+ " status  " + status + "\n" + logtext.getText());

				titleText.setText(R.string.has_find_device);
				configButton.setVisibility(View.VISIBLE);
				break;
			// After a failed search the phone goes back to its saved network. The status
			// searchFail keeps onResume from searching again, so the user must tap refresh.
			case SEARCHFAIL:
				status = searchFail;

				logtext.setText(" L " + Log.LineNum() + " Handle " + msg.what
						+ " status  " + status + "\n" + logtext.getText());

				titleText.setText(R.string.not_find_device);
				if (myWifiInfo != null) {
					wifiCon.Connect(myWifiInfo);
				}
				
				logtext.setText(" L " + Log.LineNum() + " Handle " + msg.what
						+ " status  " + status + "\n" + logtext.getText());
				
				break;
			case CONFIGDEVICE:
				logtext.setText(" L " + Log.LineNum() + " Handle " + msg.what
						+ " status  " + status + "\n" + logtext.getText());
				// The device UID comes from findSSID, so without a chosen AP the flow starts over
				// with a search.
				if (findSSID == null) {
					searchDevice();
					
					return;
				}
				// Only the phone's own network is offered, when it is known.
				com.goolink.comm.WifiInfo []serch_result=new com.goolink.comm.WifiInfo[myWifiInfo!=null?1:0];
				com.goolink.comm.WifiInfo wifiInfo=new com.goolink.comm.WifiInfo();
				if(myWifiInfo!=null){
					wifiInfo.name=myWifiInfo.getSSID().getBytes();
					wifiInfo.ssid=myWifiInfo.getSSID().getBytes();
					wifiInfo.level=3;
					serch_result[0]=wifiInfo;
				}
				
				
				// Needed so that configDevice3 mode 2, called from the dialog's OK button, passes
				// its status check.
				status = getWifiList;
				
				showConfigDialog(serch_result);
				logtext.setText(" L " + Log.LineNum() + " Handle " + msg.what
						+ " status  " + status + "\n" + logtext.getText());
				break;
			case CONFIGSUCC:
				logtext.setText(" L " + Log.LineNum() + " Handle " + msg.what
						+ " status  " + status + "\n" + logtext.getText());
				// The UID of the device that was found is handed to GooLinkAdd when the dialog is
				// confirmed, and this screen then closes.
				final String uid=(String)msg.obj;
				
			
				
				MyDialog.OnMyDialogCallBack dialogCallback=new MyDialog.OnMyDialogCallBack() {

					@Override
					public void OnButtonClick(int clickId) {
					
						logtext.setText(" L " + Log.LineNum() + " Success!!! \n"
								+ logtext.getText());

						Intent intent = new Intent(DeviceConfigActivity.this,
								GooLinkAdd.class);
						intent.putExtra("comefrom", 0);
						intent.putExtra("gengxin", false);
						intent.putExtra("addMode", 2);
					
						intent.putExtra("configwifi", true);
						intent.putExtra("uid", uid);
						startActivity(intent);
						DeviceConfigActivity.this.finish();
					}
				};	
					
				
				logtext.setText(" L " + Log.LineNum() + " Handle " + msg.what
						+ " status  " + status + "\n" + logtext.getText());
				
				MyDialog.initMyDialogBy1Buttoon(
						DeviceConfigActivity.this,
						getResources().getString(R.string.device_config_succ2),
						getResources().getString(R.string.add_device_tip),
						false, getResources()
								.getString(R.string.IDS_Sure),dialogCallback);
		
				break;

			case CONFIGFAIL:
				logtext.setText(" L " + Log.LineNum() + " Handle " + msg.what
						+ " status  " + status + "\n" + logtext.getText());
				
                // msg.obj carries the error code string set by whichever step failed.
                MyDialog
				.initMyDialogBy1Buttoon(
						DeviceConfigActivity.this,
						"",
						getResources().getString(
								R.string.device_config_fail)
								+ "-ErrorCode:" + (String) msg.obj, false, getResources()
								.getString(R.string.IDS_Sure));
				
			
				
				titleText.setText(R.string.device_config_fail);
				logtext.setText(" L " + Log.LineNum() + " Handle " + msg.what
						+ " status  " + status + "\n" + logtext.getText());
				// Puts the phone back on its saved network so the user is not left on the camera
				// AP.
				if (myWifiInfo != null) {
					wifiCon.Connect(myWifiInfo);
				}
				break;
			case REFRESHMESSAGE:
				logtext.setText(" L " + Log.LineNum() + " Handle " + msg.what
						+ " status  " + status + "\n" + logtext.getText());
				MyProgressDialog.setMessage((String) msg.obj);
				break;
			// Posted when the join timer runs out after an AP was picked. msg.obj is that AP's
			// password.
			case AUTOWIFIFAIL:
				logtext.setText(" L " + Log.LineNum() + " Handle " + msg.what
						+ " status  " + status + "\n" + logtext.getText());
				MyDialog.OnMyDialogCallBack dialogCallBack = new MyDialog.OnMyDialogCallBack() {

					@Override
					public void OnButtonClick(int clickId) {

						// Button 1 opens the system settings. On API levels above 10 this is the
						// general settings screen, otherwise the wireless settings. Button 2 gives
						// up as a failed search.
						if (clickId == 1) {
							int sdkVersion = Build.VERSION.SDK_INT;
							if (sdkVersion > 10) {
								startActivity(new Intent(
										Settings.ACTION_SETTINGS));
							} else {
								startActivity(new Intent(
										Settings.ACTION_WIRELESS_SETTINGS));
							}
						} else if (clickId == 2) {
							Message message = handler
									.obtainMessage(SEARCHFAIL);
							handler.sendMessage(message);
							TalkTimer.cancel();
						}

					}
				};
				// The AP password is placed on the clipboard so the user can connect manually
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText((String) msg.obj);
				MyDialog
						.initMyDialogBy2Buttoon(
								DeviceConfigActivity.this,
								"",
								getResources().getString(
										R.string.auto_wifi_fail)
										+ findSSID
										+ getResources()
												.getString(
														R.string.password_hascopy),
								false,
								getResources().getString(R.string.netsetting),
								getResources()
										.getString(R.string.IDS_Btn_Quit),
								dialogCallBack);
				logtext.setText(" L " + Log.LineNum() + " Handle " + msg.what
						+ " status  " + status + "\n" + logtext.getText());

				break;

			case SHOWDIALOG:
				logtext.setText(" L " + Log.LineNum() + " Handle " + msg.what
						+ " status  " + status + "\n" + logtext.getText());
				
				// Stops the search deadline so it cannot overwrite the picker with a failure.
				if (TalkTimer != null) {
					TalkTimer.cancel();
				}
				titleText.setText("");
				final ArrayList<String> wifiArray = (ArrayList<String>) msg.obj;
				if (isFinishing()) {
					break;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						DeviceConfigActivity.this);
				builder.setTitle(R.string.select_device);
				builder.setPositiveButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								status = none;
							}
						});
				// Names are shown without GlobalUtil.ApSSIDPrefix: an SSID made of the prefix
				// followed by X is listed as X.
				String[] ssidArray = new String[wifiArray.size()];
				for (int j = 0; j < ssidArray.length; j++) {
					ssidArray[j] = wifiArray.get(j).substring(
							GlobalUtil.ApSSIDPrefix.length());
				}
				builder.setItems(ssidArray, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.e("", "selete ssid:" + ssidArray[which]);

						titleText.setText(R.string.connect_wifi);
						// findSSID keeps the full SSID with the prefix, because the join and the
						// later SSID checks compare against it.
						findSSID = wifiArray.get(which);
						Log.d(TAG, "found device " + findSSID);
						findDevice = true;
						// Shifts the shared tick counter back by 10 to give the join more time. If
						// timeNo stood at 4, it becomes -6. The 2.5 s timer's first run at 0 s
						// gives -5. The retry join at tick 6 then comes after 27.5 s and the
						// deadline at tick 10 after 37.5 s.
						timeNo = timeNo - 10;
						password = "";

						// The AP password is the SSID without its prefix
						password = wifiArray.get(which).substring(
								GlobalUtil.ApSSIDPrefix.length());
						Log.e("", "ap password set");
						TalkTimer = new Timer();
						TalkTimer.schedule(new TimerTask() {
							public void run() {
								timeNo = timeNo + 1;
								if (timeNo == 6) {
									if (findDevice && (findSSID != null)) {
										wifiCon.Connect(findSSID, password,
												WifiConnect.WifiCipherType.WIFICIPHER_WPA);
									}
								}
								if (timeNo == 10) {
									Log.d(TAG, "time is up");
									if(findDevice){
										Message message = handler
												.obtainMessage(AUTOWIFIFAIL,
														password);
										handler.sendMessage(message);
										TalkTimer.cancel();
									
									}else{
										Message message = handler
												.obtainMessage(SEARCHFAIL);
										handler.sendMessage(message);
										TalkTimer.cancel();
									}
									
									
								}
							}
						}, 0, 2500);

						// A true result only means the join was started. The actual SSID is
						// checked later by the scan listener, or by onResume when the user comes
						// back from settings.
						boolean result = wifiCon.Connect(findSSID, password,
								WifiConnect.WifiCipherType.WIFICIPHER_WPA);
						if (result) {
							status = connectAP;
							logtext.setText(" L " + Log.LineNum() + " status  "
									+ status + "\n" + logtext.getText());

							ConnectionChangeReceiver.ConnectChange connectChange = new ConnectionChangeReceiver.ConnectChange() {

								@Override
								public void scanResultsAvailable() {
									if (status == connectAP) {
										WifiInfo nowWifi = wifiCon
												.getNowWifiConnect();

										// If the phone ends up on any other network, the listener
										// reports a failed search instead of waiting for the
										// deadline.
										if (nowWifi != null
												&& getRealSSID(
														nowWifi.getSSID())
														.equals(findSSID)) {
											Log.d(TAG, "Connect to AP");
											ConnectionChangeReceiver.connectListener = null;
											TalkTimer.cancel();
											Message message = handler
													.obtainMessage(SEARCHSUCC);
											handler.sendMessage(message);
										} else {
											ConnectionChangeReceiver.connectListener = null;

											TalkTimer.cancel();
											Message message = handler
													.obtainMessage(SEARCHFAIL);
											handler.sendMessage(message);
										}
									}
								}
							};
							ConnectionChangeReceiver.connectListener = connectChange;
						} else {
							TalkTimer.cancel();
							Message message = handler
									.obtainMessage(SEARCHFAIL);
							handler.sendMessage(message);
						}
					}
				});
				Dialog dialog = builder.show();
				// The picker can only be left through an item or the cancel button, and cancel
				// sets status to none.
				dialog.setCancelable(false);
				logtext.setText(" L " + Log.LineNum() + " Handle " + msg.what
						+ " status  " + status + "\n" + logtext.getText());
				break;
			case LOGRETURN:
				logtext.setText("connect... " + msg.obj + "\n"
						+ logtext.getText());
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Returns the MD5 digest of the string's bytes in the default charset, as 32 lowercase hex
	 * digits. If MD5 is unavailable, the exception is caught and the input text comes back
	 * unchanged.
	 */
	public static String GetMD5Code(String strObj) {

		String resultString = null;
		MessageDigest md = null;
		try {
			resultString = new String(strObj);
			md = MessageDigest.getInstance("MD5");
			resultString = byteToString(md.digest(strObj.getBytes()));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return resultString;
	}

	private static String byteToString(byte[] bByte) {

		StringBuffer sBuffer = new StringBuffer();

		for (int i = 0; i < bByte.length; i++) {

			sBuffer.append(byteToArrayString(bByte[i]));
		}
		return sBuffer.toString();
	}

	/**
	 * Turns one signed byte into two hex digits. For example, -86 becomes 170 after adding 256,
	 * which is 10 and 10, so the result is "aa".
	 */
	private static String byteToArrayString(byte bByte) {

		int iRet = bByte;

		if (iRet < 0) {
			iRet += 256;
		}
		int iD1 = iRet / 16;
		int iD2 = iRet % 16;
		return strDigits[iD1] + strDigits[iD2];
	}

	private final static String[] strDigits = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	@Override
	public void onClick(View v) {
		// Both buttons post to the handler instead of acting directly, so their work runs in order
		// with the messages from timers and workers.
		if (v == refreshButton) {
			Message message = handler.obtainMessage(STARTSEARCH);
			handler.sendMessage(message);

		} else if (v == configButton) {
			Message message = handler.obtainMessage(CONFIGDEVICE);
			handler.sendMessage(message);
		}

	}

	/**
	 * selectSSID is set only by the spinner listener, and inputPassword by the dialog's OK button.
	 * configResult reads both when no saved network exists.
	 */
	private String selectSSID;
	private String inputPassword;

	/**
	 * Asks for the home network name and password, then sends them to the device through
	 * configDevice3 mode 2. findSSID must be set, because the device UID is taken from it by
	 * removing GlobalUtil.ApSSIDPrefix. The spinner starts on the entry that matches the phone's
	 * saved network. If the phone is on the second entry, select becomes 1.
	 */
	private void showConfigDialog(com.goolink.comm.WifiInfo[] wifiList) {

		String mySSID = "";
		if (myWifiInfo != null) {
			mySSID = getRealSSID(myWifiInfo.getSSID());
		}
		final String uid = findSSID.substring(GlobalUtil.ApSSIDPrefix.length());
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		View v = LayoutInflater.from(this).inflate(R.layout.wifi_info, null);
		alertDialog.setView(v);
		final EditText ssidpassEdit = (EditText) v
				.findViewById(R.id.set_wifi_passworld);

		Spinner spinner = (Spinner) v.findViewById(R.id.wifispinner);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item);
		int select = 0;
		for (int i = 0; i < wifiList.length; i++) {
			String ssid = getRealSSID(new String(wifiList[i].ssid));
			adapter.add(ssid);
			if (mySSID.equals(ssid)) {
				select = i;
			}
		}
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(select);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectSSID = parent.getItemAtPosition(position).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		ssidpassEdit.setSingleLine(true);
		ssidpassEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		// 标题
		alertDialog.setTitle(R.string.set_wifi_info);
		// ok
		alertDialog.setPositiveButton(R.string.IDS_Btn_OK,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						inputPassword = ssidpassEdit.getText().toString();

						configDevice3(selectSSID, inputPassword, uid, 2);
					}
				});
		// cancel
		alertDialog.setNegativeButton(R.string.IDS_Btn_Quit,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		// 设置不能用back键取消
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * Removes one pair of surrounding double quotes, which Android adds to SSIDs that are text.
	 * For example, "\"Home\"" becomes "Home". Returns null for null or empty input.
	 */
	private String getRealSSID(String ssid) {
		if (ssid == null) {
			return null;
		}
		int ssidlen = ssid.length();
		if (ssidlen == 0) {
			return null;
		}
		Log.d(TAG, "getRealSSID " + ssid);
		if (ssid.substring(0, 1).equals("\"")
				&& ssid.substring(ssidlen - 1, ssidlen).equals("\"")) {
			return ssid.substring(1, ssidlen - 1);
		}
		return ssid;
	}

	/**
	 * If Utils.getCurrentNetType() returns anything other than 1, it offers system settings or
	 * quit, and status stays none so the next onResume checks again. On 1, it saves the current
	 * connection as myWifiInfo and sets connectWIFI so that onResume starts the search.
	 */
	private void getWifiInfo() {
		int networkTyep = Utils.getCurrentNetType();
		if (networkTyep != 1) {
			MyDialog.OnMyDialogCallBack dialogCallBack = new MyDialog.OnMyDialogCallBack() {

				@Override
				public void OnButtonClick(int clickId) {
					if (clickId == 1) {
						int sdkVersion = Build.VERSION.SDK_INT;
						if (sdkVersion > 10) {
							startActivity(new Intent(Settings.ACTION_SETTINGS));
						} else {
							startActivity(new Intent(
									Settings.ACTION_WIRELESS_SETTINGS));
						}
					} else if (clickId == 2) {
						finish();
					}
				}
			};
			MyDialog.initMyDialogBy2Buttoon(DeviceConfigActivity.this,
					getResources().getString(R.string.not_con_wifi),
					getResources().getString(R.string.conn_home_net), false,
					getResources().getString(R.string.netsetting), getResources()
							.getString(R.string.IDS_Btn_Quit), dialogCallBack);
		} else {
			if (wifiCon == null) {
				WifiManager wifiManager = (WifiManager) this
						.getSystemService(Context.WIFI_SERVICE);
				wifiCon = new WifiConnect(wifiManager);
			}
			myWifiInfo = wifiCon.getNowWifiConnect();
			status = connectWIFI;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs again on each resume until it succeeds, which covers a return from the settings
		// screen.
		if(status==none){
			 getWifiInfo();
		}
		if (status == connectWIFI) {
			searchDevice();
		} else if (status == connectAP) {
			WifiInfo nowWifi = wifiCon.getNowWifiConnect();
			if (nowWifi != null) {
				String realSSID = getRealSSID(nowWifi.getSSID());
				if (realSSID != null && realSSID.equals(findSSID)) {
					Log.d(TAG, "connecting to AP");
					ConnectionChangeReceiver.connectListener = null;
					TalkTimer.cancel();
					Message message = handler.obtainMessage(SEARCHSUCC);
					handler.sendMessage(message);
				}
			}
		} 
	}

	/**
	 * Puts the phone back on its saved network if it is now on another one, comparing network ids.
	 * It then releases the lock taken in onCreate. wifiCon is created here if this screen never
	 * made one, so the reconnect can still run.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(wifiCon==null){
			WifiManager wifiManager = (WifiManager) this
					.getSystemService(Context.WIFI_SERVICE);
			wifiCon = new WifiConnect(wifiManager);
		}
		WifiInfo nowWifi = wifiCon.getNowWifiConnect();
		if(myWifiInfo!=null&&(nowWifi==null||nowWifi.getNetworkId()!=myWifiInfo.getNetworkId())){
			Log.e("", "change to my ap");
			wifiCon.Connect(myWifiInfo);
		}
		GlobalUtil.lockRelease();
		// The search timer and the AP listener end with the screen. TalkTimer2 ends itself and
		// is what ends the LAN check of a configured camera.
		ConnectionChangeReceiver.connectListener = null;
		if (TalkTimer != null) {
			TalkTimer.cancel();
		}

	}

}
