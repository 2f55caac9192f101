/*
 * Signs a user in to the camera service and shows the result. Saved preferences fill in the
 * account fields, and a stored password can trigger an automatic sign-in. `login` checks the
 * inputs, passes each field through `MyHttp.encryption` and posts them to /sign.php. On first
 * install it posts /cancel.php before that. `onGetHttpResult` either shows an error or hands the
 * reply to `loadAccountInfo`. That method rebuilds the device, share and friend stores on a worker
 * thread, saves the credentials and signals `textHandler`. `GlobalUtil.isLoging` stays true from
 * the post until a success, a failure or `onDestroy`.
 */
package com.meldenix.idocare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.AppConfig;
import com.meldenix.hdivs.R;
import com.gooclinet.adapter.Friend;
import com.gooclinet.adapter.FriendManager;
import com.gooclinet.adapter.GlobalUtilListener;
import com.gooclinet.adapter.MyDialog;
import com.gooclinet.adapter.MyProgressDialog;
import com.gooclinet.adapter.Notice;
import com.goolink.comm.MyHttp;
import com.obvaLia.SoftInfo;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.setting.EditorKey;
import common.util.Log;
import common.util.Utils;

public class LoginActivity extends Activity implements View.OnClickListener,MyHttp.MyHttpCallBack ,GlobalUtilListener.GlobalUtilCallBack
{
	private final static String TAG = LoginActivity.class.getSimpleName();
	private EditText accountEdit, passWordEdit;
	private Button loginButton, moreButton, regButton;
	private Button tmpWatchButton;
	private RelativeLayout remberLayout;  
	
	/**
	 * Name of the preferences file that holds the saved account, password, user ID, remember flag,
	 * device ID and first-install flag.
	 */
	private String shareFile = "sharefile";
	private SharedPreferences settings;
	/**
	 * Whether the password is kept after a successful sign-in. It is loaded in `onCreate`, toggled
	 * by the remember layout and written back only in `loadAccountInfo`.
	 */
	private boolean isRember;
	private String phoneId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		settings = getSharedPreferences(shareFile, Context.MODE_PRIVATE);
		
		// The account and user ID are copied into the static `EditorKey` fields before any
		// sign-in, so other screens see the last stored values.
		isRember = settings.getBoolean(EditorKey.LOGINREMBER, false);
		String account = settings.getString(EditorKey.LOGINACCOUNT, "");
		String password = settings.getString(EditorKey.LOGINPASSWORD, "");
		String userID = settings.getString(EditorKey.LOGINID, "");
		EditorKey.USERACCOUNT = account;
		EditorKey.USERID = userID;

		GlobalUtilListener.addListener(this);
		setContentView(R.layout.login);	
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		remberLayout = (RelativeLayout)findViewById(R.id.rember_layout);
		accountEdit = (EditText)findViewById(R.id.editText1);
		passWordEdit = (EditText)findViewById(R.id.editText2);
		accountEdit.setSingleLine();
		passWordEdit.setSingleLine();
		passWordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
		loginButton = (Button)findViewById(R.id.button1);
		regButton = (Button)findViewById(R.id.button3);
		moreButton = (Button)findViewById(R.id.button2);
		
		remberLayout.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		regButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		// The watcher is attached before `accountEdit.setText(account)`, so that call already
		// fires it and may fill in the remembered password.
		accountEdit.addTextChangedListener(textWatcher);
		
		accountEdit.setText(account);
		
		tmpWatchButton = (Button)findViewById(R.id.button_tmp_watch);
		tmpWatchButton.setOnClickListener(this);
		
		// The two layouts act as a checked and unchecked indicator: `right_layout` is shown when
		// the password is remembered, `left_layout` when it is not.
		if(isRember)
		{
			passWordEdit.setText(password);
			((RelativeLayout)findViewById(R.id.right_layout)).setVisibility(View.VISIBLE);
			((RelativeLayout)findViewById(R.id.left_layout)).setVisibility(View.GONE);
		}
		else
		{
			((RelativeLayout)findViewById(R.id.left_layout)).setVisibility(View.VISIBLE);
			((RelativeLayout)findViewById(R.id.right_layout)).setVisibility(View.GONE);
		}
		
