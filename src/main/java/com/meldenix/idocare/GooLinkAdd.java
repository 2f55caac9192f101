/*
 * Lets the user add, edit or delete a camera record, identified either by UID or by host and port,
 * and switch its push alarm on or off. Form input is checked on the main thread. A worker thread
 * then calls saveRecord, editRecord, their _ip variants or deleteDevice; each posts an encrypted
 * JSON body through MyHttp and sleeps until its callback sets addResult. Progress and results
 * reach the screen through addDeviceHandel. The alarm toggle goes through AlarmHandler, which runs
 * alarmSetting on a worker thread and writes alarmOpen back into the radio buttons. Records live
 * in the EyeDeviceManager singleton, keyed by name: current1 holds the name being edited (null
 * when adding) and DEVICEMODE chooses which address fields apply.
 */
package com.meldenix.idocare;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.AppConfig;
import com.meldenix.hdivs.R;
import com.bean.contacts.model.MyContacts;
import com.gooclinet.adapter.Friend;
import com.gooclinet.adapter.FriendManager;
import com.gooclinet.adapter.GlobalUtilListener;
import com.gooclinet.adapter.MyDialog;
import com.gooclinet.adapter.MyProgressDialog;
import com.gooclinet.adapter.Notice;
import com.goolink.comm.DeviceConfig;
import com.goolink.comm.MyHttp;
import com.goolink.comm.WifiInfo;
import com.ui.pack.AddDeviceDialog;
import com.ui.pack.SharePopMenu;
import com.video.h264.Base64;
import com.video.h264.GlobalUtil;
import com.zxing.activity.CaptureActivity;

import common.db.LocalDeviceDBHelper;
import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.file.FileManager;
import common.setting.EditorKey;
import common.setting.EyeSetting;
import common.util.Log;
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

/**
 * Besides being the screen, the activity receives callbacks from GlobalUtilListener, from the WLAN
 * search in AddDeviceDialog and from DeviceConfig; only kickedOut, onClickDevice, onErrorBack and
 * onAlarmConfi act, the rest are empty.
 */
public class GooLinkAdd extends Activity implements View.OnTouchListener,GlobalUtilListener.GlobalUtilCallBack,AddDeviceDialog.WlanSearchCallBack,DeviceConfig.DeviceConfigCallBack
{
	/**
	 * Message codes for AlarmHandler: the two ING codes start a request on a worker thread, and
	 * that thread posts SUCCESS or FAILURE back.
	 */
	final static private int CONFIG_ALARM_CLOSING = 200;
	final static private int CONFIG_ALARM_OPENING = 201;
	final static private int CONFIG_ALARM_SUCCESS = 202;
	final static private int CONFIG_ALARM_FAILURE = 203;//配置移动报警失败
	/**
	 * Values of DEVICEMODE; InitViews also compares them with the addMode intent extra, where a
	 * value of 1 launches the QR scanner at once.
	 */
	final static private int UIDMODE = 1;
	final static private int NORMODE = 2;
	final static private int DDNSMODE = 3;
	AddDeviceDialog addDialog;
    RadioButton rgOpen ;
    RadioButton rgClose;
    private SharedPreferences settings;
    RadioGroup addtypeRg;
    RadioButton nomergr,uidgr,ddnsgr;
    /**
     * Name of the SharedPreferences file behind settings, which holds the form values, the last
     * added deviceName and PREF_DEVICE_ID.
     */
    private String shareFile = "sharefile";
    private EditText username;//用户名
    private EditText passworld;//密码
    private EditText server;//e服务器
    private EditText port;  //端口号
    private EditText record; //记录名称
    private EditText uid;  //UID号码
    /**
     * Record names from the isRuns extra, read only when editing; the edit button refuses to
     * unlock the form while current1 is one of them.
     */
    private String[] runsDeviceName;
    private Button cancle; //返回
    String deviceinfoString;
    private String deviceInfo = "";
    private Button check;//保存
	RadioGroup rg; 
	/**
	 * Name of the record being edited, from the current extra, or null when adding. Most
	 * EyeDeviceManager lookups use it, and where it contains > only the part after it is shown.
	 */
	String current1 = null;
    private boolean isAdding = true;
    /**
     * Compared with GlobalUtil.fromInfo, fromLoad and frompad to decide whether leaving the screen
     * sets result 1 for the opener.
     */
    private int comefrom = 0;
    /**
     * Read from the intent in SetDefaultValue, default true; when true the form is prefilled from
     * the stored record, and when false InitViews may show the add-type choices.
     */
    public boolean gengxin=true;
    String autoString;
	String autoUser;
	String autoPass;
	String autoRecord;
	SharePopMenu popMenu;
	int deviceType;
    private ProgressDialog zoomProgressDialog1 = null;
    /**
     * Filled in InitViews; index i here matches set_chanCountIDs[i] and selectCounts[i], so the
     * three arrays must stay in the same order and length.
     */
    private CheckBox[] channelCounts = new CheckBox[6];
    private final int defaultChannel = 0;
    /**
     * Chosen channel count, 0 meaning the automatic box. Server requests send at least 1, while
     * setValuesToDeviceInfo stores the raw value.
     */
    private int selectCount = 0;
    private  int[] set_chanCountIDs = new int[]{
    		R.id.set_chanCount_auto,R.id.set_chanCount_1,R.id.set_chanCount_4,
    		R.id.set_chanCount_8,R.id.set_chanCount_16,R.id.set_chanCount_32};
    private int[] selectCounts = new int[]{0,1,4,8,16,32};
    /**
     * Chooses the address fields in use; the save, edit, delete and alarm paths all branch on it.
     */
    private int DEVICEMODE = UIDMODE;
    /**
     * Last known alarm state, 0 off and 1 on; loaded from LocalDeviceDBHelper in SetDefaultValue
     * and changed only after a reply from the push server.
     */
    private int alarmOpen = 0;
    
    /**
     * Key given to RC4Test.RC4 both when building the alarm request and when reading its reply, so
     * both steps must use the same value.
     */
    String rc4Key = "RC4_KEY_PLACEHOLDER";
    /**
     * companyId and deviceId come from fields 0 and 1 of the stored device-info string; deviceId
     * names the record to the server in deleteDevice and both edit calls.
     */
    String companyId = "";
    String deviceId = "";
    
    String deviceName = "";
    /**
     * Alarm request fields; alarmSetting replaces phoneId from settings and languageType from
     * Utils before every request.
     */
    String phoneId = "0001";
    String shareList = "";
    String pushType = "3";
    String languageType = "0";
    boolean isSocket = true;
    /**
     * Asks devdel.php to delete deviceId and blocks until the reply, so it must run off the main
     * thread, as DelectDialog's worker does. Returns true only when the reply's re field is 1, in
     * which case current1 is also removed locally. The dtype field is 1 for deviceType 0 and 2 for
     * any other type.
     */
    final boolean deleteDevice(final EyeDeviceManager deviceMgr,final String recordName)
    {
		String userid = MyHttp.encryption(EditorKey.USERID(GooLinkAdd.this));
		String deviceid = MyHttp.encryption(deviceId);
		String devicetype = "";
		if(deviceType == 0){
			devicetype = MyHttp.encryption("1");
		}
		else{
			devicetype = MyHttp.encryption("2");
		}
		String postinfo = String.format("{\"ud\":\"%s\",\"dlist\":\"%s\",\"dtype\":\"%s\"}", userid,deviceid,devicetype);
		// Both flags are reset before the request so the wait loop cannot pick up a result left
		// over from an earlier call.
		addSucc = false;
		addResult = false;
		final MyHttp.MyHttpCallBack httpCallBack = new MyHttp.MyHttpCallBack()
		{
			@Override
			public void onGetHttpResult(String jsonResult) 
			{
				String[] jsArray = {"re"};
				String[] result = MyHttp.parseJSONDecryption(jsonResult,jsArray);
				// Only re equal to 1 is success. A missing field or an unlisted code keeps the
				// default failure text, while -1, 3 and 4 choose more specific messages.
				if(result[0] != null && result[0].equals("1"))
				{
					// Removes current1 rather than recordName; DelectDialog passes current1 as
					// recordName, so both name the same record.
					deviceMgr.removeDeviceInfo(current1);
					addDeviceHandel.sendEmptyMessage(12);
					addSucc = true;
				}
				else 
				{
					String errorString =  getResources().getString(R.string.deletefalse);
					
					if(result[0] != null)
					{
						if(result[0].equals("-1"))
						{
							errorString = getResources().getString(R.string.com_err);
						}
						else if(result[0].equals("2"))
						{
							errorString = getResources().getString(R.string.deletefalse);
						}
						else if(result[0].equals("3"))
						{
							errorString = getResources().getString(R.string.par_err);
						}
						else if(result[0].equals("4"))
						{
							errorString = getResources().getString(R.string.dev_not_exist);
						}
					}
					Message message = addDeviceHandel.obtainMessage(11,errorString);
					addDeviceHandel.sendMessage(message);
					addSucc = false;
				}
				// Set last, so the waiting thread reads addSucc only after the callback has given
				// it its final value.
				addResult = true;
			}
		};
		MyHttp myHttp = new MyHttp(httpCallBack,"/devdel.php",postinfo);
		// Message 10 opens the deleting progress dialog; the callback's 11 or 12 closes it.
		addDeviceHandel.sendEmptyMessage(10);
		myHttp.startPost();
		// Polls once a second, so a reply is noticed up to a second late; an interrupt is only
		// logged and the wait goes on.
		while (!addResult) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    	return addSucc;
    }
    /**
     * Registers a new UID camera with devadd.php after the caller has already created the local
     * record named recordName. Bad input posts message -1 with the reason and returns false before
     * any request. On success the server's devid becomes the record's device-info string; on any
     * failure the local record is removed.
     */
    private boolean saveRecord(final EyeDeviceManager deviceMgr,final String recordName)
    {
    	String deviceid = uid.getText().toString();
    	final String deviceName = recordName;
		String deviceUser = username.getText().toString();
		String devicePass = passworld.getText().toString();
		// The automatic choice is sent as one channel: selectCount 0 posts dchanums 1, while 16
		// posts 16.
		int chan = selectCount < 1 ? 1:selectCount;
		String deviceChan = chan + "";
		// The bounds are inclusive: a 10-character UID passes, while 9 or 31 characters fail.
		if (deviceid.length() < 10 || deviceid.length() > 30) {
			String errorString = getResources().getString(R.string.input_err) + "UID" + getResources().getString(R.string.len_10_30);
			Message message = addDeviceHandel.obtainMessage(-1,errorString);
			addDeviceHandel.sendMessage(message);
			return false;
		}
		// A result of -1 is reported as a bad character and -2 as a length outside 1 to 20; any
		// other non-zero result gets only the generic prefix.
		int result = MyHttp.symbolsVerification(deviceName,new int[]{1,20});
		if (result != 0) {
			String errorString = getResources().getString(R.string.input_err) + getResources().getString(R.string.IDS_RecordName);
			if(result == -1)
			{
				errorString += getResources().getString(R.string.char_err);
			}
			else if(result == -2)
			{
				errorString += getResources().getString(R.string.len_1_20);
			}
			Message message = addDeviceHandel.obtainMessage(-1,errorString);
			addDeviceHandel.sendMessage(message);
			return false;
		}
		// Every field, including the account id from EditorKey.USERID, goes through
		// MyHttp.encryption before it is placed into the JSON text.
		deviceid = MyHttp.encryption(deviceid);
		final String deviceNameS = MyHttp.encryption(deviceName);
		deviceUser = MyHttp.encryption(deviceUser);
		devicePass = MyHttp.encryption(devicePass);
		deviceChan = MyHttp.encryption(deviceChan);
		String userid = MyHttp.encryption(EditorKey.USERID(GooLinkAdd.this));
		String postinfo = String.format("{\"ud\":\"%s\",\"dev\":\"%s\",\"dname\":\"%s\",\"duser\":\"%s\",\"dpwd\":\"%s\",\"dchanums\":\"%s\"}", userid,deviceid,deviceNameS,deviceUser,devicePass,deviceChan);
		addSucc = false;
		addResult = false;
		final MyHttp.MyHttpCallBack httpCallBack = new MyHttp.MyHttpCallBack()
		{
			@Override
			public void onGetHttpResult(String jsonResult) 
			{
				String[] jsArray = {"re","devid"};
				String[] result = MyHttp.parseJSONDecryption(jsonResult,jsArray);
				if(result[0] != null && result[0].equals("1"))
				{
					String device_id = result[1];
					// Builds the four-field device-info string with empty company and share parts:
					// devid 57 gives |57||, which split turns into empty, 57, empty, empty.
					String deviceInfo = "|" + device_id + "||";
					EyeDeviceInfo eyedevice = deviceMgr.getDeviceInfo(recordName);
					eyedevice.setDeviceInfo(deviceInfo);
					deviceMgr.saveStore(recordName);
					addDeviceHandel.sendEmptyMessage(2);
					addSucc = true;
				}
				else 
				{
					String errorString =  getResources().getString(R.string.add_dev_fail);
					if(result[0] != null)
					{
						if(result[0].equals("-1"))
						{
							errorString = getResources().getString(R.string.com_err);
						}
						else if(result[0].equals("2"))
						{
							errorString = getResources().getString(R.string.add_dev_fail);
						}
						else if(result[0].equals("3"))
						{
							errorString = getResources().getString(R.string.par_err);
						}
						else if(result[0].equals("4"))
						{
							errorString = getResources().getString(R.string.dev_not_exist);
						}
					}
					Message message = addDeviceHandel.obtainMessage(1,errorString);
					addDeviceHandel.sendMessage(message);
					addSucc = false;
				}
				addResult = true;
			}
		};
		MyHttp myHttp = new MyHttp(httpCallBack,"/devadd.php",postinfo);
		// Message 0 opens the adding progress dialog; the callback's 1 or 2 closes it.
		addDeviceHandel.sendEmptyMessage(0);
		myHttp.startPost();
		while (!addResult) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// A failed request drops the local record made by the caller, so it does not show up in
		// the device list.
		if (!addSucc) {
			deviceMgr.removeDeviceInfo(recordName);
		}
    	return addSucc;
    }
    
