/*
 * Builds WeChat share requests and SMS intents for one camera device, and records each share on
 * the server. share2Wechat and share2Wechat2 register this object with WXEntryListener and set
 * shareID, so a successful WeChat response reaching onResp leads shareWX to post that shareID to
 * /share_push.php. share2Friend opens the friend picker, and the ID list later given to
 * setFriendList is posted to /share.php. Every path reads the device's "|"-separated info string,
 * where index 1 holds the device id and index 3 the share list. A static thumbnail file path is
 * shared by all instances.
 */
package com.ui.pack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.meldenix.hdivs.R;
import com.meldenix.idocare.FriendListActivity;
import com.meldenix.idocare.wxapi.WXEntryListener;
import com.bean.contacts.model.MyContacts;
import com.gooclinet.adapter.GlobalUtilListener;
import com.gooclinet.adapter.MyDialog;
import com.gooclinet.adapter.MyProgressDialog;
import com.goolink.comm.MyHttp;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceInfo;
import common.setting.EditorKey;
import common.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ShareEvent implements WXEntryListener.WXEntryCallBack{
	private Context mContext;
	private EyeDeviceInfo mDevice;
	
	private IWXAPI api;
	
	private static final String FILE_NAME = "/pic.png";
	/**
	 * Static, so every instance shares it and each constructor recomputes it. It is null when the
	 * icon file could not be prepared.
	 */
	private static String TEST_IMAGE;
	
	private String mActivityName;
	private ArrayList<String> friendIDList;
	
	/**
	 * Set by both WeChat share methods and read later by shareWX. A second share started before
	 * the first response arrives overwrites it.
	 */
	private String shareID;
	
	public ShareEvent(Context context,EyeDeviceInfo device,String activityName){
		this.mContext = context;
		this.mDevice = device;
		this.mActivityName = activityName;
		initImagePath();
	}
	
	/**
	 * Picks external storage when it is mounted and its root exists, otherwise the app's internal
	 * files directory. It then makes sure a thumbnail source image exists at that path.
	 */
	public void initImagePath() {
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				TEST_IMAGE = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + FILE_NAME;
			} else {
				TEST_IMAGE = mContext.getFilesDir().getAbsolutePath() + FILE_NAME;
			}
			File file = new File(TEST_IMAGE);
			// The icon is written only on the first run. Later calls reuse the existing file, even
			// if it is empty from an earlier failed write.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);
				FileOutputStream fos = new FileOutputStream(file);
				// The icon is stored as JPEG data at quality 100, whatever the file's extension.
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			TEST_IMAGE = null;
		}
	}
	
	/**
	 * Sends a chat-session message whose payload carries the device access data in the extInfo
	 * string.
	 */
	public void share2Wechat(Bitmap bitmap,int channel){
		try{
			api = WXAPIFactory.createWXAPI(mContext, GlobalUtil.APP_ID);
			api.registerApp(GlobalUtil.APP_ID);
			
			boolean instaelled = api.isWXAppInstalled();
			if (!instaelled){
				Toast.makeText(mContext, R.string.wechat_not_install, Toast.LENGTH_SHORT).show();
				return;
			}			
			
			// Registration must happen before sendReq, so that the WeChat result is routed to this
			// instance's onResp.
			WXEntryListener.setListener(this);
			
			String path = TEST_IMAGE;
			WXAppExtendObject appdata = new WXAppExtendObject();
			appdata.extInfo = "HDIVS share info";
			
			// Throws if the info string has fewer than two fields. The catch below then shows
			// share_fail.
			String deviceId = MyHttp.split(mDevice.getDeviceInfo(), "|")[1];
			
			// The user ID is concatenated with the current millis, e.g. "u7" and 123456 give
			// "u7123456".
			shareID = EditorKey.USERID(mContext)+System.currentTimeMillis();
			Log.e("", "shareID:"+shareID);
			// The resulting extInfo is "HDIVS share
			// info|shareID|deviceId|uid|name|user|password|channel", with fields in that fixed
			// order.
			String deviceInfo = shareID+"|"+deviceId+"|"+
					mDevice.getUID()+"|"+mDevice.getDeviceName()+"|"+mDevice.getUser()+"|"+mDevice.getPassword()+"|"+channel;
			appdata.extInfo += "|"+deviceInfo;
			
			WXMediaMessage msg = new WXMediaMessage();
			if(bitmap != null){
				msg.setThumbImage(bitmap);
			}else{
				// When the caller passes no bitmap, a 150x150 thumbnail is cut from the cached
				// icon file.
				msg.setThumbImage(Utils.extractThumbNail(path, 150, 150, true));
			}
			msg.title = "邀请信息";
			msg.description = "亲爱的微信用户,HDIVS用户邀请您一起观看视频";
			msg.mediaObject = appdata;
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("appdata");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(mContext, R.string.share_fail, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Posts a link to the WeChat timeline instead of a chat. The device fields travel encrypted
	 * inside the link's URL.
	 */
	public void share2Wechat2(Bitmap bitmap,int channel){
		try{
			api = WXAPIFactory.createWXAPI(mContext, GlobalUtil.APP_ID,true);
			api.registerApp(GlobalUtil.APP_ID);
			
			boolean instaelled = api.isWXAppInstalled();
			if (!instaelled){
				Toast.makeText(mContext, R.string.wechat_not_install, Toast.LENGTH_SHORT).show();
				return;
			}

			String path = TEST_IMAGE;
			
			shareID = EditorKey.USERID(mContext)+System.currentTimeMillis();
			
			WXEntryListener.setListener(this);
			
			WXWebpageObject webpage = new WXWebpageObject();
			
			String deviceId = MyHttp.split(mDevice.getDeviceInfo(), "|")[1];
			String uid = mDevice.getUID();
			String name = mDevice.getDeviceName();
			String userName = mDevice.getUser();
			String password = mDevice.getPassword();
			String channelId = channel+"";
			
			// Each field is encrypted separately before it is placed as its own path segment of
			// the share URI.
			deviceId = MyHttp.encryption(deviceId);
			uid = MyHttp.encryption(uid);
			name = MyHttp.encryption(name);
			userName = MyHttp.encryption(userName);
			password = MyHttp.encryption(password);
			channelId = MyHttp.encryption(channelId);
			
			String shareInfo = String.format(GlobalUtil.APP_ID+"://shareinfo/%s/%s/%s/%s/%s/%s", deviceId,uid,name,userName,password,channelId);
			
			// The custom URI is appended unescaped as the url query parameter of geturl.php on
			// userURL.
			String shareWed = "http://"+GlobalUtil.userURL+"/geturl.php?url="+shareInfo;
			
			webpage.webpageUrl = shareWed;
			
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "精彩视频,尽在爱多客";
			if(bitmap != null){
				msg.setThumbImage(bitmap);
			}else{
				msg.setThumbImage(Utils.extractThumbNail(path, 150, 150, true));
			}
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(mContext, R.string.share_fail, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Opens FriendListActivity with request code 11 and passes index 3 of the device info as the
	 * current share list. mContext must be an Activity, or the cast throws.
	 */
	public void share2Friend(){
		Intent intent = new Intent(mContext,FriendListActivity.class);
		intent.putExtra("comeFrom", "share");
		String[] Info = MyHttp.split(mDevice.getDeviceInfo(), "|");
		Log.e("", "deviceInfo:"+mDevice.getDeviceInfo());
		String shareList = Info[3];
		intent.putExtra("shareList", shareList);
		intent.putExtra("mActivityName", mActivityName);
		((Activity) mContext).startActivityForResult(intent, 11);
	}

	/**
	 * Opens the SMS composer with no recipient and a fixed body.
	 */
	public void share2Contact(){
		send("爱多客测试信息");
	}
	
	@Override
	public void onResp(BaseResp resp) {
		// Only ERR_OK triggers the server post. User cancels and errors are ignored without any
		// message.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				shareWX();
				break;
			default:
				break;
		}		
	}
	
	/**
	 * Records a completed WeChat share on the server, using the shareID set before the request was
	 * sent.
	 */
	private void shareWX(){
		String userID = MyHttp.encryption(EditorKey.USERID(mContext));
		String[] Info = MyHttp.split(mDevice.getDeviceInfo(), "|");
		String deviceId = Info[1];
		deviceId = MyHttp.encryption(deviceId);
		String slist = shareID;
		Log.e("", "shareID:"+shareID);
		slist = MyHttp.encryption(slist);
		
		// The JSON is assembled with String.format, so the values go in exactly as encryption
		// returned them, without escaping.
		String postinfo = String.format("{\"ud\":\"%s\",\"id\":\"%s\",\"slist\":\"%s\"}",
				userID,deviceId,slist);
		
		MyHttp.MyHttpCallBack httpCallBack = new MyHttp.MyHttpCallBack() {
			@Override
			public void onGetHttpResult(String result) {
				MyProgressDialog.dismiss();
				String[] resolve = MyHttp.parseJSONDecryption(result, new String[]{"re"});
				// A "re" value of "1" means success. "-1", "2" and "3" map to communication,
				// missing-device and parameter errors, and anything else or a missing value shows
				// share_fail.
				if(resolve[0] != null && resolve[0].equals("1")){
					Toast.makeText(mContext, R.string.share_succ, Toast.LENGTH_SHORT).show();
				}else{
					String errTip = mContext.getResources().getString(R.string.share_fail);
					if(resolve[0] == null){
						errTip = mContext.getResources().getString(R.string.share_fail);
					}else if(resolve[0].equals("-1")){
						errTip = mContext.getResources().getString(R.string.com_err);
					}else if(resolve[0].equals("2")){
						errTip = mContext.getResources().getString(R.string.dev_not_exist);
					}else if(resolve[0].equals("3")){
						errTip = mContext.getResources().getString(R.string.par_err);
					}
					Toast.makeText(mContext, errTip, Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		MyHttp myHttp = new MyHttp(httpCallBack,"/share_push.php", postinfo);
		myHttp.startPost();
	}
	
	/**
	 * Uses only the first phone number. A contact with no numbers throws.
	 */
	public void sendMessage(MyContacts contact){
		String number = contact.getPhones().get(0);
		send1(number,"爱多客测试信息");
	}
	
	public void send(String message){
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("sms_body", message); 
		sendIntent.setType("vnd.android-dir/mms-sms");
		((Activity)mContext).startActivity(sendIntent);
	}
	
	/**
	 * The smsto: URI pre-fills the recipient, unlike send, which leaves it empty.
	 */
	public void send1(String number,String message){
		Uri uri = Uri.parse("smsto:"+number);
	    Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
	    sendIntent.putExtra("sms_body", message);
	    ((Activity)mContext).startActivity(sendIntent);  
	}
	
	/**
	 * Appends the current millis to the type, e.g. "webpage" becomes "webpage123456". A null type
	 * gives just the millis.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type+System.currentTimeMillis();
	}

	/**
	 * Posts the picked friend IDs as a share of this device. A null or empty list returns without
	 * any request or dialog.
	 */
	public void setFriendList(ArrayList<String> object) {
		friendIDList = object;
		Log.e("", "friendIDList:"+friendIDList);
		
		if(friendIDList == null || friendIDList.size() <= 0){
			return;
		}
		
		String userID = MyHttp.encryption(EditorKey.USERID(mContext));
		String deviceId = MyHttp.split(mDevice.getDeviceInfo(), "|")[1];
		deviceId = MyHttp.encryption(deviceId);
		String slist = "";
		// Joins the IDs with ";", e.g. ["a","b","c"] becomes "a;b;c". The whole joined string is
		// then encrypted once.
		for(int i=0;i<friendIDList.size();i++){
			if(i==0){
				slist += friendIDList.get(i);
			}else{
				slist += ";"+friendIDList.get(i);
			}
		}
		
		slist = MyHttp.encryption(slist);
		
		String postinfo = String.format("{\"ud\":\"%s\",\"id\":\"%s\",\"slist\":\"%s\"}",
				userID,deviceId,slist);
		
		MyHttp.MyHttpCallBack httpCallBack = new MyHttp.MyHttpCallBack() {
			@Override
			public void onGetHttpResult(String result) {
				MyProgressDialog.dismiss();
				// The result codes differ from shareWX: "2" shows share_fail, "4" shows
				// friend_noexist and "5" shows dev_not_exist.
				String[] resolve = MyHttp.parseJSONDecryption(result, new String[]{"re"});
				if(resolve[0] != null && resolve[0].equals("1")){
					MyDialog.initMyDialogBy1Buttoon(mContext, mContext.getResources().getString(R.string.share_succ), "", false, mContext.getResources().getString(R.string.IDS_Sure));
					// After a success, the share list is refreshed through GlobalUtilListener.
					GlobalUtilListener.updataShareList(mContext, null);
				}else{
					String errTip = mContext.getResources().getString(R.string.share_fail);
					if(resolve[0] == null){
						errTip = mContext.getResources().getString(R.string.share_fail);
					}else if(resolve[0].equals("-1")){
						errTip = mContext.getResources().getString(R.string.com_err);
					}else if(resolve[0].equals("2")){
						errTip = mContext.getResources().getString(R.string.share_fail);
					}else if(resolve[0].equals("3")){
						errTip = mContext.getResources().getString(R.string.par_err);
					}else if(resolve[0].equals("4")){
						errTip = mContext.getResources().getString(R.string.friend_noexist);
					}else if(resolve[0].equals("5")){
						errTip = mContext.getResources().getString(R.string.dev_not_exist);
					}
					MyDialog.initMyDialogBy1Buttoon(mContext, "", errTip, false, mContext.getResources().getString(R.string.IDS_Sure));
				}
			}
		};
		
		MyHttp myHttp = new MyHttp(httpCallBack,"/share.php", postinfo);
		
		// The progress dialog is shown before startPost, so the dismiss in the callback always has
		// a dialog to close.
		MyProgressDialog.initMyProgressDialog(
				mContext, 
				mContext.getResources().getString(
						R.string.wait), 
				mContext.getResources().getString(
						R.string.comm_ing),
				false, 
				false, 
				null,
				true);
		
		myHttp.startPost();
	}
}
