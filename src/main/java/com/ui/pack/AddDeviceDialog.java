/*
 * Searches the local Wi-Fi network for devices and lists their ids in a dialog the user can pick
 * from. WlanSearchDevices shows the dialog, starts a background thread running recvData and arms a
 * 15-second timer that ends the search. recvData either copies results from a search already
 * running in UpdataStatus or sends UDP search requests by multicast and broadcast and collects the
 * distinct ids from replies. Results reach the UI thread only through handler messages: ADDDEVICE
 * refreshes the list, while SEARCHSFAIL and SHOWPOPUWINDOW leave the searching state. The stop
 * button and dialog cancel set stopSearch and close the shared socket, and tapping a row passes
 * its id to the WlanSearchCallBack.
 */
package com.ui.pack;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldenix.hdivs.R;
import com.goolink.comm.GooLinkPack;
import com.goolink.comm.UpdataStatus;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceManager;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Timer;
import java.util.TimerTask;

public class AddDeviceDialog implements MyAddDialog.DialogCallBack{
	private static final int SEARCHSFAIL = 10;
	private static final int ADDDEVICE = 11;
	private static final int SHOWPOPUWINDOW = 13;
	private static final int NETWOKR_TYPE_MOBILE = 2;
	private static final int NETWORK_TYPE_WIFI = 1;
	private static final int NETWORK_TYPE_NONE = -1;
	
	private MyAddDialog dialog1;
	private PopAdapter adapter;
	/**
	 * Number of filled slots at the front of UIDArray; PopAdapter is given this count and the
	 * array together, so only the first UID_NUM entries are ever shown.
	 */
	private int UID_NUM = 0;
	/**
	 * Holds at most 32 ids during a socket search; on the shared-search path it is replaced by the
	 * UpdataStatus array itself.
	 */
	private String[] UIDArray = new String[32];	
	private Context mContext;
	private Timer timer;
	/**
	 * Set by the timeout task; the receive loop checks it between packets to end the search.
	 */
	private boolean isClose;
	private DatagramSocket datagramSocket;
	/**
	 * True while a search runs; OnStopClick reads it to decide whether the button stops or
	 * restarts.
	 */
	private boolean startSearch;
	/**
	 * Set by the stop button or dialog cancel; the search thread resets it to false when it
	 * starts.
	 */
	private boolean stopSearch;
	private WlanSearchCallBack mListener;
	
	public AddDeviceDialog(){
		
	}
	
	public AddDeviceDialog(WlanSearchCallBack listener){
		mListener = listener;
	}
	