		// A "kickedout" tag only shows a notice and skips every automatic sign-in. A "wechat"
		// origin opens `WechatPlayActivity` with request code 1, which `onActivityResult` handles.
		String tag = getIntent().getStringExtra("tag");
		if(tag != null&&tag.equals("kickedout"))
		{
			String errTip = getResources().getString(R.string.kicked_out);
			MyDialog.initMyDialogBy1Buttoon(this, "", errTip, false,getResources().getString(R.string.IDS_Sure));
		}
		else
		{
			String from = getIntent().getStringExtra("from");
			if(from != null&& from.equals("wechat"))
			{
				Intent intent = new Intent(LoginActivity.this,WechatPlayActivity.class);
				startActivityForResult(intent, 1);
			}
			else if(passWordEdit.getText().toString().length() > 0&&accountEdit.getText().toString().length() > 0
					&& !userID.equals("")  )
			{	
					login("3");
			}
		}

	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		GlobalUtil.isLoging = false;

		GlobalUtilListener.removeListener(this);
	}
	
	/**
	 * When the password is remembered, typing keeps the password field in step with the account.
	 * Typing the stored account back in restores the saved password, and any other text clears it.
	 */
	private TextWatcher textWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start,int before,int count) 
		{
			boolean isRember = settings.getBoolean(EditorKey.LOGINREMBER, false);
			
			if(isRember)
			{
				String account = settings.getString(EditorKey.LOGINACCOUNT, "");
				String password = settings.getString(EditorKey.LOGINPASSWORD, "");
				
				if(s.toString().equals(account))
				{
					passWordEdit.setText(password);
				}
				else
				{
					passWordEdit.setText("");
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) 
		{
		}
		
		@Override
		public void afterTextChanged(Editable s)
		{

		}
	};
	
	/**
	 * Built on the main thread, so the worker in `loadAccountInfo` uses it to return to the UI.
	 * `what` 0 means the account data was stored, and 1 means loading failed.
	 */
	private Handler textHandler = new  Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			int what = msg.what;
	
			if(what == 0) 
			{
				Log.e("", "login use ID:"+EditorKey.USERID);
				
				// The field is cleared only in the non-remembered case. The saved password itself
				// was already written by `loadAccountInfo`.
				if(!isRember)
				{
					passWordEdit.setText("");
				}
				
				new SoftInfo(LoginActivity.this);
				PushService.getInstance().actionStart(LoginActivity.this);
				MyProgressDialog.dismiss();
				Intent intent = new Intent(LoginActivity.this, MainActivity2.class);
				startActivity(intent);
				GlobalUtil.isLoging = false;
				LoginActivity.this.finish(); 
		
			} 
			else if(what == 1) 
			{
				MyProgressDialog.dismiss();
				String errTip = getResources().getString(R.string.login_fail);
				MyDialog.initMyDialogBy1Buttoon(LoginActivity.this, "", errTip, false,getResources().getString(R.string.IDS_Sure));
				GlobalUtil.isLoging = false;
	
			}         
	    }
	};
		
	@Override
	public void netChange() 
	{
	}

	@Override
	public void updataFriendList(Notice msg) 
	{
	}

	@Override
	public void updataShareList(Notice msg) 
	{
	}

	@Override
	public void kickedOut() 
	{
	}
	
	@Override
	public void onClick(View v) 
	{
		if(v == loginButton)
		{
			// A net type of -1 is taken as no connection. A dialog is shown and no request is
			// made.
			if(Utils.getCurrentNetType() == -1)
        	{
        		textHandler.sendEmptyMessage(R.string.IDS_InternetOff);
				MyDialog.initMyDialogBy1Buttoon(this, "", getResources().getString(R.string.IDS_InternetOff), false,getResources().getString(R.string.IDS_Sure));
        	}
			else
			{
				// A button press sends flag "1". Automatic, retried and returning sign-ins in this
				// class send "3".
				login("1");
			}
		}
		else if(v == tmpWatchButton)
		{
			// Guest viewing opens `GooLinkAdd` in add mode 3 without signing in. `login` later
			// resets `isTmpWatch` to false.
			AppConfig.isTmpWatch = true;
			Intent intent = new Intent(this,GooLinkAdd.class);
			intent.putExtra("addMode", 3);
			intent.putExtra("gengxin", false);
			startActivity(intent);
		}
		else if(v == regButton)
		{
			Intent intent = new Intent(this, RegisActivity.class);
			startActivity(intent);
		}
		else if(v == moreButton)
		{
			Intent intent = new Intent(this, GetPasswordActivity.class);
			intent.putExtra("account", accountEdit.getText().toString());
			startActivity(intent);
		}
		else if(v == remberLayout)
		{
			// Only the in-memory flag and the indicator change here. The preference is written
			// after the next successful sign-in.
			isRember = !isRember;
			
			if(isRember)
			{
				((RelativeLayout)findViewById(R.id.right_layout)).setVisibility(View.VISIBLE);
				((RelativeLayout)findViewById(R.id.left_layout)).setVisibility(View.GONE);
			}
			else
			{
				((RelativeLayout)findViewById(R.id.left_layout)).setVisibility(View.VISIBLE);
				((RelativeLayout)findViewById(R.id.right_layout)).setVisibility(View.GONE);
			}
		}
	}
	

	/**
	 * Validation failures show a toast and return before `isLoging` is set or any request is made.
	 * For example, an empty account gives -1 from `mailBoxVerification` and adds the
	 * `mailbox_null` text to the message.
	 */
	private void login(String flag)
	{
		AppConfig.isTmpWatch = false;
		phoneId = settings.getString(EditorKey.PREF_DEVICE_ID, "");
		
		String account = accountEdit.getText().toString();
		String password = passWordEdit.getText().toString();
		
		int veriResult = MyHttp.mailBoxVerification(account);
		if(veriResult != 0)
		{
			String errTip = getResources().getString(R.string.input_err);
			errTip += getResources().getString(R.string.account);
			
			if(veriResult == -1)
			{
				errTip += getResources().getString(R.string.mailbox_null);
			}
			else if(veriResult == -2)
			{
				errTip += getResources().getString(R.string.mailbox_err);
			}
			Toast.makeText(LoginActivity.this, errTip, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The password is checked against the range {5, 20}. A result of -2 adds the `len_5_20`
		// text and -1 adds `char_err`; any other non-zero result shows only the prefix.
		veriResult = MyHttp.spaceVerification(password,new int[]{5, 20});
		if(veriResult != 0)
		{
			String errTip = getResources().getString(R.string.input_err);
			errTip += getResources().getString(R.string.ddns_passworld);
			
			if(veriResult == -1)
			{
				errTip += getResources().getString(R.string.char_err);
			}
			else if(veriResult == -2)
			{
				errTip += getResources().getString(R.string.len_5_20);
			}
			Toast.makeText(LoginActivity.this, errTip, Toast.LENGTH_SHORT).show();
			return;
		}
		String pLanguage = getResources().getString(R.string.push_language);
		String pType = "3";
		account = MyHttp.encryption(account);
		password = MyHttp.encryption(password);
		pLanguage = MyHttp.encryption(pLanguage);
		pType = MyHttp.encryption(pType);
		// The token joins `GlobalUtil.push_IDPrefix`, "/" and the stored device ID, which is empty
		// if none was saved.
		String token = MyHttp.encryption(GlobalUtil.push_IDPrefix+"/"+phoneId);
		String encryptedFlag = MyHttp.encryption(flag);
		String tempid= "";
		// `shareid` is the first "|" piece of `GlobalUtil.SHAREINFO` when that is set, and an
		// empty string otherwise.
		if(GlobalUtil.SHAREINFO != null) 
		{
			tempid = MyHttp.encryption(MyHttp.split(GlobalUtil.SHAREINFO, "|")[0]);
		}
		// Defaults to true, so an install with no saved flag takes the cancel-then-sign path.
		boolean firstInstall = settings.getBoolean(EditorKey.FIRSTINSTALL, true);
		
		String postinfo = String.format("{\"ui\":\"%s\",\"up\":\"%s\",\"token\":\"%s\",\"ptype\":\"%s\",\"plang\":\"%s\",\"flag\":\"%s\",\"shareid\":\"%s\"}",
				account, password, token,pType, pLanguage,encryptedFlag,tempid);

		GlobalUtil.isLoging = true;
		
		if(firstInstall)
		{
			// on first install the push token is cancelled first, then the sign-in is posted
			String canelpostinfo = String.format("{\"token\":\"%s\"}", token);
			// This callback runs when the cancel reply arrives, whatever its content. It then
			// posts the sign-in with this activity as the callback and clears the first-install
			// flag, so the cancel step runs at most once per successful reply.
			MyHttp.MyHttpCallBack logoutCallBack = new MyHttp.MyHttpCallBack()
			{			
				@Override
				public void onGetHttpResult(String result) 
				{
					MyHttp myHttp = new MyHttp(LoginActivity.this, "/sign.php", postinfo);
					myHttp.startPost();
					settings.edit().putBoolean(EditorKey.FIRSTINSTALL, false).commit();	
				}
			};
			MyHttp myHttp = new MyHttp(logoutCallBack, "/cancel.php", canelpostinfo);
			// A single progress dialog covers both posts. It is dismissed in `onGetHttpResult` or
			// in `textHandler`.
			MyProgressDialog.initMyProgressDialog(this, getResources().getString(R.string.wait),getResources().getString(R.string.loging), false, false,null,true);
			myHttp.startPost();
		}
		else
		{
			MyHttp myHttp = new MyHttp(this, "/sign.php", postinfo);
			MyProgressDialog.initMyProgressDialog(this, getResources().getString(R.string.wait),getResources().getString(R.string.loging), false, false,null,true);
			myHttp.startPost();
		}
	}
	
	@Override
	public void onGetHttpResult(String result) 
	{
		// The reply fields are read by position: 0 `re`, 1 `ud`, 2 `dlist`, 3 `plist`, 4 `slist`
		// and 5 `flist`. Index 3 is not used in this class.
		String[] resolve = MyHttp.parseJSONDecryption(result,
				new String[] { "re","ud","dlist","plist","slist","flist"});
		try
		{
			// Success needs `re` equal to "1" and a non-empty user ID. Any exception here, such as
			// a missing field, ends up in the generic failure dialog below.
			if (resolve[0].equals("1")&& resolve[1].length() > 0) 
			{
				loadAccountInfo(resolve);
			}
			else
			{
				MyProgressDialog.dismiss();
				String errTip = getResources().getString(R.string.login_fail);
				
				if(resolve[0].equals("-1"))
				{
					errTip = getResources().getString(R.string.com_err);
				}
				else if (resolve[0].equals("2"))
				{
					errTip = getResources().getString(R.string.login_fail)+":"+ getResources().getString(R.string.id_password_err);
				}
				else if(resolve[0].equals("3"))
				{
					errTip = getResources().getString(R.string.par_err);
				}
				else if(resolve[0].equals("4"))
				{
					this.login("3");
					return;
				}
				MyDialog.initMyDialogBy1Buttoon(this, "", errTip, false,getResources().getString(R.string.IDS_Sure));
				GlobalUtil.isLoging = false;

			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			MyProgressDialog.dismiss();
			String errTip = getResources().getString(R.string.login_fail);
			MyDialog.initMyDialogBy1Buttoon(this, "", errTip, false,getResources().getString(R.string.IDS_Sure));
			GlobalUtil.isLoging = false;
		}
	}
	
	
	/**
	 * The parsing runs off the main thread, and the outcome reaches the UI only through
	 * `textHandler`. Any exception in it sends message 1.
	 */
	private void loadAccountInfo(final String[] resolve) 
	{
		Log.d(TAG, "loadAccountInfo");
		Thread tloadAccountInfo  = new Thread()
		{
			@Override
			public void run() 
			{
				try
				{
					String dlistJson = resolve[2];
					String slistJson = resolve[4];
					String flistJson = resolve[5];
					
					String[] deviceArr = MyHttp.split(dlistJson, ";");
					
					EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
					// The stored entries are loaded and then removed, in that order, before the
					// server's devices are created and saved again one by one.
					deviceMgr.loadStoreAll();
					deviceMgr.removeAll();
					
					if(deviceArr != null)
					{
						// The loop stops before the last element of the split result, so it reads
						// every piece but the final one.
						for(int i = 0;i < deviceArr.length-1;i++)
						{
							// Each device record is "|"-separated: id, then UID or host:port, then
							// name, user, password, channel count and share ID list.
							String[] infoArray = MyHttp.split(deviceArr[i], "|");
									
							String deviceId = infoArray[0];
							String deviceName = infoArray[2];
							String deviceUser = infoArray[3];
							String devicePassword = infoArray[4];
							String deviceChan = infoArray[5];
							String shareIDList = infoArray[6];
							
							EyeDeviceInfo device = deviceMgr.getDeviceInfo(deviceName);
							if(device == null)
							{
								device = deviceMgr.createDeviceInfo(deviceName);
							}
							String[] splitID = MyHttp.split(infoArray[1],":");
							// A host:port value is used only when P2P is needed. For example,
							// "h:80" sets host "h" and port 80; otherwise the whole second field
							// is stored as the UID.
							if(GlobalUtil.NEEDP2P && infoArray[1].contains(":"))
							{
								device.setHost(splitID[0]);
								device.setPort(Integer.parseInt(splitID[1]));
							}
							else
							{
								device.setUID(infoArray[1]);
							}

							device.setUser(deviceUser);
							device.setPassword(devicePassword);
							
							String deviceInfo ="|"+deviceId+"|"+"|"+shareIDList+"";
							
							// A channel count that is not a number leaves the default of 1. The
							// byte cast wraps large values, so 300 becomes 44.
							int chanTotal = 1;
							try
							{
								chanTotal = Integer.parseInt(deviceChan);
							}
							catch(Exception e)
							{}
							device.setChanTotal((byte)chanTotal);
							device.setDeviceInfo(deviceInfo);
							deviceMgr.saveStore(deviceName);
						}
						
					}
									
					// Shared devices are stored after the account's own devices, with names that
					// carry the `<Sn>` prefix.
					storeShareList(deviceMgr, slistJson);
					
					String[] friendArr = MyHttp.split(flistJson, ";");
					FriendManager friendManager = FriendManager.getInstance();
					friendManager.clean();
					if(friendArr != null)
					{
						for(int i = 0;i < friendArr.length-1;i++)
						{											
							String[] infoArray = MyHttp.split(friendArr[i], "|");
									
							String friendID = infoArray[0];
							String friendAccount = infoArray[1];
							String friendName = infoArray[2];
							Friend friend = new Friend(friendID,friendAccount,friendName);
							friendManager.addFriend(friend);
						}
						
					}
					
					// The credentials are saved only after every list has been parsed, so a failed
					// load leaves the previously saved values unchanged.
					settings.edit().putBoolean(EditorKey.LOGINREMBER, isRember).commit();	
					settings.edit().putString(EditorKey.LOGINACCOUNT, accountEdit.getText().toString()).commit();	
					settings.edit().putString(EditorKey.LOGINPASSWORD, passWordEdit.getText().toString()).commit();	
					settings.edit().putString(EditorKey.LOGINID, resolve[1]).commit();	
					EditorKey.USERID = resolve[1];
					EditorKey.USERACCOUNT =  accountEdit.getText().toString();
					
					textHandler.sendEmptyMessage(0);
				}
				catch(Exception e)
				{
					textHandler.sendEmptyMessage(1);
				}
			}
		};
		tloadAccountInfo.start();
	}
	
	/** Stores the account's shared cameras (its slist) as "<Sn>name". */
	public static void storeShareList(EyeDeviceManager deviceMgr, String slistJson)
	{
		String[] deviceArr = MyHttp.split(slistJson, ";");
		if(deviceArr != null)
		{
			for(int i = 0;i < deviceArr.length-1;i++)
			{
				String[] infoArray = MyHttp.split(deviceArr[i], "|");
						
				String deviceId = infoArray[0];
				String deviceName = infoArray[2];
				String deviceUser = infoArray[3];
				String devicePassword = infoArray[4];
				String deviceChan = infoArray[5];
				
				EyeDeviceInfo device = null;
				int index = 0;
				// shared devices are stored as "<Sn>name"; reuse the entry with the same UID or take the first free slot
				while(true)
				{
					index++;
					String testName = String.format("<S%d>",index);
					testName += deviceName;
					device = deviceMgr.getDeviceInfo(testName);
					if(device == null)
					{
						deviceName = testName;
						device = deviceMgr.createDeviceInfo(testName);
						break;
					}
					else
					{
						if(infoArray[1].equals(device.getUID()))
						{
							deviceName = testName;
							break;
						}
					}
				}
				// The UID, user and password overwrite any earlier values, whether the entry was
				// reused or newly created.
				device.setUID(infoArray[1]);
				device.setUser(deviceUser);
				device.setPassword(devicePassword);
				
				String deviceInfo ="|"+deviceId+"|"+"|"+"";
				
				int chanTotal = 1;
				try
				{
					chanTotal = Integer.parseInt(deviceChan);
				}
				catch(Exception e)
				{}
				device.setChanTotal((byte)chanTotal);
				device.setDeviceInfo(deviceInfo);
				deviceMgr.saveStore(deviceName);
			}
			
		}
	}
	
	@Override    
	public boolean onKeyDown(int keyCode, KeyEvent event)   
	{   
	    // The back key always asks for confirmation and never falls through. OK ends the whole
	    // process, and the other button only closes the dialog.
	    if(keyCode == KeyEvent.KEYCODE_BACK) 
	    {
			new AlertDialog.Builder(this).setTitle(R.string.IDS_Out)
			.setPositiveButton(R.string.IDS_Btn_OK,
					new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					Process.killProcess(Process.myPid()); 
				}
			}).setNegativeButton(R.string.IDS_Btn_Quit,
					new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
				}
			}).show();
			return true;   
		}
		return super.onKeyDown(keyCode, event);   
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Handles only the return from `WechatPlayActivity` with result code 1. With no saved
		// account or password, it offers registration; button 1 opens `RegisActivity`.
		if(requestCode == 1 && resultCode == 1)
		{
			String account = settings.getString(EditorKey.LOGINACCOUNT, "");
			String password = settings.getString(EditorKey.LOGINPASSWORD, "");
			if(account.equals("")||password.equals(""))
			{
				MyDialog.OnMyDialogCallBack dialogCallback = new MyDialog.OnMyDialogCallBack()
				{
					@Override
					public void OnButtonClick(int clickId) 
					{
						if(clickId == 1)
						{
							Intent intent = new Intent(LoginActivity.this, RegisActivity.class);
							startActivity(intent);
						}
					}
				};
				MyDialog.initMyDialogBy2Buttoon(this, "", getResources().getString(R.string.tip_reg), false,
						getResources().getString(R.string.IDS_Btn_OK), getResources().getString(R.string.IDS_Btn_Quit),dialogCallback);		
			}
			else
			{
				// login reads the fields, which hold no password unless it is remembered
				accountEdit.setText(account);
				passWordEdit.setText(password);
				this.login("3");

			}
		}
	}
	

}