    /**
     * Address-record version of saveRecord: checks the port, then a host of 7 to 30 characters,
     * then posts host, port, name, credentials and channel count to devadd_ip.php and waits the
     * same way.
     */
    private boolean saveRecord_Ip(final EyeDeviceManager deviceMgr,final String recordName)
    {
    	String deviceip = server.getText().toString();
    	String deviceport = port.getText().toString();
    	String deviceName = recordName;
		String deviceUser = username.getText().toString();
		String devicePass = passworld.getText().toString();
		final int chan = selectCount < 1 ? 1:selectCount;
		String deviceChan = chan + "";
		// The port is checked before the host, so a bad port is reported even if the host is also
		// bad; -1 and -2 become the length and digits-only messages.
		int result = MyHttp.portVerification(deviceport);
		if (result != 0) {
			String errorString = getResources().getString(R.string.input_err) + getResources().getString(R.string.port);
			if(result == -1)
			{
				errorString += getResources().getString(R.string.len_must_be) + " 1-10";
			}
			else if(result == -2)
			{
				errorString += getResources().getString(R.string.must_digital);
			}
			Message message = addDeviceHandel.obtainMessage(-1,errorString);
			addDeviceHandel.sendMessage(message);
			return false;
		}
		result = MyHttp.symbolsVerification_ip(deviceip,new int[]{7,30});
		if (result != 0) {
			String errorString = getResources().getString(R.string.input_err) + getResources().getString(R.string.ip);
			if(result == -1)
			{
				errorString += getResources().getString(R.string.char_err);
			}
			else if(result == -2)
			{
				errorString += getResources().getString(R.string.len_must_be) + " 7-30";
			}
			Message message = addDeviceHandel.obtainMessage(-1,errorString);
			addDeviceHandel.sendMessage(message);
			return false;
		}
		deviceip = MyHttp.encryption(deviceip);
		deviceport = MyHttp.encryption(deviceport);
		deviceName = MyHttp.encryption(deviceName);
		deviceUser = MyHttp.encryption(deviceUser);
		devicePass = MyHttp.encryption(devicePass);
		deviceChan = MyHttp.encryption(deviceChan);
		String userid = MyHttp.encryption(EditorKey.USERID(GooLinkAdd.this));
		String postinfo = String.format("{\"ud\":\"%s\",\"devip\":\"%s\",\"devport\":\"%s\",\"dname\":\"%s\",\"duser\":\"%s\",\"dpwd\":\"%s\",\"dchanums\":\"%s\"}", 
				userid,deviceip,deviceport,deviceName,deviceUser,devicePass,deviceChan);
		addSucc = false;
		addResult = false;
		final MyHttp.MyHttpCallBack httpCallBack = new MyHttp.MyHttpCallBack()
		{
			@Override
			public void onGetHttpResult(String jsonResult) 
			{
				String[] jsArray = {"re","devid"};
				String[] result = MyHttp.parseJSONDecryption(jsonResult,jsArray);
				if(result[0] != null && result[0].equals("1"))
				{
					String device_id = result[1];
					String deviceInfo = "|" + device_id + "||";
					EyeDeviceInfo eyedevice = deviceMgr.getDeviceInfo(recordName);
					eyedevice.setDeviceInfo(deviceInfo);
					deviceMgr.saveStore(recordName);
					addDeviceHandel.sendEmptyMessage(2);
					addSucc = true;
				}
				else 
				{
					String errorString =  getResources().getString(R.string.add_dev_fail);
					if(result[0] != null)
					{
						if(result[0].equals("-1"))
						{
							errorString = getResources().getString(R.string.com_err);
						}
						else if(result[0].equals("2"))
						{
							errorString = getResources().getString(R.string.add_dev_fail);
						}
						else if(result[0].equals("3"))
						{
							errorString = getResources().getString(R.string.par_err);
						}
						else if(result[0].equals("4"))
						{
							errorString = getResources().getString(R.string.dev_not_exist);
						}
					}
					Message message = addDeviceHandel.obtainMessage(1,errorString);
					addDeviceHandel.sendMessage(message);
					addSucc = false;
				}
				addResult = true;
			}
		};
		MyHttp myHttp = new MyHttp(httpCallBack,"/devadd_ip.php",postinfo);
		addDeviceHandel.sendEmptyMessage(0);
		myHttp.startPost();
		while (!addResult) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (!addSucc) {
			deviceMgr.removeDeviceInfo(recordName);
		}
    	return addSucc;
    }
    
    /**
     * Shared by the HTTP callbacks and the waiting worker thread. addResult is volatile so the
     * polling loop sees the callback's write. Every request method resets both flags, so only one
     * request at a time can use them.
     */
    boolean addSucc = false;
    volatile boolean addResult = false;
    /**
     * Created with the activity, so its messages run on the main thread. Each flow has three codes
     * for start, failure and success: add 0/1/2, delete 10/11/12, edit 20/21/22. The failure code
     * shows msg.obj in a one-button dialog, and -1 shows an input-error toast with no progress
     * dialog.
     */
    final Handler addDeviceHandel = new Handler()
    {
    	public void handleMessage(Message msg)
    	{
    		super.handleMessage(msg);
    		switch (msg.what) 
    		{
    		//-1：弹出输入错误提示
    		case -1:
    			Toast.makeText(GooLinkAdd.this,(String)msg.obj,Toast.LENGTH_SHORT).show();
    			break;
			case 0:
				MyProgressDialog.initMyProgressDialog(GooLinkAdd.this,getResources().getString(R.string.wait),
						getResources().getString(R.string.add_dev_ing), false, false, null, true);
				break;
			case 1:
				MyProgressDialog.dismiss();
				MyDialog.initMyDialogBy1Buttoon(GooLinkAdd.this,"",(String)msg.obj, false, getResources().getString(R.string.IDS_Sure));
				break;
			case 2:
				MyProgressDialog.dismiss();
				Toast.makeText(GooLinkAdd.this,R.string.add_dev_succ, Toast.LENGTH_SHORT).show();
				break;
				
			case 10:
				MyProgressDialog.initMyProgressDialog(GooLinkAdd.this,getResources().getString(R.string.wait),
						getResources().getString(R.string.dele_dev_ing), false, false, null, true);
				break;
			case 11:
				MyProgressDialog.dismiss();
				MyDialog.initMyDialogBy1Buttoon(GooLinkAdd.this,"",(String)msg.obj, false, getResources().getString(R.string.IDS_Sure));
				break;
			case 12:
				MyProgressDialog.dismiss();
				Toast.makeText(GooLinkAdd.this,R.string.deletesuccess, Toast.LENGTH_SHORT).show();
				break;
				
			case 20:
				MyProgressDialog.initMyProgressDialog(GooLinkAdd.this,getResources().getString(R.string.wait),
						getResources().getString(R.string.edit_dev_ing), false, false, null, true);
				break;
			case 21:
				MyProgressDialog.dismiss();
				MyDialog.initMyDialogBy1Buttoon(GooLinkAdd.this,"",(String)msg.obj, false, getResources().getString(R.string.IDS_Sure));
				break;
			case 22:
				MyProgressDialog.dismiss();
				Toast.makeText(GooLinkAdd.this,R.string.edit_dev_succ, Toast.LENGTH_SHORT).show();
				break;
			}
		}
    };
    