	public void WlanSearchDevices(final Context context) {
		mContext = context;
		startSearch = true;
		// Adapter and dialog are built once and reused for later searches, so the cancel listener
		// is registered only once.
		if(adapter==null){
			adapter = new PopAdapter(mContext);
		}
		if(dialog1 == null){
			dialog1 = new MyAddDialog(mContext,R.style.MyDialog,this);
			dialog1.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(timer!=null) timer.cancel();
					stopSearch = true;
					Log.e("", "search cancel");
					if (datagramSocket != null) {
						datagramSocket.disconnect();
						datagramSocket.close();
						datagramSocket = null;
					}
				}
			});
		}
		
		dialog1.show();
		dialog1.setAdapter(adapter);
		dialog1.setTitle1(mContext.getText(R.string.is_search).toString());
		dialog1.setButtonText(mContext.getString(R.string.stop_search));
		dialog1.setBarVisibility(View.VISIBLE);
		
		// Cancels an earlier timeout so it cannot close the socket of the search started now.
		if(timer!=null){
			timer.cancel();
		}
		// Paired with the lockRelease calls in the handler and in recvData's stop branches.
		GlobalUtil.lockAcquire();

		Thread searchThread = new Thread(WLANSearchThread);
		searchThread.start();
		
		timer = new Timer();
		// After 15000 ms, if the loop is between packets it sees isClose and exits; if it is
		// blocked in receive, the closed socket makes receive throw, which the general catch in
		// recvData handles.
		timer.schedule(new TimerTask() {
						
			@Override
			public void run() {
				Log.e("", "search timeOut");
				isClose = true;
				
				if (datagramSocket != null) {
					datagramSocket.disconnect();
					datagramSocket.close();
				}
			}
		}, 15000);
	}
	
	Runnable WLANSearchThread = new Runnable() {
		public void run() {
			// Cleared here on the search thread, so a stop from an earlier search does not end the
			// new one.
			stopSearch = false;
			recvData();
		}
	};
	
	/**
	 * 判断当前网络是否连接的是wifi或者数据连接。
	 * 
	 * @param mContext
	 * @return -1：没有网络；1：WIFI网络；2：移动网络。
	 */
	private int getCurrentNetType(Context mContext) {
		// Stays -1 when neither network is connected; Wi-Fi wins when both are.
		int type = -1;
		// 通过ConnectivityManager对象来获取网络连接管理器的对象，该对象管理设备的所有网络连接。
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// NetworkInfo保存网络连接信息。
		NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mGPRS = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// 如果得到了网络连接信息。
		if (mWifi != null
				&& mWifi.getState() == NetworkInfo.State.CONNECTED) {
			type = NETWORK_TYPE_WIFI;
			Log.d("", "Current net type:  WIFI.");
		} else if (mGPRS != null
				&& mGPRS.getState() == NetworkInfo.State.CONNECTED) {
			// 判断机子接入的是什么网络。
			type = NETWOKR_TYPE_MOBILE;
			Log.d("", "Current net type:  MOBILE.");
		}else{
			Log.e("", "Current net type:  NONE.");
		}
		return type;

	}
	  
	public void recvData() {
		// Restarts the count so each search lists devices from scratch.
		UID_NUM = 0;
		if(UpdataStatus.isWlanSearch){   //在登陆之前已经搜索了WLAN内的设备，不需要重复搜索
			Log.e("", "the wlanSearch is using");
			long startTime = System.currentTimeMillis();
			// Polls every 500 ms and posts ADDDEVICE only when the shared count changed; the loop
			// exits on the first check past 5000 ms, about 11 polls.
			while(true){
				if(UID_NUM != UpdataStatus.UID_NUM){
					UID_NUM = UpdataStatus.UID_NUM;
					UIDArray = UpdataStatus.UIDArray;
					Message mes = handler.obtainMessage(ADDDEVICE,0,UID_NUM,UIDArray);
					handler.sendMessage(mes);
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				long searchTime = 5000;
				if(System.currentTimeMillis() - startTime > searchTime) {
					break;
				}
			}
			if(timer!=null){
				timer.cancel();
			}
			handler.sendEmptyMessage(SHOWPOPUWINDOW);
		}else{
			int type = getCurrentNetType(mContext);
			// Mobile data and no network both end the search at once, as the search only runs over
			// Wi-Fi.
			if (type != NETWORK_TYPE_WIFI) {
				handler.sendEmptyMessage(SEARCHSFAIL);
			} else {
				UID_NUM = 0;
				byte[] message = new byte[1024];
				try {
					byte[] SearchBuf = GooLinkPack.GooSearchDeviceRequest("0");
					DatagramPacket datagramPacket = new DatagramPacket(message,0, message.length);
					// Fixed local port; if another socket already holds it, BindException is
					// handled below.
					datagramSocket = new DatagramSocket(23456);

					// Receive wakes every 3 s, and each timeout resends one multicast and one
					// broadcast request.
					datagramSocket.setSoTimeout(3000);
					isClose = false;
					InetAddress serverAddr = InetAddress.getByName(GlobalUtil.searchMulticastAddr);
					DatagramPacket dp = new DatagramPacket(SearchBuf,SearchBuf.length, serverAddr, GooLinkPack.SEARCH_PORT);

					// Each request is sent three times to the multicast address and three times to
					// the broadcast address.
					datagramSocket.send(dp);  //第一次发包
					datagramSocket.send(dp);
					datagramSocket.send(dp);						
					InetAddress serverAddr_broad = InetAddress.getByName(GlobalUtil.searchBroadcastAddr);
					DatagramPacket dp_broad = new DatagramPacket(SearchBuf,SearchBuf.length, serverAddr_broad, GooLinkPack.SEARCH_PORT);
					datagramSocket.send(dp_broad);  //第一次发包
					datagramSocket.send(dp_broad);
					datagramSocket.send(dp_broad);

					while (isClose == false) {
						try {
							datagramSocket.receive(datagramPacket); // 阻塞模式，直到接收到包才返回
						} catch (SocketTimeoutException e) {
							e.printStackTrace();
							datagramSocket.send(dp);   //延时3秒后再发包
							datagramSocket.send(dp_broad);
							continue;
						}
						// Checked only after a reply arrives; a stop that closes the socket
						// instead makes receive throw into the general catch.
						if (stopSearch == true) {
							if (datagramSocket != null) {
								datagramSocket.disconnect();
								datagramSocket.close();
							}
							GlobalUtil.lockRelease();
							return;
						}
						byte[] data = datagramPacket.getData();
						if(data == null){
							continue;
						}
						// The raw buffer is handed to GooLinkPack to extract the search-response
						// body, which is then deserialized.
						byte[] ResData = GooLinkPack.anlyData(data, GooLinkPack.CMD_SEARCH_RESPONSE);
						GooLinkPack._GooSearchDeviceResponse gooSearchDeviceResponse = GooLinkPack._GooSearchDeviceResponse.deserialize(ResData,0);
						String deviceID = new String(gooSearchDeviceResponse.deviceId);
						String addr = new String(gooSearchDeviceResponse.addr);
						// The id field is a fixed-size byte array padded with zeros; cutting at
						// the first zero char turns bytes for "AB" followed by two zero bytes into
						// "AB".
						int iDeviceId = deviceID.indexOf(0);
						if(iDeviceId != -1){
							deviceID = deviceID.substring(0,iDeviceId);
						}
						int iAddress = addr.indexOf(0);
						if(iAddress != -1){
							addr = addr.substring(0, iAddress);
						}						
						final String recordName = deviceID;
						// A reply with an empty id names no device and is skipped.
						if(recordName == null || recordName.length() <= 0){
							continue;
						}

						// A device may answer every repeated request, so an id already in the
						// first UID_NUM slots is not added again.
						boolean knowSame = false;
						for(int recordPos = 0;recordPos < UID_NUM; ++recordPos){
							if(recordName.equals(UIDArray[recordPos])){  //发现相同UID
								knowSame = true;
							}
						}
						// Once 32 ids are held, further new ids are dropped.
						if(knowSame == false && UID_NUM < UIDArray.length){
							UIDArray[UID_NUM] = recordName;
							UID_NUM++;
							// The count travels in arg2 and the array itself in obj; the handler
							// hands both to the adapter.
							Message mes = handler.obtainMessage(ADDDEVICE,0,UID_NUM,UIDArray);
							handler.sendMessage(mes);
						}
						continue;
					}

					// Reached when the timeout set isClose between receives.
					if (isClose) {
						datagramSocket.disconnect();
						datagramSocket.close();
						datagramSocket = null;
						// If the user stopped the search, the dialog was already reset, so no
						// result message is sent; the lock is let go here.
						if(stopSearch) {
							GlobalUtil.lockRelease();
							return;
						}
						if (UID_NUM > 0) {
							handler.sendEmptyMessage(SHOWPOPUWINDOW);
						} else {
							handler.sendEmptyMessage(SEARCHSFAIL);
						}
						Log.e("search", "exit");
					}
				} catch (BindException e) {
					String AlreadyUse = "Address already in use";
					// String.valueOf turns a null message into "null", so the prefix check cannot
					// throw.
					if(String.valueOf(e.getMessage()).startsWith(AlreadyUse)){
						Log.e("", "Address already in use");
						if(UID_NUM != UpdataStatus.UID_NUM){
							UID_NUM = UpdataStatus.UID_NUM;
							UIDArray = UpdataStatus.UIDArray;
							Message mes = handler.obtainMessage(ADDDEVICE,0,UID_NUM,UIDArray);
							handler.sendMessage(mes);
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
					System.out.println("Exception");
				}
				// Every path that reaches here closes the socket and posts SHOWPOPUWINDOW, so the
				// dialog leaves the searching state and the lock is released.
				if (datagramSocket != null) {
					datagramSocket.disconnect();
					datagramSocket.close();
					datagramSocket = null;
				}
				if(timer!=null){timer.cancel();}
				handler.sendEmptyMessage(SHOWPOPUWINDOW);
			}
		}
	}

	public boolean isShowing(){
		// False before the first search has created the dialog.
		return dialog1 == null? false : dialog1.isShowing(); 
	}
	
	/**
	 * Created with no Looper argument, so it runs on the thread that constructs this object;
	 * handleMessage updates dialog views, so that must be the main thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEARCHSFAIL:
				GlobalUtil.lockRelease();
				dialog1.setTitle1(new StringBuilder(mContext.getText(R.string.search_num).toString()).append(":").append(UID_NUM).toString());
				dialog1.setBarVisibility(View.GONE);
				dialog1.setButtonText(mContext.getString(R.string.start_search));
				startSearch = false;
				break;
			case SHOWPOPUWINDOW:
				GlobalUtil.lockRelease();
				dialog1.setTitle1(new StringBuilder(mContext.getText(R.string.search_num).toString()).append(":").append(UID_NUM).toString());
				dialog1.setBarVisibility(View.GONE);  
				dialog1.setButtonText(mContext.getString(R.string.start_search));
				startSearch = false;

				break;
			case ADDDEVICE:{
				// Late replies after a stop are ignored, so the list is not changed after the user
				// stopped it.
				if(stopSearch == false){
					adapter.setInfo(msg.arg2,(String[])msg.obj);
					adapter.notifyDataSetChanged();	
					Log.e("","search a device");
					dialog1.setTitle1(new StringBuilder(mContext.getText(R.string.is_search).toString()).append("(").append(UID_NUM).append(")").toString());				
				}
			}
			break;
			}
		}
	};
	
	@Override
	public void OnStopClick() {
		// While searching, the button acts as stop; otherwise it restarts the search.
		if(startSearch){
			if(timer!=null){timer.cancel();}
			stopSearch = true;
			dialog1.setTitle1(new StringBuilder(mContext.getText(R.string.search_num).toString()).append(":").append(UID_NUM).toString());
			dialog1.setBarVisibility(View.GONE);  
			dialog1.setButtonText(mContext.getString(R.string.start_search));
			startSearch = false;
			if (datagramSocket != null) {
				datagramSocket.disconnect();
				datagramSocket.close();
				datagramSocket = null;
			}
			Log.e("", "stop search");
		}else{
			if (datagramSocket != null) {
				datagramSocket.disconnect();
				datagramSocket.close();
				datagramSocket = null;
			}
			// Creates the Wi-Fi multicast lock before restarting if none exists yet.
			if(GlobalUtil.lock == null){
				GlobalUtil.lock = ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).createMulticastLock("test wifi");
			}
			dialog1.setButtonText(mContext.getString(R.string.stop_search));
			WlanSearchDevices(mContext);
			Log.e("", "start search");
		}
	}
	@Override
	public void OnClickItem(int id) {
		// id is the tapped row position, which indexes the same array the adapter shows.
		final String uid = UIDArray[id];
		if(mListener != null){
			mListener.onClickDevice(uid);
		}
		dialog1.dismiss();
	 }
	
	public interface WlanSearchCallBack{
		public void onClickDevice(String uid);
	}

	/**
	 * Keeps its own count and array reference, set through setInfo from ADDDEVICE messages.
	 */
	class PopAdapter extends BaseAdapter{
		Context exlistview;
		int UID_NUM;
		String[] UIDArray;
		@Override
		public boolean isEnabled(int position) {
			EyeDeviceManager sharkDeviceMgr = EyeDeviceManager.getInstance();
			// Java assert, so this check runs only when assertions are enabled.
			assert(sharkDeviceMgr.isLoaded());
			// Ids already known to EyeDeviceManager give disabled rows, which getView draws in
			// gray.
			return !sharkDeviceMgr.findByUID(UIDArray[position]);
		}
		
		public void setInfo(int UID_NUM,String[] UIDArray){
			this.UID_NUM = UID_NUM;
			this.UIDArray = UIDArray;
		}
		
		public PopAdapter(Context elv){
			exlistview = elv;
		}
		
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}

		@Override
		public int getCount(){
			return UID_NUM;
		}

		@Override
		public Object getItem(int position){
			return UIDArray[position];
		}

		@Override
		public long getItemId(int position){
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row view and inflates a new one only when none is given.
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater)(AddDeviceDialog.this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
				view = inflater.inflate(R.layout.popupwindow_listview, null);			
			}
			TextView title = (TextView)view.findViewById(R.id.content_001);
			String uid =  this.getItem(position).toString();;
			title.setText(uid);
			boolean bEnable = this.isEnabled(position);
			if(bEnable){
				title.setTextColor(AddDeviceDialog.this.mContext.getResources().getColor(R.color.white));
			}else{
				title.setTextColor(AddDeviceDialog.this.mContext.getResources().getColor(R.color.gray));
			}
			return view;
		}
		
	}

	/**
	 * Refreshes rows only while the dialog is visible, so enabled states are recomputed against
	 * EyeDeviceManager.
	 */
	public void notifyDataSetChanged() {
		if(dialog1 != null && dialog1.isShowing()){
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
		}
	}
	
}
