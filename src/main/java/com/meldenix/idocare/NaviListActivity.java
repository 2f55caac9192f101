package com.meldenix.idocare;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldenix.hdivs.R;
import com.gooclinet.adapter.GlobalUtilListener;
import com.gooclinet.adapter.MenuListener;
import com.gooclinet.adapter.MyDialog;
import com.gooclinet.adapter.MyProgressDialog;
import com.gooclinet.adapter.Notice;
import com.goolink.comm.MyHttp;
import com.video.h264.GlobalUtil;

import common.db.ALARMDBHelper;
import common.setting.EditorKey;

import java.util.Calendar;

/**
 * Side menu screen. It shows the account, the version and the unread notice counter, and handles
 * logout.
 */
public class NaviListActivity extends Activity implements View.OnClickListener,PushService.NoticeCallBack,GlobalUtilListener.GlobalUtilCallBack{
	 RelativeLayout monPointLayout,frientListLayout,noticeListLayout,helpLayout,
	 logoutLayout,fileLayout,wifiConfiLayout,searchvideoLayout;
	 Button closeButton;

	 /**
	  * Built with the activity, so notice updates run initNotice on the thread that owns the
	  * views.
	  */
	 private Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				int what=msg.what;
				
				if(what==0)
				{
					initNotice();
				}
			}
		};
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.navilist);
		        
		monPointLayout=(RelativeLayout)findViewById(R.id.layout1);
		frientListLayout=(RelativeLayout)findViewById(R.id.layout2);
		noticeListLayout=(RelativeLayout)findViewById(R.id.layout3);
		helpLayout=(RelativeLayout)findViewById(R.id.layout4);
		fileLayout=(RelativeLayout)findViewById(R.id.layout5);
		logoutLayout=(RelativeLayout)findViewById(R.id.layout6);
		wifiConfiLayout=(RelativeLayout)findViewById(R.id.layout7);
		searchvideoLayout=(RelativeLayout)findViewById(R.id.layout8);
		closeButton=(Button)findViewById(R.id.closebutton);
		

		monPointLayout.setOnClickListener(this);
		frientListLayout.setOnClickListener(this);
		noticeListLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		fileLayout.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		wifiConfiLayout.setOnClickListener(this);
		searchvideoLayout.setOnClickListener(this);
		
		TextView userAccount=(TextView) findViewById(R.id.title);
		userAccount.setText(EditorKey.USERACCOUNT(this));
		// If the package info lookup fails, the version text keeps its layout value.
		try
		{
			PackageManager pm = getPackageManager();
	        PackageInfo packageInfo;
			packageInfo = pm.getPackageInfo(getPackageName(),PackageManager.GET_CONFIGURATIONS);
			String versionname = packageInfo.versionName;
			int year=Calendar.getInstance().get(Calendar.YEAR);
	        TextView versionname_text=(TextView)findViewById(R.id.text_version);
	        // The current year is appended after the version, for example "v3.1 " followed by the
	        // year.
	        versionname_text.setText("v"+versionname+" "+year);
		}catch(Exception e)
		{
			
		}

		// Both listeners are removed in onDestroy.
		PushService.addListener(this);
		initNotice();
		GlobalUtilListener.addListener(this);
	}
	
	// Shows the unread notice counter, or hides it when nothing is unread
	private void initNotice()
	{
		ALARMDBHelper alarmDBHelper=new ALARMDBHelper(this);
		int notReadNum=alarmDBHelper.queryAllInfoNotRead();
		alarmDBHelper.cleanup();
		
		if(notReadNum==0)
		{
			RelativeLayout noticeLayout=(RelativeLayout)findViewById(R.id.notice_layout);
			noticeLayout.setVisibility(View.GONE);
		}
		else
		{
			RelativeLayout noticeLayout=(RelativeLayout)findViewById(R.id.notice_layout);
			noticeLayout.setVisibility(View.VISIBLE);
			TextView noticeTextView=(TextView) findViewById(R.id.notice_number);
			// The count is turned into a String so that setText does not read the int as a
			// resource id.
			noticeTextView.setText(""+notReadNum);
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
		PushService.removeListener(this);
		GlobalUtilListener.removeListener(this);
	}
	
	public void onClick(View v) 
	{
		if(v==monPointLayout)
		{	
			Intent intent = new Intent(NaviListActivity.this,ListActivity.class);
			// The "comefrom" value tells ListActivity which entry opened it; 5 is used for the
			// video search entry.
			intent.putExtra("comefrom", 3);
			MenuListener.deviceClick();
			startActivityForResult(intent, 1);
		}
		else if(v==frientListLayout)
		{
			Intent intent = new Intent(NaviListActivity.this,FriendListActivity.class);
			startActivity(intent);
		}
		else if(v==noticeListLayout)
		{
			Intent intent = new Intent(NaviListActivity.this,NoticeListActivity.class);
			startActivity(intent);
		}
		else if(v==helpLayout)
		{
			MenuListener.helpClick();
			Intent intent = new Intent(NaviListActivity.this,HelpActivity.class);
			startActivity(intent);
		}
		else if(v==fileLayout)
		{
			Intent intent = new Intent(NaviListActivity.this,FileManagerActivity.class);
			startActivity(intent);
		}
		else if(v==wifiConfiLayout)
		{
			// When AP configuration is enabled, the user first picks the configuration type.
			if(GlobalUtil.UseApConfig)
				showConfigType();
			else
			{
				Intent intent = new Intent(NaviListActivity.this,ConfiWifiActivity.class);
				startActivity(intent);
			}
		}
		else if(v==logoutLayout)
		{
			new AlertDialog.Builder(this)
				.setTitle(R.string.logout_tip)
				.setPositiveButton(R.string.IDS_Btn_OK, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							logout();
						}
					})
				.setNegativeButton(R.string.IDS_Btn_Quit, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							
						}
					}).show();			
		}
		else if(v==searchvideoLayout)
		{
			Intent intent = new Intent(NaviListActivity.this,ListActivity.class);
			intent.putExtra("comefrom", 5);
			startActivity(intent);
		}
		else if(v==closeButton)
		{
			finish();
		}
	}
	
	private void showConfigType()
	{
		Dialog dialog =new AlertDialog.Builder(this)
				.setTitle(R.string.config_type_tip)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						
					}
				})
				.setItems(R.array.config_type, new DialogInterface.OnClickListener()
				{	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// These indexes must follow the item order of R.array.config_type. Any
						// other index does nothing.
						switch(which)
						{
						case 0:
							Intent intent = new Intent(NaviListActivity.this,ConfiWifiActivity.class);
							startActivity(intent);
							break;
						case 1:
							intent = new Intent(NaviListActivity.this,DeviceConfigActivity.class);
							startActivity(intent);
							break;
						}						
					}
				}).create();
		
		dialog.show();	
	}
	
	/**
	 * Asks the server to end the session for the encrypted user id. Local login state is cleared
	 * only after the server confirms.
	 */
	private void logout()
	{
		String userID=MyHttp.encryption(EditorKey.USERID(this));
		
		String postInfo;		
		postInfo=String.format("{\"ud\":\"%s\"}",userID);
		
		MyHttp.MyHttpCallBack callback =new MyHttp.MyHttpCallBack()
		{
			@Override
			public void onGetHttpResult(String result) 
			{
				String [] resolve=MyHttp.parseJSONDecryption(result,new String[]{"re"});
				
				MyProgressDialog.dismiss();
				if(resolve[0]!=null&&resolve[0].equals("1"))
				{
					Toast.makeText(NaviListActivity.this.getApplicationContext(), R.string.logout_succ, Toast.LENGTH_SHORT).show();
					SharedPreferences settings=NaviListActivity.this.getSharedPreferences("sharefile",MODE_PRIVATE);
					// Clears the saved login id and the in-memory user id, so the next start does
					// not reuse the session.
					settings.edit().putString(EditorKey.LOGINID, "").commit();
					EditorKey.USERID="";
					Intent activityIntent = new Intent(NaviListActivity.this,LoginActivity.class);
					// Opens login with CLEAR_TOP and notifies every registered GlobalUtilCallBack,
					// so open screens close themselves.
					activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					NaviListActivity.this.startActivity(activityIntent);
					GlobalUtilListener.kickedOut();
					NaviListActivity.this.finish();
				}
				else
				{
					String errTip=NaviListActivity.this.getResources().getString(R.string.logout_fail);
					
					// A null "re" or an unlisted code keeps logout_fail.
					if(resolve[0]!=null)
					{
						if(resolve[0].equals("-1"))
							errTip=NaviListActivity.this.getResources().getString(R.string.com_err);
						else if(resolve[0].equals("2"))
							errTip=NaviListActivity.this.getResources().getString(R.string.logout_fail);
						else if(resolve[0].equals("3"))
							errTip=NaviListActivity.this.getResources().getString(R.string.id_noexist);
					}
					
					MyDialog.initMyDialogBy1Buttoon(NaviListActivity.this, "", errTip,false,NaviListActivity.this.getResources().getString(R.string.IDS_Sure));
				}
			}
		};
		
		String Suffix="/quit.php";		
		MyHttp myHttp = new MyHttp(callback, Suffix, postInfo);
		
		// Shown before the request; the callback dismisses it first, whatever the result.
		MyProgressDialog.initMyProgressDialog(this, getResources().getString(R.string.wait), getResources().getString(R.string.comm_ing), false, false, null, true);
		myHttp.startPost();
	}


	@Override
	public void onGetNewNotice() 
	{
		// Goes through the handler instead of calling initNotice directly, so the counter update
		// runs on the UI thread.
		handler.sendEmptyMessage(0);
	}

	@Override
	public void updataFriendList(Notice value) {
		
	}

	@Override
	public void updataShareList(Notice value) {
		
	}

	@Override
	public void kickedOut() {
		NaviListActivity.this.finish();
	}

	@Override
	public void netChange() {
		
	}
}