    /**
     * Sends a UID record's changed fields to devedit.php, identified by deviceId in the did field
     * rather than by the UID text, and waits for the reply. Validation matches saveRecord. On
     * success the record named recordName gets a device-info string rebuilt from deviceId and the
     * current shareList, and is created first if the name is new.
     */
    private boolean editRecord(final EyeDeviceManager deviceMgr,final String recordName)//修改
    {
    	String deviceid = uid.getText().toString();
		String deviceName = recordName;
		String deviceUser = username.getText().toString();
		String devicePass = passworld.getText().toString();
		int chan = selectCount < 1 ? 1:selectCount;
		String deviceChan = chan + "";

		if (deviceid.length() < 10 || deviceid.length() > 30) {
			String errorString = getResources().getString(R.string.input_err) + "UID" + getResources().getString(R.string.len_10_30);
			Message message = addDeviceHandel.obtainMessage(-1,errorString);
			addDeviceHandel.sendMessage(message);
			return false;
		}
		int result = MyHttp.symbolsVerification(deviceName,new int[]{1,20});
		if (result != 0) {
			String errorString = getResources().getString(R.string.input_err) + getResources().getString(R.string.IDS_RecordName);
			if(result == -1)
			{
				errorString += getResources().getString(R.string.char_err);
			}
			else if(result == -2)
			{
				errorString += getResources().getString(R.string.len_1_20);
			}
			Message message = addDeviceHandel.obtainMessage(-1,errorString);
			addDeviceHandel.sendMessage(message);
			return false;
		}
		deviceid = MyHttp.encryption(deviceid);
		deviceName = MyHttp.encryption(deviceName);
		deviceUser = MyHttp.encryption(deviceUser);
		devicePass = MyHttp.encryption(devicePass);
		deviceChan = MyHttp.encryption(deviceChan);
		String userid = MyHttp.encryption(EditorKey.USERID(GooLinkAdd.this));
		String deviceid2 = MyHttp.encryption(deviceId);
		String postinfo = String.format("{\"ud\":\"%s\",\"did\":\"%s\",\"dname\":\"%s\",\"duser\":\"%s\",\"dpwd\":\"%s\",\"dchanums\":\"%s\"}",					
						userid,deviceid2,deviceName,deviceUser,devicePass,deviceChan);
		addSucc = false;
		addResult = false;
		final MyHttp.MyHttpCallBack httpCallBack = new MyHttp.MyHttpCallBack()
		{
			@Override
			public void onGetHttpResult(String jsonResult) 
			{
				String[] jsArray = {"re"};
				String[] result = MyHttp.parseJSONDecryption(jsonResult,jsArray);
				if(result[0] != null && result[0].equals("1"))
				{
					String device_id = deviceId;
					// Keeps the share list loaded in SetDefaultValue, so an edit does not drop
					// existing shares: deviceId 57 with shareList a,b gives |57||a,b.
					String deviceInfo = "|" + device_id + "||" + shareList;
					EyeDeviceInfo eyedevice = deviceMgr.getDeviceInfo(recordName);
					// When the name changed, no record exists yet under recordName, so one is
					// created here before the caller removes the old one.
					if (eyedevice == null) {
						eyedevice = deviceMgr.createDeviceInfo(recordName);
					}
					eyedevice.setDeviceInfo(deviceInfo);
					deviceMgr.saveStore(recordName);
					addDeviceHandel.sendEmptyMessage(22);
					addSucc = true;					
				}
				else 
				{
					String errorString =  getResources().getString(R.string.edit_dev_fail);
					if(result[0] != null)
					{
						if(result[0].equals("-1"))
						{
							errorString = getResources().getString(R.string.com_err);
						}
						else if(result[0].equals("2"))
						{
							errorString = getResources().getString(R.string.edit_dev_fail);
						}
						else if(result[0].equals("3"))
						{
							errorString = getResources().getString(R.string.par_err);
						}
						else if(result[0].equals("4"))
						{
							errorString = getResources().getString(R.string.dev_not_exist);
						}
					}
					Message message = addDeviceHandel.obtainMessage(21,errorString);
					addDeviceHandel.sendMessage(message);
					addSucc = false;
				}
				addResult = true;
			}
		};
		MyHttp myHttp = new MyHttp(httpCallBack,"/devedit.php",postinfo);
		addDeviceHandel.sendEmptyMessage(20);
		myHttp.startPost();
		while (!addResult) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// A failed edit leaves the camera stored as it was under its old name.
		if (!addSucc && !recordName.equals(current1)) {
			deviceMgr.removeDeviceInfo(recordName);
		}
    	return addSucc;
    }
    
    /**
     * Address-record version of editRecord: applies the same port and host checks as saveRecord_Ip
     * and posts did together with host and port to devedit_ip.php.
     */
    private boolean editRecord_ip(final EyeDeviceManager deviceMgr,final String recordName)//修改
    {
    	String deviceip = server.getText().toString();
		String deviceport = port.getText().toString();
    	String deviceName = recordName;
		String deviceUser = username.getText().toString();
		String devicePass = passworld.getText().toString();
		int chan = selectCount < 1 ? 1:selectCount;
		String deviceChan = chan + "";

		int result = MyHttp.portVerification(deviceport);
		if (result != 0) {
			String errorString = getResources().getString(R.string.input_err) + getResources().getString(R.string.port);
			if(result == -1)
			{
				errorString += getResources().getString(R.string.len_must_be) + " 1-10";
			}
			else if(result == -2)
			{
				errorString += getResources().getString(R.string.must_digital);
			}
			Message message = addDeviceHandel.obtainMessage(-1,errorString);
			addDeviceHandel.sendMessage(message);
			return false;
		}
		result = MyHttp.symbolsVerification_ip(deviceip,new int[]{7,30});
		if (result != 0) {
			String errorString = getResources().getString(R.string.input_err) + getResources().getString(R.string.ip);
			if(result == -1)
			{
				errorString += getResources().getString(R.string.char_err);
			}
			else if(result == -2)
			{
				errorString += getResources().getString(R.string.len_must_be) + " 7-30";
			}
			Message message = addDeviceHandel.obtainMessage(-1,errorString);
			addDeviceHandel.sendMessage(message);
			return false;
		}
		deviceip = MyHttp.encryption(deviceip);
		deviceport = MyHttp.encryption(deviceport);
		deviceName = MyHttp.encryption(deviceName);
		deviceUser = MyHttp.encryption(deviceUser);
		devicePass = MyHttp.encryption(devicePass);
		deviceChan = MyHttp.encryption(deviceChan);
		String userid = MyHttp.encryption(EditorKey.USERID(GooLinkAdd.this));
		String deviceid2 = MyHttp.encryption(deviceId);
		String postinfo = String.format("{\"ud\":\"%s\",\"did\":\"%s\",\"devip\":\"%s\",\"devport\":\"%s\",\"dname\":\"%s\",\"duser\":\"%s\",\"dpwd\":\"%s\",\"dchanums\":\"%s\"}",					
						userid,deviceid2,deviceip,deviceport,deviceName,deviceUser,devicePass,deviceChan);
		addSucc = false;
		addResult = false;
		final MyHttp.MyHttpCallBack httpCallBack = new MyHttp.MyHttpCallBack()
		{
			@Override
			public void onGetHttpResult(String jsonResult) 
			{
				String[] jsArray = {"re"};
				String[] result = MyHttp.parseJSONDecryption(jsonResult,jsArray);
				if(result[0] != null && result[0].equals("1"))
				{
					String device_id = deviceId;
					String deviceInfo = "|" + device_id + "||" + shareList;
					EyeDeviceInfo eyedevice = deviceMgr.getDeviceInfo(recordName);
					if (eyedevice == null) {
						eyedevice = deviceMgr.createDeviceInfo(recordName);
					}
					eyedevice.setDeviceInfo(deviceInfo);
					deviceMgr.saveStore(recordName);
					addDeviceHandel.sendEmptyMessage(22);
					addSucc = true;					
				}
				else 
				{
					String errorString =  getResources().getString(R.string.edit_dev_fail);
					if(result[0] != null)
					{
						if(result[0].equals("-1"))
						{
							errorString = getResources().getString(R.string.com_err);
						}
						else if(result[0].equals("2"))
						{
							errorString = getResources().getString(R.string.edit_dev_fail);
						}
						else if(result[0].equals("3"))
						{
							errorString = getResources().getString(R.string.par_err);
						}
						else if(result[0].equals("4"))
						{
							errorString = getResources().getString(R.string.dev_not_exist);
						}
					}
					Message message = addDeviceHandel.obtainMessage(21,errorString);
					addDeviceHandel.sendMessage(message);
					addSucc = false;
				}
				addResult = true;
			}
		};
		MyHttp myHttp = new MyHttp(httpCallBack,"/devedit_ip.php",postinfo);
		addDeviceHandel.sendEmptyMessage(20);
		myHttp.startPost();
		while (!addResult) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// A failed edit leaves the camera stored as it was under its old name.
		if (!addSucc && !recordName.equals(current1)) {
			deviceMgr.removeDeviceInfo(recordName);
		}
    	return addSucc;
    }
    
    /**
     * Stores count and ticks exactly one box. A count listed in selectCounts ticks its own box,
     * for example 8 ticks index 3. Any other value, such as 2 read from a record, ticks the
     * automatic box while selectCount stays 2.
     */
    private void selectChannel(int count) {
    	selectCount = count;
    	int chanIndex = selectCounts.length;
    	for (int j=0 ;j<selectCounts.length;j++) {
    		if(count == selectCounts[j]) {
    			chanIndex = j;
    			break;
    		}
    	}
    	if (chanIndex < selectCounts.length) {
    		for (int i=0; i<channelCounts.length; i++) {
        		channelCounts[i].setChecked(i == chanIndex);
        	}
    	}
    	else {
    		for (int i=0; i<channelCounts.length; i++) {
        		channelCounts[i].setChecked(i == 0);
        	}
    	}
    }
    
    /**
     * Maps the clicked box to its count through the aligned arrays; clicking a box that is already
     * ticked leaves it ticked, because selectChannel ticks it again.
     */
    View.OnClickListener channelOnclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			for (int i=0;i<set_chanCountIDs.length;i++) {
				if(viewId == set_chanCountIDs[i]) {
					selectChannel(selectCounts[i]);
					break;
				}
			}
			
		}
    	
    };
    
    /**
     * Shows the name in red while it matches another existing record; nothing is checked while
     * AppConfig.isTmpWatch is set.
     */
    private TextWatcher watcherName = new TextWatcher() {

    			@Override
    			public void afterTextChanged(Editable s) {
    			}

    			@Override
    			public void beforeTextChanged(CharSequence s, int start, int count,
    					int after) {
    			}

    			@Override
    			public void onTextChanged(CharSequence s, int start, int before,
    					int count) {
    				if (!AppConfig.isTmpWatch) {
    					if(isContainDeviceName()){
        					record.setTextColor(Color.RED);
        				}
        				else {
        					record.setTextColor(Color.BLACK);
        				}
    				}
    				
    			}
    		};
    
    /**
     * Shows the UID in red while a record other than the one named in the name field uses it; see
     * isContainDeviceUID for the names it skips.
     */
    private TextWatcher watcherUID = new TextWatcher() {

    			@Override
    			public void afterTextChanged(Editable s) {
    			}

    			@Override
    			public void beforeTextChanged(CharSequence s, int start, int count,
    					int after) {
    			}

    			@Override
    			public void onTextChanged(CharSequence s, int start, int before,
    					int count) {
    				if (!AppConfig.isTmpWatch) {
    					if(isContainDeviceUID(record.getText().toString())){
        					uid.setTextColor(Color.RED);
        				}
        				else {
        					uid.setTextColor(Color.BLACK);
        				}
    				}
    				
    			}
    		};
    
    /**
     * The address and port watchers run the same check and colour both fields, because a clash is
     * judged on the host and port together.
     */
    private TextWatcher watcherAddress = new TextWatcher() {

    			@Override
    			public void afterTextChanged(Editable s) {
    			}

    			@Override
    			public void beforeTextChanged(CharSequence s, int start, int count,
    					int after) {
    			}

    			@Override
    			public void onTextChanged(CharSequence s, int start, int before,
    					int count) {
    				if (!AppConfig.isTmpWatch) {
    					if(isDeviceContain()){
        					server.setTextColor(Color.RED);
        					port.setTextColor(Color.RED);
        				}
        				else {
        					server.setTextColor(Color.BLACK);
        					port.setTextColor(Color.BLACK);
        				}
    				}
    				
    			}
    		};
    
    /**
     * Same as watcherAddress, so editing either field re-checks the pair.
     */
    private TextWatcher watcherPort = new TextWatcher() {

    			@Override
    			public void afterTextChanged(Editable s) {
    			}

    			@Override
    			public void beforeTextChanged(CharSequence s, int start, int count,
    					int after) {
    			}

    			@Override
    			public void onTextChanged(CharSequence s, int start, int before,
    					int count) {
    				if (!AppConfig.isTmpWatch) {
    					if(isDeviceContain()){
        					server.setTextColor(Color.RED);
        					port.setTextColor(Color.RED);
        				}
        				else {
        					server.setTextColor(Color.BLACK);
        					port.setTextColor(Color.BLACK);
        				}
    				}
    				
    			}
    		};
    
    /**
     * The extras, view binding and prefill must all be in place before the visibility rules below
     * run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	this.setContentView(R.layout.goolinkadd);
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
    	// settings must be ready before InitViews, whose UpdateRecord passes it to
    	// EyeDeviceManager.setToSettings.
    	settings = getSharedPreferences(shareFile,Context.MODE_APPEND); 
    	comefrom = getIntent().getIntExtra("comefrom", 0);
    	deviceType = getIntent().getIntExtra("devicetype", 0);
    	// InitViews reads current1 and binds all the views, including uid, addtypeRg, ddnsgr and
    	// record, which the steps below use.
    	InitViews();
    	// A UID passed by the opener overrides any UID prefilled from a stored record.
    	String UID = getIntent().getStringExtra("uid");
    	if(UID != null && UID.length() > 0)
    	{
    		uid.setText(UID);
    	}
		// Without P2P support the add-type choice is hidden and only the UID field is shown.
		if (!GlobalUtil.NEEDP2P) {
			addtypeRg.setVisibility(View.GONE);
			DEVICEMODE = UIDMODE;
			((RelativeLayout)(findViewById(R.id.ip_layout))).setVisibility(View.GONE);
			((RelativeLayout)(findViewById(R.id.port_layout))).setVisibility(View.GONE);
			((RelativeLayout)(findViewById(R.id.uid_layout))).setVisibility(View.VISIBLE);
		}
		// The DDNS choice is removed only while DDNS support is off and the type group is still
		// visible.
		if (!GlobalUtil.ZKSADDNS && addtypeRg.getVisibility() == View.VISIBLE) {
			ddnsgr.setVisibility(View.GONE);
		}
		// deviceType 1 hides saving, editing, sharing and the alarm group, so the record can only
		// be viewed. deviceType 2 requires current1 to be set and shows only the part after the
		// first >: x>Door becomes Door, and a name without > is shown whole.
		if (deviceType == 1) {
			findViewById(R.id.save_dele).setVisibility(View.GONE);
			findViewById(R.id.edite_dele).setVisibility(View.GONE);
			findViewById(R.id.share_button).setVisibility(View.GONE);
			findViewById(R.id.share_record_layout).setVisibility(View.GONE);
			findViewById(R.id.alarmgoup).setVisibility(View.GONE);
		}
		else if (deviceType == 2) {
			findViewById(R.id.share_button).setVisibility(View.GONE);
			findViewById(R.id.alarmgoup).setVisibility(View.GONE);
			findViewById(R.id.share_record_layout).setVisibility(View.GONE);
			int strIndex = current1.indexOf(">");
        	String name = current1.substring(strIndex + 1);
        	TextView titleText = (TextView)findViewById(R.id.textView1);
        	titleText.setText(name);
        	record.setText(name);
		}
		// Registered here and removed in onDestroy, so the GlobalUtilCallBack methods reach this
		// activity only while it exists.
		GlobalUtilListener.addListener(this);
    }
    
    /**
     * Writes alarmOpen for the record's UID into LocalDeviceDBHelper and saves the stored video
     * mode again unchanged, so only the alarm flag changes; SetDefaultValue reads the flag next
     * time.
     */
    private void updateDeviceAlarm(String nameString)
    {
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		assert deviceMgr.isLoaded();
		EyeDeviceInfo device = deviceMgr.getDeviceInfo(nameString);
		String UID = device.getUID();
		LocalDeviceDBHelper modeDbHelper = new LocalDeviceDBHelper();
		int videoMode = modeDbHelper.queryModeByUID(UID);

		modeDbHelper.insertOrUpdate(UID, videoMode,alarmOpen);
		modeDbHelper.cleanup();
    }

    /**
     * Starts an alarm configuration for current1 through DeviceConfig with the given mode and the
     * constant CONFIG_ALARM, passing this activity, which implements
     * DeviceConfig.DeviceConfigCallBack.
     */
    private void deviceConfic(int mode)
    {
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		assert deviceMgr.isLoaded();
		EyeDeviceInfo device = deviceMgr.getDeviceInfo(current1);
		final int CONFIG_ALARM = 2;
		new DeviceConfig(this,device).configAlarm(mode,CONFIG_ALARM);
    }
    
    /**
     * Code parsed from the last alarm reply, read by AlarmHandler to choose its toast; unreadable
     * replies also give -1. Transport failures and non-200 statuses leave the previous value in
     * place.
     */
    private int mResult = -1;
    /**
     * Switches the push alarm off (mode 0) or on (mode 1) for the device in the form with a
     * blocking HTTP POST, so it must run off the main thread. Returns true only for reply codes 2
     * and 4; every other outcome returns false, with mResult telling AlarmHandler what to show.
     */
    private boolean alarmSetting(int mode)
    {
    	if(isFinishing())
    		return false;
    	languageType = Utils.getLanguageType();
    	String deviceUID = "";
    	// Only UID mode fills in the UID and company id; otherwise the request carries an empty
    	// UID and the company id read from the stored device info.
    	if (DEVICEMODE == UIDMODE) {
    		deviceUID = uid.getText().toString();
    		companyId = GlobalUtil.companyId;
    	}
    	// The stored PREF_DEVICE_ID replaces the default phone id; the push id sent is
    	// push_IDPrefix, a slash, then this value.
    	phoneId = settings.getString(EditorKey.PREF_DEVICE_ID,null);
    	deviceName = record.getText().toString();
    	String url = "";
		// The off request joins four fields with |, ending in 0. The text is encrypted with RC4
		// under rc4Key, Base64-encoded and sent as the c query parameter.
		if(mode == 0)
		{  	
	        url = String.format("http://" + GlobalUtil.pushURL + "/pd.php?c=%s",
	                            new String(Base64.encode(RC4Test.RC4(String.format("%s|%s|%s|%s",
	    		                                                                companyId,
	    		                                                                deviceUID,
			                                                                    GlobalUtil.push_IDPrefix + "/" + phoneId,
			                                                                    0).getBytes(), rc4Key))));
	        Log.e("InfoActivity","close alarm url" + url);
		}
		else if(mode == 1)
		{
			// The on request adds the record name, pushType and languageType, making seven fields
			// ending in 1.
			String string = String.format("%s|%s|%s|%s|%s|%s|%s",		
					                       companyId,
					                       deviceUID,
					                       deviceName,
		                                   GlobalUtil.push_IDPrefix + "/" + phoneId,
		                                   pushType,
		                                   languageType,
		                                   1);
			Log.e("string=============",string);
	        url = String.format("http://" + GlobalUtil.pushURL + "/pd.php?c=%s",
	                            new String(Base64.encode(RC4Test.RC4(string.getBytes(), rc4Key))));
	        Log.e("InfoActivity","open alarm url" + url);
		}
		
		DefaultHttpClient mHttpClient = new DefaultHttpClient();
		HttpPost mPost = new HttpPost(url);
		// The body is an empty URL-encoded form; all the data travels in the query string.
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		try {
			mPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return false;
		}
		
		try {
			HttpResponse res = mHttpClient.execute(mPost);
			int resCode = res.getStatusLine().getStatusCode();
			System.out.println("res1-----resCode1:" + resCode);
			if (resCode == 200) {
            	HttpEntity entity = res.getEntity();
            	if (entity != null) {
            		String info = EntityUtils.toString(entity);
            		// The reply is unpacked in reverse order: Base64-decoded first, then run
            		// through RC4 with the same key.
            		String answer = new String(RC4Test.RC4(Base64.decode(info.getBytes()), rc4Key));
            		
            		// Codes are matched by substring in this order, so -1 must be tested before 1:
            		// a reply of -1 gives -1. Any reply containing 1 never reaches the tests for 2
            		// to 5, so 12 gives 1.
            		if(answer.indexOf("-1") != -1)
            		{
            			mResult = -1;
            		}
            		else if(answer.indexOf("1") != -1)
            		{
            			mResult = 1;
            		}
            		else if(answer.indexOf("2") != -1)
            		{
            			// 2 and 4 count as success; AlarmHandler then shows the enabled text for 2
            			// and the disabled text for 4.
            			mResult = 2;
            			return true;
            		}
            		else if(answer.indexOf("3") != -1)
            		{
            			mResult = 3;
            		}
            		else if(answer.indexOf("4") != -1)
            		{
            			mResult = 4;
            			return true;
            		}
            		else if(answer.indexOf("5") != -1)
            		{
            			mResult = 5;
            		}
            		else 
            		{
            			mResult = -1;
            		}
            	}
            	
            	return false;
            }
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch(Exception e){
			e.printStackTrace();
			return false;
		} finally {
			// Runs on every exit, including the early returns, and closes the client's
			// connections.
			mHttpClient.getConnectionManager().shutdown();
		}
		return false;
    }

	/**
	 * Drives the alarm toggle. An ING message shows a non-cancelable progress dialog and starts a
	 * thread that calls alarmSetting. That thread posts SUCCESS or FAILURE back here, where the
	 * dialog closes and the radio buttons are reset from alarmOpen, so a toggle that did not take
	 * effect springs back.
	 */
	Handler AlarmHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			// Messages that arrive after the activity starts finishing are ignored, so no dialog
			// or toast appears on a closing screen.
			if(isFinishing()){
				return;
			}
			if (msg.what == CONFIG_ALARM_CLOSING) {
				// A dialog still open from an earlier request is reused rather than stacked.
				if(zoomProgressDialog1 == null){
					zoomProgressDialog1 = new ProgressDialog(GooLinkAdd.this);
					if(isFinishing()){
						if (zoomProgressDialog1 != null) {
							zoomProgressDialog1.cancel();
						}
						zoomProgressDialog1 = null;
						return ;
					} 
					zoomProgressDialog1.setTitle(R.string.alarmclosing);
					zoomProgressDialog1.setCancelable(false);
					zoomProgressDialog1.show();
				}
				new Thread()
				{
					public void run()
					{
						if(alarmSetting(0)){
							// alarmOpen changes only after the server accepted the request.
							alarmOpen = 0;
							AlarmHandler.sendEmptyMessage(CONFIG_ALARM_SUCCESS);
						}
						else {
							AlarmHandler.sendEmptyMessage(CONFIG_ALARM_FAILURE);
						}
					}
				}.start();
			}
			else if (msg.what == CONFIG_ALARM_OPENING) {
				if(zoomProgressDialog1 == null){
					zoomProgressDialog1 = new ProgressDialog(GooLinkAdd.this);
					if(isFinishing()){
						if (zoomProgressDialog1 != null) {
							zoomProgressDialog1.cancel();
						}
						zoomProgressDialog1 = null;
						return ;
					} 
					zoomProgressDialog1.setTitle(R.string.alarmopening);
					zoomProgressDialog1.setCancelable(false);
					zoomProgressDialog1.show();
				}
				new Thread()
				{
					public void run()
					{
						if(alarmSetting(1)){
							alarmOpen = 1;
							AlarmHandler.sendEmptyMessage(CONFIG_ALARM_SUCCESS);
						}
						else {
							AlarmHandler.sendEmptyMessage(CONFIG_ALARM_FAILURE);
						}
					}
				}.start();
			}
			else if (msg.what == CONFIG_ALARM_SUCCESS) {
				if (zoomProgressDialog1 != null) {
					zoomProgressDialog1.cancel();
				}
				zoomProgressDialog1 = null;
				// The new state is saved for current1 before the toast. Opening with reply 2 sets
				// alarmOpen 1 and shows the enabled text; closing with reply 4 sets 0 and shows
				// the disabled text.
				updateDeviceAlarm(current1);
				int strId;
				if (mResult == 2) {//已经开启
					strId = R.string.enalasucc;
				}
				else {//已经关闭
					strId = R.string.offalasucc;
				}
				Toast.makeText(GooLinkAdd.this, strId, Toast.LENGTH_SHORT).show();
				
				if (alarmOpen == 0) {
					rgClose.setChecked(true);
				}
				else {
					rgOpen.setChecked(true);
				}
			}
			else if (msg.what == CONFIG_ALARM_FAILURE) {
				if (zoomProgressDialog1 != null) {
					zoomProgressDialog1.cancel();
				}
				zoomProgressDialog1 = null;

				int strId;
				if (mResult == -1) {//对 不起，发生异常错误
					strId = R.string.abnoerr;
				} else if (mResult == 1) {//已经开启
					strId = R.string.enalasucc;
					alarmOpen = 1;
					updateDeviceAlarm(current1);
				} else if (mResult == 3) {//移动报警配置失败
					strId = R.string.enalafail;
				} else if (mResult == 5) {//移动报警撤消配置失败
					strId = R.string.offalafail;
				} else {
					strId = R.string.abnoerr;
				}
				Toast.makeText(GooLinkAdd.this, strId, Toast.LENGTH_SHORT).show();
				// Puts the radio buttons back to alarmOpen, undoing the click that started the
				// request when the state did not change.
				if (alarmOpen == 0) {
					rgClose.setChecked(true);
				}
				else {
					rgOpen.setChecked(true);
				}
			}
		}
	};
    
    /**
     * Refreshes the WLAN search dialog's list on return to the screen, if a search was started.
     */
    @Override
    protected void onResume() 
    {
		super.onResume();
		if(addDialog != null){
			addDialog.notifyDataSetChanged();
		}
    }
    
    /**
     * Leaves the screen; every opener except GlobalUtil.fromInfo receives result 1.
     */
    final void Back()
    {
    	if(comefrom == GlobalUtil.fromInfo){
			finish();
		}
		else 
		{
			Intent intent = new Intent(GooLinkAdd.this, ListActivity.class);
			setResult(1, intent);
			finish();
		}
    }
    
    /**
     * Writes the form to preferences and returns result 2 with the record name in the current
     * extra.
     */
    private void Saveing()
	{
		RestoreValue();
		String name = record.getText().toString();
		Intent intent = new Intent(this,ListActivity.class);
		intent.putExtra("current",name );
		setResult(2, intent);
		finish();
	}
    
    /**
     * Like Back, but the result also carries autoRecord in the current extra.
     */
    private void Saveingauto()
    {
    	if(comefrom == GlobalUtil.fromInfo){
			finish();
		}
		else 
		{
			Intent intent = new Intent(GooLinkAdd.this, ListActivity.class);
			intent.putExtra("current",autoRecord);
			setResult(1, intent);
			finish();
		}
    }
    /**
     * Fills the name field with current1. When gengxin is true and that record exists, it also
     * loads the stored credentials, address, UID, channel count, alarm flag and device info.
     */
    private void SetDefaultValue(int m_iCurChannelIndex){
    	   // Setting the name fires watcherName, which compares the text with current1 and so
    	   // leaves the record's own name black.
    	   record.setText(current1);
    	   final EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
    	   assert deviceMgr.isLoaded();
    	   gengxin = getIntent().getBooleanExtra("gengxin", true);
    	   if(gengxin)
    	   {
    		   EyeDeviceInfo eyedevice = deviceMgr.getDeviceInfo(current1);
    		   if(eyedevice != null){
    			   username.setText(eyedevice.getUser());
     			   passworld.setText( eyedevice.getPassword());
     			   server.setText(eyedevice.getHost());
     			   int myport = eyedevice.getPort();
     			   port.setText(Integer.toString(myport));
     			   uid.setText(eyedevice.getUID());
     			   selectChannel(eyedevice.getChanTotal());
     			   String UID = eyedevice.getUID();
     				LocalDeviceDBHelper modeDbHelper = new LocalDeviceDBHelper();
     				// The alarm state comes from the local database by UID, not from the server.
     				alarmOpen = modeDbHelper.queryAlarmByUID(UID);
     				modeDbHelper.cleanup();
     			   if (alarmOpen == 0) {
     					rgClose.setChecked(true);
     				}
     				else {
     					rgOpen.setChecked(true);
     				}
     			   deviceInfo = eyedevice.getDeviceInfo();
     			   if (deviceInfo != null && !deviceInfo.equals("")) {
    	 	 			 // The device-info string holds company, device id, an empty field and the
    	 	 			 // share list, separated by |. split keeps empty fields, so |57||a,b gives
    	 	 			 // four entries and Info[3] is a,b. The string must contain at least three
    	 	 			 // separators.
    	 	 			 String[] Info = split(deviceInfo, "|");
    	 				 if (Info[0] != null) {
    						companyId = Info[0];
    					 }
    					 if (Info[1] != null) {
    						deviceId = Info[1];
    					 }
    					 shareList = Info[3];
    				 }
    			   // A stored UID marks a UID record; otherwise the record is treated as an
    			   // address record. The add-type choice is hidden because the type cannot change
    			   // during an edit.
    			   if (eyedevice.getUID() != null && !eyedevice.getUID().equals("")) {
    				    DEVICEMODE = UIDMODE;

    			   } else {
    				   DEVICEMODE = NORMODE;
    			   }
    			   findViewById(R.id.addmode_layout).setVisibility(View.GONE);
    		   }
    	   }

    }
    
    /**
     * True when the typed name differs from current1 and a record with that name exists. Keeping a
     * record's own name is no clash, and when adding (current1 null) any existing name counts.
     */
    private boolean isContainDeviceName()
    {
    	if (!record.getText().toString().equals(current1)) {
    		final EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
    		assert deviceMgr.isLoaded();
    	   	EyeDeviceInfo eyedevice = deviceMgr.getDeviceInfo(record.getText().toString());
    	   	if(eyedevice  != null){
    	   		return true;
    	   	}
    	}
    	return false;
    }

    /**
     * True when a record whose name differs from nameString already has the typed UID. Names
     * containing < are skipped: if records A and g<B both share the UID, A counts and g<B does
     * not.
     */
    private boolean isContainDeviceUID(String nameString)
    {
    	final EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
    	assert deviceMgr.isLoaded();
    	LinkedList<EyeDeviceInfo> deviceList = deviceMgr.findAllAtList();
    	String UID = uid.getText().toString();
    	for (int i = 0; i < deviceList.size(); i++) {
    		EyeDeviceInfo dev = deviceList.get(i);
			String devUID = dev.getUID();
			String devName = dev.getDeviceName();
			if(devUID.equals(UID)&&(!devName.equals(nameString))){
				if(devName.indexOf("<")!=-1){
					continue;
				}
				return true;
			}
		}
    	return false;
    }
    
    /**
     * Passes current1, the typed name, host and port to EyeDeviceManager.isSameDevice; a port that
     * does not parse is passed as 0.
     */
    private boolean isDeviceContain()
    {
    	final EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
    	assert deviceMgr.isLoaded();
    		int mport = 0;
			try {
				mport = Integer.parseInt(port.getText().toString());
			} catch (Exception e) {
				
			}
			if(deviceMgr.isSameDevice(current1, record.getText().toString(), server.getText().toString(), mport))
			{
				return true;
			}
		return false;
    }
    
    /**
     * Switches the form between viewing and editing; any deviceType other than 0 forces viewing.
     * Viewing shows the edit button and wires the share, edit and share-list handlers. Editing
     * hides sharing and the alarm group and shows the save button.
     */
    private void setEditable(boolean editable) {
    	if(deviceType != 0){
    		editable = false;
    	}
    	((EditText) findViewById(R.id.record_name)).setEnabled(editable);
    	((EditText) findViewById(R.id.record_name)).setFocusableInTouchMode(editable);
    	((EditText) findViewById(R.id.set_username)).setEnabled(editable);
    	((EditText) findViewById(R.id.set_username)).setFocusableInTouchMode(editable);
    	((EditText) findViewById(R.id.set_passworld)).setEnabled(editable);
    	((EditText) findViewById(R.id.set_passworld)).setFocusableInTouchMode(editable);
    	((EditText) findViewById(R.id.set_server)).setEnabled(editable);
    	((EditText) findViewById(R.id.set_server)).setFocusableInTouchMode(editable);
    	((EditText) findViewById(R.id.set_port)).setEnabled(editable);
    	((EditText) findViewById(R.id.set_port)).setFocusableInTouchMode(editable);
    	((EditText) findViewById(R.id.set_uid)).setEnabled(editable);
    	((EditText) findViewById(R.id.set_uid)).setFocusableInTouchMode(editable);
    	if (editable) {
        	((EditText) findViewById(R.id.record_name)).requestFocus();
		}
    	for (int i=0; i<set_chanCountIDs.length; i++) {
			findViewById(set_chanCountIDs[i]).setEnabled(editable);
		}
    	if (editable) {
    		findViewById(R.id.share_button).setVisibility(View.GONE);
			findViewById(R.id.edite_dele).setVisibility(View.INVISIBLE);
			findViewById(R.id.save_dele).setVisibility(View.VISIBLE);
			findViewById(R.id.alarmgoup).setVisibility(View.GONE);
			findViewById(R.id.share_record_layout).setVisibility(View.GONE);
		}
    	else {
    		findViewById(R.id.edite_dele).setVisibility(View.VISIBLE);
			findViewById(R.id.save_dele).setVisibility(View.INVISIBLE);
    		// Opens a share menu for the stored record; onActivityResult and sendMessageHandler
    		// pass friend and contact results back to it through popMenu.
    		findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
					assert deviceMgr.isLoaded();
					EyeDeviceInfo eyedevice = deviceMgr.getDeviceInfo(current1);
					popMenu = new SharePopMenu(GooLinkAdd.this,findViewById(R.id.share_button),eyedevice);
					popMenu.showPopMenu();
				}
			});
    		//修改
    		findViewById(R.id.edite_dele).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Editing is refused while the alarm is on and alarm configuration is enabled,
					// then while current1 is among runsDeviceName.
					if ((alarmOpen == 1) && (GlobalUtil.OVSIAlarmConfig)) {//打开的情况下禁止修改
						Toast.makeText(GooLinkAdd.this, R.string.alarm_modiffail, Toast.LENGTH_SHORT).show();
					}
					else {
						// Whatever this branch decides, the UID field is locked afterwards, so an
						// edit cannot change a record's UID.
						boolean isplayering=false;
						System.out.println("**runsDeviceName**"+runsDeviceName);
						if(runsDeviceName!=null){
							for(int i=0;i<runsDeviceName.length;i++){
								System.out.println("**runsDeviceName**"+runsDeviceName[i]);
								System.out.println("**current1**"+current1);
								if(runsDeviceName[i]!=null && runsDeviceName[i].equals(current1)){
									isplayering =true;
									break;
								}
							}
						}
						if(isplayering){
							Toast.makeText(GooLinkAdd.this, getResources().getText(R.string.deviceplaying), Toast.LENGTH_SHORT).show();
						}else{
							findViewById(R.id.alarmgoup).setVisibility(View.GONE);
							findViewById(R.id.share_record_layout).setVisibility(View.GONE);
							findViewById(R.id.countlayout).setBackgroundResource(R.drawable.blog_bg_list_below);
							// Unlocks the fields and shows the delete button. For deviceType other
							// than 0, setEditable keeps the fields locked, and both buttons are
							// then hidden.
							setEditable(true);
							addDelectButton();
							if (deviceType != 0){
								findViewById(R.id.edite_dele).setVisibility(View.GONE);
								findViewById(R.id.save_dele).setVisibility(View.GONE);
							}
						}
						((EditText) findViewById(R.id.set_uid)).setEnabled(false);
						((EditText) findViewById(R.id.set_uid)).setFocusableInTouchMode(false);
					}
				}
			});
    		findViewById(R.id.share_record_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showShareDialog();
				}
			});
    	}
    }
    
    /**
     * Lists the friends a record is shared with. Field 3 of the device-info string is a
     * comma-separated list of user ids, matched to FriendManager's friends by fuserid: for share
     * list 7,9 and friends with ids 9 and 3, only friend 9 is listed. Ids with no matching friend
     * are dropped, and an empty list shows a toast instead.
     */
    private void showShareDialog() {
    	final EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		assert deviceMgr.isLoaded();
		EyeDeviceInfo eyedevice = deviceMgr.getDeviceInfo(current1);
		String deviceInfor = eyedevice.getDeviceInfo();
		String[] infoArr = MyHttp.split(deviceInfor, "|");
		String shareList = infoArr[3];
		if (shareList.length() == 0) {
			Toast.makeText(GooLinkAdd.this, R.string.no_share_record, Toast.LENGTH_SHORT).show();
			return;
		}
		String[] infoShareList = MyHttp.split(shareList, ",");
		ArrayList<String> nameList = new ArrayList<String>();
		LinkedList<Friend> friendList = FriendManager.getInstance().getFriendList();
		int num = friendList.size();
		// Names come out in friend-list order, not in share-list order.
		for (int i=0; i<num; i++) {
			for (int j=0; j<infoShareList.length; j++) {
				Friend friend = friendList.get(i);
				if (friend.fuserid().equals(infoShareList[j])) {
					nameList.add(friend.fname());
				}
			}
		}
		String[] items = new String[nameList.size()];
		for (int i=0; i<nameList.size(); i++) {
			items[i] = nameList.get(i);
		}
		new AlertDialog.Builder(GooLinkAdd.this).setTitle(R.string.share_list).
		setItems(items, null).setNegativeButton(R.string.IDS_Sure,null).show();
    }
    
    /**
     * Shows the delete button; it is made visible only after the edit button unlocks the form.
     */
    private void addDelectButton(){
    	Button dele_btn = (Button) findViewById(R.id.settings_dele_btn);
    	dele_btn.setVisibility(View.VISIBLE);
    	dele_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DelectDialog(GooLinkAdd.this).show();		
			}
		});
    }
    /**
     * Builds the confirmation dialog without showing it; the title uses the part of current1 after
     * >, the same as onCreate.
     */
    public AlertDialog.Builder DelectDialog(Context context){
    	String sRecord = current1;
    	int strIndex = current1.indexOf(">");
    	if (strIndex != -1) {
    		sRecord = current1.substring(strIndex + 1);
		}
    	String str = getResources().getText(R.string.sure_delete_device) + sRecord + "?";
  	 AlertDialog.Builder b = new AlertDialog.Builder(context)
  				.setTitle(str)
  				.setPositiveButton(R.string.IDS_Sure, new DialogInterface.OnClickListener() { 
  					public void onClick(DialogInterface dialog, int whichButton) {
  						// deviceType 2 records are removed locally only, with no server call.
  						if (deviceType == 2) {
  							final EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
  							assert deviceMgr.isLoaded();
  							deviceMgr.removeDeviceInfo(current1);
  							deviceMgr.updataDeviceList();
  							finish();
  							return;
  						}
  						final EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
  						assert deviceMgr.isLoaded();
  						new Thread(){
  							public void run() {
  								// UID records are deleted on the server first, and the screen
  								// stays open if that fails; other records are removed locally
  								// only. After a removal, every one of the four
  								// GlobalUtil.recordName slots holding current1 is cleared.
  								if (DEVICEMODE == UIDMODE) {//uid模式
  									if(deleteDevice(deviceMgr,current1))
  									{
  										deviceMgr.updataDeviceList();
  										finish();
		                                    for (int i = 0; i < 4; i++) {
												if (GlobalUtil.recordName[i] != null && GlobalUtil.recordName[i].equals(current1)) {
													GlobalUtil.recordName[i] = null;
												}
											}
  									}
  								}
  								else {
  		                            deviceMgr.removeDeviceInfo(current1);
  		                            deviceMgr.updataDeviceList();
  									finish();
	                                for (int i = 0; i < 4; i++) {
										if (GlobalUtil.recordName[i] != null && GlobalUtil.recordName[i].equals(current1)) {
											GlobalUtil.recordName[i] = null;
										}
									}
  								}
  							};
  						}.start();
  					}
  				}).setNegativeButton(R.string.IDS_Dispos, new DialogInterface.OnClickListener() {
  					@Override
  					public void onClick(DialogInterface dialog, int which) {
  					}
  				});
  	return  b;
   }
    
    /**
     * Reads current1, binds views and listeners, prefills through UpdateRecord, then applies the
     * addMode extra. The order matters: the channel boxes must exist before selectChannel, and the
     * watchers must be attached before UpdateRecord sets the text.
     */
    private void InitViews()
    {
 	  current1 = getIntent().getStringExtra("current");
 	  isAdding = (current1 == null);
 	  if (!isAdding) {
 		  runsDeviceName = getIntent().getStringArrayExtra("isRuns");
	  }
 	  if (isAdding){
 		  ((TextView) findViewById(R.id.textView1)).setText(R.string.add);
 	  }
 	  else {
 		  TextView titleText = (TextView)findViewById(R.id.textView1);
 		  titleText.setText(current1);
 	  }
 	  // setEditable calls findViewById itself, so it can run before the field references below are
 	  // assigned.
 	  setEditable(current1 == null);
 	  username = (EditText)findViewById(R.id.set_username); 
 	  passworld = (EditText)findViewById(R.id.set_passworld);
 	  server = (EditText)findViewById(R.id.set_server);
 	  port = (EditText)findViewById(R.id.set_port);
 	  uid = (EditText) findViewById(R.id.set_uid);
 	  
 	  rg = (RadioGroup)findViewById(R.id.RG);
 	  rgClose = (RadioButton)findViewById(R.id.alarmClose);
 	  rgOpen  = (RadioButton)findViewById(R.id.alarmOpen);
 	 // A tap sends a request only when it differs from alarmOpen and the record is in UID mode;
 	 // otherwise nothing happens.
 	 rgClose.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (alarmOpen != 0) {
					if (DEVICEMODE == UIDMODE) {
						AlarmHandler.sendEmptyMessage(CONFIG_ALARM_CLOSING);
					}
				}
			}
		});
	rgOpen.setOnClickListener(new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (alarmOpen != 1) {
				if (DEVICEMODE == UIDMODE) {
					AlarmHandler.sendEmptyMessage(CONFIG_ALARM_OPENING);
				}
			}
			
		}
	});
 	 
 	  for (int i=0; i<channelCounts.length; i++) {
 		  channelCounts[i] = (CheckBox)findViewById(set_chanCountIDs[i]);
 		  channelCounts[i].setOnClickListener(channelOnclickListener);
 	  }
 	  // Labels for the six boxes, in the same order as selectCounts.
 	  String[] channeltCount = new String[6];
 	  for(int i=0;i<6;i++){
 		   if(i==0){
 			channeltCount[i] = getResources().getText(R.string.zidong).toString();
 		   }else if(i==1){
 			channeltCount[i] = "1";
 		   }else if(i==2){
 			channeltCount[i] = "4";
 		   }else if(i==3){
 			channeltCount[i] = "8";
 		   }else if(i==4){
 			channeltCount[i] = "16";
 		   }else if(i==5){
 			channeltCount[i] = "32";
 		   }
 	  }
 	  // Starts with the automatic box ticked and selectCount 0; SetDefaultValue later applies the
 	  // stored count when editing.
 	  selectChannel(defaultChannel);
 	  record = (EditText)findViewById(R.id.record_name);
 	  server.addTextChangedListener(watcherAddress);
 	  port.addTextChangedListener(watcherPort);
 	  record.addTextChangedListener(watcherName);
 	  uid.addTextChangedListener(watcherUID);
 	  
 	  username.setSingleLine();
 	  passworld.setSingleLine();
 	  server.setSingleLine();
 	  port.setSingleLine();
 	  record.setSingleLine();
 	  uid.setSingleLine();   
 	  
 	  passworld.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//设置不显示明文
 	  cancle = (Button)findViewById(R.id.cancle_dele); 
 	  cancle.setOnClickListener(new View.OnClickListener()
 	  {
 		  public void onClick(View v) 
 		  {
 			  Back();                            
 		  }
 	  });
 	  check=(Button)findViewById(R.id.save_dele); 
 	  // Validates the form on the main thread, then runs the add or edit request on a worker
 	  // thread, because those methods block while waiting.
 	  check.setOnClickListener(new View.OnClickListener()
 	  {
 		  public void onClick(View v) 
 		  {
 			String record1 = record.getText().toString();
 			// Characters not allowed in a record name, space included; any one of them rejects the
 			// whole name, so Cam.1 and Cam 1 both fail.
 			String digits="\" \\ / : * ? < > | .";
 		   	String myUID = uid.getText().toString();
 			for (int i = 0;i< record1.length();i++){
 				   boolean isContain = digits.indexOf(record1.charAt(i))>=0; 
 				   if (isContain) {
 					   Toast.makeText(GooLinkAdd.this,R.string.jiluerror, Toast.LENGTH_SHORT).show();
 					   return;
 				   }
 			}
 			if (record1.length() == 0) {
 				//记录名不能为空！
 				Toast.makeText(GooLinkAdd.this,R.string.IDS_Error_RecordNameNull, Toast.LENGTH_SHORT).show();
				return;
			}
 			// A leading or trailing dot shows the error; every later check sits in the else
 			// branch.
 			if(((""+record1.toCharArray()[0]).equals("."))||(""+record1.toCharArray()[record1.toCharArray().length -1]).equals(".")){
 				Toast.makeText(GooLinkAdd.this,R.string.jiluerror, Toast.LENGTH_SHORT).show();
 			}else{
 				// Host and port are required only in NORMODE, with the port limited to 1 through
 				// 65535; a UID is required only in UIDMODE.
 				if(server.getText().toString().length() == 0 && DEVICEMODE == NORMODE){
					Toast.makeText(GooLinkAdd.this, R.string.servernull, Toast.LENGTH_SHORT).show();
					return;
				}
				if(port.getText().toString().length() == 0 && DEVICEMODE == NORMODE){
					Toast.makeText(GooLinkAdd.this, R.string.portnull, Toast.LENGTH_SHORT).show();
					return;
				}
				if(port.getText().toString().length() > 0 && (Integer.parseInt(port.getText().toString()) > 65535 || Integer.parseInt(port.getText().toString()) <= 0) 
						&& DEVICEMODE == NORMODE){
					Toast.makeText(GooLinkAdd.this, R.string.portError, Toast.LENGTH_SHORT).show();
					return;
				}
				if (!(myUID != null && myUID.length() > 0) && DEVICEMODE == UIDMODE) {
					Toast.makeText(GooLinkAdd.this, R.string.uid_null, Toast.LENGTH_LONG).show();
					return;
				}
				if(isContainDeviceName()){
					//该记录名已存在！
		 			Toast.makeText(GooLinkAdd.this,R.string.jilucfu, Toast.LENGTH_SHORT).show();
					return;
		 		}
				if(isDeviceContain() && DEVICEMODE == NORMODE){
					Toast.makeText(GooLinkAdd.this,R.string.jilucontain, Toast.LENGTH_SHORT).show();
					return;
				}
 				if(!isAdding)
 		    	{
 		    		final EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
 		    	    assert deviceMgr.isLoaded();
					// Editing: a kept name checks the UID against every record except itself. A
					// new name checks it against every record except the old one and refuses a
					// name already taken.
					if (record1.equals(current1)) {
						if(isContainDeviceUID(record1)&&DEVICEMODE == UIDMODE){
							Toast.makeText(GooLinkAdd.this,R.string.devicesame, Toast.LENGTH_SHORT).show();
							return;
						}
					}
					else {
						if(isContainDeviceUID(current1)&&DEVICEMODE == UIDMODE){
			 				Toast.makeText(GooLinkAdd.this,R.string.devicesame, Toast.LENGTH_SHORT).show();
							return;
			 			}
						EyeDeviceInfo eyedevice = deviceMgr.getDeviceInfo(record1);
						if (eyedevice != null) {
							Toast.makeText(GooLinkAdd.this,R.string.jilucfu, Toast.LENGTH_SHORT).show();
							return;
						}
					}
					final String nameString = record1;
					// On success the new name replaces current1 in the GlobalUtil.recordName slots
					// and the device files. If the name changed, the old record is replaced by one
					// under the new name. The form values are then copied in and the list
					// refreshed. Only UIDMODE and NORMODE are handled here.
					new Thread(){
						public void run() {
							if (DEVICEMODE == UIDMODE) {
								if(editRecord(deviceMgr,nameString)){
									for (int i=0; i<4; i++) {
										if (GlobalUtil.recordName[i] != null && GlobalUtil.recordName[i].equals(current1)) {
											GlobalUtil.recordName[i] = nameString;
										}
									}
									if (!nameString.equals(current1)) {
										FileManager.changeDeviceFileName(current1,nameString);
									}
									
									EyeDeviceInfo eyedevice;
									if (nameString.equals(current1)) {
						    	   		eyedevice = deviceMgr.getDeviceInfo(nameString);
						    	   	}
						    	   	else {
						    	   		deviceMgr.removeDeviceInfo(current1);
						    	   		eyedevice = deviceMgr.createDeviceInfo(nameString);
						    	   	}
						    	   	setValuesToDeviceInfo(eyedevice);
						    	   	deviceMgr.updataDeviceList();
									finish();
								}
							}
							else if(DEVICEMODE == NORMODE){
								if(editRecord_ip(deviceMgr,nameString)){
									for (int i=0; i<4; i++) {
										if (GlobalUtil.recordName[i] != null && GlobalUtil.recordName[i].equals(current1)) {
											GlobalUtil.recordName[i] = nameString;
										}
									}
									if (!nameString.equals(current1)) {
										FileManager.changeDeviceFileName(current1, nameString);
									}
									EyeDeviceInfo eyedevice;
									if (nameString.equals(current1)) {
										eyedevice = deviceMgr.getDeviceInfo(nameString);
									}
									else {
										deviceMgr.removeDeviceInfo(current1);
										eyedevice = deviceMgr.createDeviceInfo(nameString);
									}
									setValuesToDeviceInfo(eyedevice);
									deviceMgr.updataDeviceList();
									finish();
								}
							}
						}
					}.start();
 		    	}
 		    	else {
					// Temporary-watch mode stores the form through EyeSetting and opens
					// MainActivity2 without creating a record or contacting the server.
					if (AppConfig.isTmpWatch) {
						String tName = record.getText().toString();
						String tUID = uid.getText().toString();
						String tUser = username.getText().toString();
						String tPwd = passworld.getText().toString();
						EyeDeviceInfo tDevice = new EyeDeviceInfo(tName);
						tDevice.setUID(tUID);
						tDevice.setUser(tUser);
						tDevice.setPassword(tPwd);
						EyeSetting tSetting = new EyeSetting(GooLinkAdd.this);
						tSetting.setDeviceInfoTmpWatch(tDevice);

						Intent intent = new Intent(GooLinkAdd.this, MainActivity2.class);
						startActivity(intent);
						finish();
					}
					else {
						if(isContainDeviceUID(record1)&&DEVICEMODE == UIDMODE){
							//该设备已添加！
				 			Toast.makeText(GooLinkAdd.this,R.string.devicesame, Toast.LENGTH_SHORT).show();
				 			return;
				 		}
						final EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
						assert deviceMgr.isLoaded();
						EyeDeviceInfo eyedevice = deviceMgr.getDeviceInfo(record1);
				    	if(eyedevice  != null)
				    	{
				    		System.out.println("859++++++++++");
				    		Toast.makeText(GooLinkAdd.this,R.string.jilucfu, Toast.LENGTH_SHORT).show();
				    		return;			    	
				    	}
				    	// The local record is created and filled before the request, because
				    	// saveRecord writes the server's devid into it; it is removed again if the
				    	// request fails.
				    	eyedevice = deviceMgr.createDeviceInfo(record1);
				    	setValuesToDeviceInfo(eyedevice);
				    	new Thread()
				    	{
				    		public void run() 
				    		{	
				    			if (DEVICEMODE == UIDMODE) {
				    				if(saveRecord(deviceMgr,record1))
				    				{
					    				// After success the name is saved in preferences as
					    				// deviceName and the opener receives result 1.
					    				SharedPreferences.Editor editor=settings.edit();
					    				editor.putString("deviceName",record1);
					    				editor.commit();		    				
					    				int count = deviceMgr.size();
					    				SetRecordList(count -1);
					    				deviceMgr.updataDeviceList();
					    				Intent intent=new Intent(GooLinkAdd.this, ListActivity.class);
					    				setResult(1, intent);
					    				finish();
				    				}
									else 
									{
										deviceMgr.removeDeviceInfo(record1);
									}
								}
								else if(DEVICEMODE == NORMODE){
									if(saveRecord_Ip(deviceMgr,record1))
				    				{
					    				SharedPreferences.Editor editor=settings.edit();
					    				editor.putString("deviceName",record1);
					    				editor.commit();		    				
					    				int count = deviceMgr.size();
					    				SetRecordList(count -1);
					    				deviceMgr.updataDeviceList();
					    				Intent intent=new Intent(GooLinkAdd.this, ListActivity.class);
					    				setResult(1, intent);
					    				finish();
				    				}
									else 
									{
										deviceMgr.removeDeviceInfo(record1);
									}
								}
				    			
				    		}
				    	}.start();
					}
		    	}
 		    }
 		  }
 	  });
 	  addtypeRg = (RadioGroup)findViewById(R.id.addtype_rg);
 	  nomergr = (RadioButton)findViewById(R.id.norm_type);
 	  uidgr = (RadioButton)findViewById(R.id.uid_type);
 	  ddnsgr = (RadioButton)findViewById(R.id.ddns_type);
 	  // Changing the type only updates DEVICEMODE and the visible fields; anything already typed
 	  // stays.
 	  nomergr.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DEVICEMODE = NORMODE;
			((RelativeLayout)(findViewById(R.id.uid_layout))).setVisibility(View.GONE);
			((RelativeLayout)(findViewById(R.id.ip_layout))).setVisibility(View.VISIBLE);
			((RelativeLayout)(findViewById(R.id.port_layout))).setVisibility(View.VISIBLE);
		}
	});
 	 uidgr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DEVICEMODE = UIDMODE;
				((RelativeLayout)(findViewById(R.id.ip_layout))).setVisibility(View.GONE);
				((RelativeLayout)(findViewById(R.id.port_layout))).setVisibility(View.GONE);
				((RelativeLayout)(findViewById(R.id.uid_layout))).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.uid_text)).setText("UID");
				((EditText)findViewById(R.id.set_uid)).setHint("UID");
			}
		});
 	 // DDNS reuses the UID field, relabelled ID.
 	 ddnsgr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DEVICEMODE = DDNSMODE;
				((RelativeLayout)(findViewById(R.id.ip_layout))).setVisibility(View.GONE);
				((RelativeLayout)(findViewById(R.id.port_layout))).setVisibility(View.GONE);
				((RelativeLayout)(findViewById(R.id.uid_layout))).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.uid_text)).setText("ID");
				((EditText)findViewById(R.id.set_uid)).setHint("ID");
			}
		});
 	  ((ImageView)findViewById(R.id.demi_image)).setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
			   // Request code 1 is handled in onActivityResult, where a returned UID fills the
			   // field.
			   Intent openCameraIntent = new Intent(GooLinkAdd.this,CaptureActivity.class);
		       startActivityForResult(openCameraIntent, 1);
		   }
	  });
 	 ((ImageView)findViewById(R.id.wlan_image)).setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
			   	WifiManager manager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			   	// The multicast lock is created once and kept in GlobalUtil.lock; this activity is
			   	// passed to the search as its callback.
			   	if (GlobalUtil.lock == null) {
			   		GlobalUtil.lock = manager.createMulticastLock("test wifi");
				}
			   	addDialog = new AddDeviceDialog(GooLinkAdd.this);
			   	addDialog.WlanSearchDevices(GooLinkAdd.this);
		   }
	  });
 	  // Loads current1's stored values and reads gengxin, which the addMode checks below depend
 	  // on.
 	  UpdateRecord(current1);
 	  // addMode defaults to NORMODE. With gengxin false, NORMODE shows the type choice starting in
 	  // UID mode, and DDNSMODE switches to the temporary-watch form.
 	  int addMode = getIntent().getExtras().getInt("addMode",NORMODE);
 	  if (addMode == NORMODE && !gengxin) {
 		  addtypeRg.setVisibility(View.VISIBLE);
 		  DEVICEMODE = UIDMODE;
 		  if (!GlobalUtil.NEEDP2P) {
 			  nomergr.setVisibility(View.GONE);
 			uidgr.setVisibility(View.GONE);
		} else {
			uidgr.setChecked(true);
			((TextView)findViewById(R.id.textView1)).setVisibility(View.GONE);
		}
	} else if (addMode == DDNSMODE && !gengxin) {
		DEVICEMODE = UIDMODE;
		addtypeRg.setVisibility(View.GONE);
		nomergr.setVisibility(View.GONE);
		uidgr.setVisibility(View.GONE);
		((TextView)findViewById(R.id.textView1)).setVisibility(View.VISIBLE);
		check.setText(R.string.watch);
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		// Clears every record from the manager and prefills the form from the temporary device the
		// save button last stored.
		deviceMgr.removeAll();
		EyeSetting tSetting = new EyeSetting(GooLinkAdd.this);
		EyeDeviceInfo tDevice = tSetting.getDeviceInfoTmpWatch();
		if (tDevice != null) {
			record.setText(tDevice.getDeviceName());
			uid.setText(tDevice.getUID());
			username.setText(tDevice.getUser());
			passworld.setText(tDevice.getPassword());
		}
	}
 	  if (DEVICEMODE == UIDMODE) {
 		  ((RelativeLayout)(findViewById(R.id.ip_layout))).setVisibility(View.GONE);
 		  ((RelativeLayout)(findViewById(R.id.port_layout))).setVisibility(View.GONE);
 		  if (addMode == 1) {//扫描
 			  Intent openCameraIntent = new Intent(GooLinkAdd.this,CaptureActivity.class);
 			  startActivityForResult(openCameraIntent, 1);
		}
 	  }
 	  else if(DEVICEMODE == NORMODE) {
 		  ((RelativeLayout)(findViewById(R.id.uid_layout))).setVisibility(View.GONE);
 		  findViewById(R.id.alarmgoup).setVisibility(View.GONE);
 	  }
	  if (!AppConfig.isNeedWechat) {
		  findViewById(R.id.share_button).setVisibility(View.GONE);
	  }
    
	  if (!GlobalUtil.OVSIAlarmConfig) {
			((RelativeLayout)(findViewById(R.id.alarmgoup))).setVisibility(View.GONE);
	  }
      }
    private void SetRecordList(int index)
    {
    }
    private void RestoreValue()
    {
    	 UpdateSharePreference();
    }
    /**
     * Copies the form into preferences; an empty or unparsable port is saved as 100, and uid is
     * always written empty.
     */
    private void UpdateSharePreference()
    {  
  		SharedPreferences.Editor editor=settings.edit();
  	    editor.putString("userName",username.getText().toString());		
  	    editor.putString("passWord",passworld.getText().toString());    //密码
  	    editor.putString("deviceIP",server.getText().toString());		//ＩＰ地址
  	    String server_port = port.getText().toString();
  	    int myport = 100;
  	    if (server_port.length() == 0) {
  	    	myport = 100;
			
		}else
		{
			try {
			    myport = Integer.parseInt(port.getText().toString());
			} catch (Exception e) {

			}
		     
		}
  	    editor.putInt("devicePort",myport);//端口
  	    editor.putInt("chanTotal", selectCount);
  	    editor.putString("uid","");
  	    editor.commit();
    }
    /**
     * Copies the stored record into settings through EyeDeviceManager.setToSettings and then
     * prefills the form; the default channel read here is passed on to SetDefaultValue.
     */
    private void UpdateRecord(String current)
    {
    	//更新数据
    	final EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
  	    assert deviceMgr.isLoaded();
    	EyeDeviceInfo eyedevice = deviceMgr.getDeviceInfo(current);
    	EyeDeviceManager.setToSettings(settings,current);
    	int defchan = 0;
    	if(eyedevice != null){
    		defchan = eyedevice.getChanDefault();
    	}
    	SetDefaultValue(defchan);
    }
    /**
     * Closes any alarm progress dialog and unregisters the listener added in onCreate.
     */
    protected void onDestroy() 
    {
		super.onDestroy();
		if(zoomProgressDialog1 != null){
			zoomProgressDialog1.cancel();
		}
		zoomProgressDialog1 = null;
		GlobalUtilListener.removeListener(this);
    }
    /**
     * Item 0 requires a host and port and checks only the port's upper bound before Saveing; item
     * 1 leaves through Back.
     */
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch (item.getItemId()) 
        {
            case 0:
            	if(server.getText().toString().length() == 0){
    				Toast.makeText(GooLinkAdd.this, R.string.servernull, Toast.LENGTH_SHORT).show();
    				return false;
    			}
            	if(port.getText().toString().length() == 0){
            		Toast.makeText(GooLinkAdd.this, R.string.portnull, Toast.LENGTH_SHORT).show();
            		return false;
            	}
            	if(port.getText().toString().length() > 0 && Integer.parseInt(port.getText().toString()) > 65535){
            		Toast.makeText(GooLinkAdd.this, R.string.portError, Toast.LENGTH_SHORT).show();
            		return false;
            	}
            	Saveing();
                break;
            case 1:
            	Back();                            
                break;
        }
        return super.onOptionsItemSelected(item);
     }
     /**
      * Back from fromLoad, frompad or comefrom 3 returns result 1 to the opener; from anywhere
      * else it finishes without a result. Other keys get the default handling.
      */
     public boolean onKeyDown(int keyCode, KeyEvent event) 
        {
            if ((comefrom == GlobalUtil.fromLoad ||comefrom == GlobalUtil.frompad) && keyCode == KeyEvent.KEYCODE_BACK) 
            {
            	Intent intent = new Intent(GooLinkAdd.this, ListActivity.class);
				setResult(1, intent);
                finish();
                return true;
            }
            else if(comefrom == 3){
            	if (keyCode == KeyEvent.KEYCODE_BACK) {
					Intent intent = new Intent(GooLinkAdd.this, ListActivity.class);
	                setResult(1, intent);
	                finish();
	                return true;
				}
            }
            else if(keyCode == KeyEvent.KEYCODE_BACK){
            	if(comefrom == GlobalUtil.fromInfo){
        			finish();
        		}
        		else 
        		{
        			finish();
        		}
            	return true;
            }
            return super.onKeyDown(keyCode, event);
        }
    /**
     * Copies user, password, channel count and the deviceInfo field into device and returns it; a
     * null device comes back as null. UID mode stores the UID and clears host and port. Address
     * mode stores host and port and clears the UID, saving a port that does not parse as 0.
     */
    private EyeDeviceInfo setValuesToDeviceInfo(EyeDeviceInfo device)
    {
    	String hostString = null;
        int Port = 0;
        int nChan = 1;
        
        String userString = username.getText().toString();
        String passString = passworld.getText().toString();
        
        nChan = selectCount;
        // The count is stored as a byte: the largest choice, 32, fits, and the automatic choice is
        // stored as 0.
        byte byChan = (byte)nChan;
       
        byte nVeri = 0;
        if(device == null)
        {
        	device = null;
        }
        else
        {
        	device.setUser(userString);
        	device.setPassword(passString);
	        device.setChanTotal(byChan);
	        device.setVeri(nVeri);
	        device.setDeviceInfo(deviceInfo);
	        if (DEVICEMODE == UIDMODE) {
	        	device.setUID(uid.getText().toString());
				device.setHost("");
				device.setPort(0);
			}
			else 
			{
				hostString = server.getText().toString();
				Port = 0;
				try {
				    Port = Integer.parseInt(port.getText().toString());
				} catch (Exception e) {

				}
				device.setHost(hostString);
				device.setPort(Port);
				device.setUID("");
			}
        }
        return device;
    }
    /**
     * Splits on a literal separator and, unlike String.split, keeps trailing empty fields, which
     * the device-info readers rely on: splitting |57|| on | gives empty, 57, empty, empty. A null
     * source or separator returns null.
     */
    public static String[] split(String source, String div){
		if(source==null || div==null){
			return null;
		}
		ArrayList<String> aList=new ArrayList<String>();
		int divLength=div.length();
		while (true) {
			int index=source.indexOf(div);
			if(index==-1){
				aList.add(source);
				break;
			}
			aList.add(source.substring(0, index));
			source=source.substring(index+divLength);
		}
		return aList.toArray(new String[0]);
	}
    
    /**
     * Request 1 is the scanner, whose result 1 carries the UID. Request 11 hands the checked
     * friend ids to popMenu. Request 21 reads the picked contact and passes it to popMenu through
     * sendMessageHandler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	 if (requestCode == 1) {
    		 if(resultCode == 0)
    		 {
    			 Log.e("GooLinkAdd","onActivityResult resultCode 0");
    		 }
    		 else if(resultCode == 1){
    			 String UID = data.getStringExtra("UID");
    			 // Any non-null UID, including an empty one, is written into the field.
    			 if(UID != null && UID.length() >= 0)
    			 {
    				 uid.setText(UID);
    			 }
    		 }
		}
    	 else if(requestCode == 11){
    		 if (resultCode == 1 && popMenu != null) {
				popMenu.setFriendList(data.getStringArrayListExtra("checkArray"));
			}
    	 }
    	 else if(requestCode == 21){
    		 if (resultCode == Activity.RESULT_OK) {
 				MyContacts mycontacts = getContactInfo(data);
 				Log.e("", mycontacts.toString());
 	    		Message message = sendMessageHandler.obtainMessage(0, mycontacts);
 				sendMessageHandler.sendMessage(message);
 			}
    	 }
    }
    
    /**
     * Reads the contact at the returned URI: its id and display name, its phone numbers when
     * HAS_PHONE_NUMBER is 1, and all its emails. Each row overwrites the result, so with several
     * rows the last one wins; a URI with no rows gives an empty MyContacts.
     */
    private MyContacts getContactInfo(Intent data) {
    	MyContacts mycontacts = new MyContacts();
		Cursor cursor = managedQuery(data.getData(), null, null, null, null);
		while (cursor.moveToNext()) {
			// Get the field values
			String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

			String has_phone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
			if (has_phone.equalsIgnoreCase("1")) {
				has_phone = "true";
			}
			else {
				has_phone = "false";
			}

			List<String> phonesList = new ArrayList<String>();
			List<String> emailsList = new ArrayList<String>();
			
			if (Boolean.parseBoolean(has_phone)) {
				Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,"contact_id = " + contactId, null, null);
				while (phones.moveToNext()) {
					String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					phonesList.add(phoneNumber);
				}
				phones.close();
			}

			Cursor emails = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId, null, null);

			while (emails.moveToNext()) {
				String emailAddress = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				emailsList.add(emailAddress);
			}
			emails.close();
			mycontacts.set_id(Integer.parseInt(contactId));
			mycontacts.setName(name);
			mycontacts.setPhones(phonesList);
			mycontacts.setEmails(emailsList);
		}
		cursor.close();
		return mycontacts;
	}
    
    /**
     * Passes a contact to popMenu on the handler's thread; the message is dropped if no share menu
     * has been opened.
     */
    final Handler sendMessageHandler = new Handler(){
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				MyContacts mycontacts = (MyContacts) msg.obj;
				if (popMenu != null) {
					popMenu.sendMessage(mycontacts);
				}
				break;
			}
			
		}
    };
    
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void updataFriendList(Notice notice) 
	{
	}

	@Override
	public void updataShareList(Notice notice) 
	{
	}

	/**
	 * Closes the screen when GlobalUtilListener delivers kickedOut.
	 */
	@Override
	public void kickedOut() {
		finish();
	}

	/**
	 * Fills the UID field with the device picked in the WLAN search dialog.
	 */
	@Override
	public void onClickDevice(String deviceUID) {
		uid.setText(deviceUID);
	}

	/**
	 * Any DeviceConfig error ends a pending alarm request through the failure path, which uses the
	 * current mResult for its message.
	 */
	@Override
	public void onErrorBack(int err) {
		AlarmHandler.sendEmptyMessage(CONFIG_ALARM_FAILURE);
	}

	/**
	 * When confi is 1, the push service is updated with count as the mode, 0 off or 1 on, and
	 * alarmOpen follows it on success; any other confi goes straight to failure. alarmSetting
	 * blocks, so this callback must not run on the main thread.
	 */
	@Override
	public void onAlarmConfi(short confi, int count,int state) {
		Log.e("","onAlarmConfi result:" + confi);
		if (confi == 1) {
			if (alarmSetting(count)) {
				alarmOpen = count;
				AlarmHandler.sendEmptyMessage(CONFIG_ALARM_SUCCESS);
			}
			else {
				AlarmHandler.sendEmptyMessage(CONFIG_ALARM_FAILURE);
			}
		}
		else {
			AlarmHandler.sendEmptyMessage(CONFIG_ALARM_FAILURE);
		}

	}

	@Override
	public void onWifiConfi(short wifiStatus) {
	}

	@Override
	public void netChange() {
		
	}
	@Override
	public void onWifiSearch(WifiInfo[] wif) {
		
	}

	@Override
	public void onLogReturn(String logStr) {
	}

	@Override
	public void onLockConfi(short word) {
	}

}
