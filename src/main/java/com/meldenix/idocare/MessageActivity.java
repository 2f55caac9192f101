package com.meldenix.idocare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.meldenix.hdivs.R;
import com.gooclinet.adapter.GlobalUtilListener;
import com.gooclinet.adapter.MyDialog;
import com.gooclinet.adapter.MyProgressDialog;
import com.gooclinet.adapter.Notice;
import com.goolink.comm.MyHttp;

import common.db.ALARMDBHelper;

/**
 * Shows one pushed message, chosen by its "mtype=" tag, with buttons that act on it. Every exit
 * marks the message read through resetMessage.
 */
public class MessageActivity extends Activity implements GlobalUtilListener.GlobalUtilCallBack {
	private String MessageIndex;
	private int Mode=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.alarm_message);
		
		String MessageInfo=this.getIntent().getStringExtra("message");
		Log.e("", "MessageInfo:"+MessageInfo);
		MessageIndex=this.getIntent().getStringExtra("messageindex");
		
		// The first matching tag wins. A message that has "mtype=" with an unlisted type keeps
		// Mode -1 and is closed at once by the final else.
		if(MessageInfo.indexOf("mtype=fapush")!=-1)
		{
			Mode=0;
		}
		else if(MessageInfo.indexOf("mtype=friadd")!=-1||MessageInfo.indexOf("mtype=fridel")!=-1||MessageInfo.indexOf("mtype=frirefuse")!=-1)
		{
			Mode=1;
		}
		else if(MessageInfo.indexOf("mtype=share")!=-1)
		{
			Mode=2;
		}
		else if(MessageInfo.indexOf("mtype=sign")!=-1)
		{
			Mode=3;
		}
		else if(MessageInfo.indexOf("mtype=devdel")!=-1||MessageInfo.indexOf("mtype=devdel2")!=-1)
		{
			Mode=4;
		}
		else if(MessageInfo.indexOf("mtype=")==-1)
		{
			Mode=5;
		}
		
		TextView JBInfoText=(TextView) findViewById(R.id.JBInfo);
		if(Mode==5)
		{
			JBInfoText.setText(getAlarmMessge(MessageInfo));
		}
		else
		{
			// Tagged messages show only the text before the first "|".
			if(MessageInfo.indexOf("|")!=-1)
			{
				JBInfoText.setText(MyHttp.split(MessageInfo, "|")[0]);
			}
			else
			{
				JBInfoText.setText(MessageInfo);
			}
		}

		if(Mode==0)
		{
			Button seeJBButton=(Button) findViewById(R.id.seeJB);
			seeJBButton.setText(R.string.agree);
			seeJBButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) 
				{
					int pos1,pos2,pos3;
					String userID,account;
					
					// userID is the text between "ud=" and ";ui="; account is everything after the
					// first "ui=". For example, "...ud=12;ui=bob" gives "12" and "bob".
					pos1=MessageInfo.indexOf("ud=");
					pos2=MessageInfo.indexOf(";ui=");
					pos3=MessageInfo.indexOf("ui=");
					
					userID=MessageInfo.substring(pos1+3,pos2);
					account=MessageInfo.substring(pos3+3);
					
					// 1 accepts the request and 2 refuses it. The value picks both the endpoint
					// and the toast text in agreeFriend.
					agreeFriend(userID,account,1);
				}
			});
			
			Button caneJBButton=(Button) findViewById(R.id.caneJB);
			caneJBButton.setText(R.string.refusl);
			caneJBButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) 
				{
					int pos1,pos2,pos3;
					String userID,account;
					
					pos1=MessageInfo.indexOf("ud=");
					pos2=MessageInfo.indexOf(";ui=");
					pos3=MessageInfo.indexOf("ui=");
					
					userID=MessageInfo.substring(pos1+3,pos2);
					account=MessageInfo.substring(pos3+3);
					
					agreeFriend(userID,account,2);
				}
			});
		}
		else if(Mode==1||Mode==3||Mode==4)
		{
			findViewById(R.id.caneJB).setVisibility(View.GONE);
			Button seeJBButton=(Button) findViewById(R.id.seeJB);
			seeJBButton.setText(R.string.IDS_Sure);
			seeJBButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) 
				{
					resetMessage();
					MessageActivity.this.finish();
				}
			});	
		}
		else if(Mode==2)
		{
			Button seeJBButton=(Button) findViewById(R.id.seeJB);
			seeJBButton.setText(R.string.watch);
			seeJBButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) 
				{
					int pos1,pos2;
					String deviceName;
					
					// The device name is the text between "dname=" and ";duser=", so both markers
					// must be present and in that order.
					pos1=MessageInfo.indexOf("dname=");
					pos2=MessageInfo.indexOf(";duser=");
					
					deviceName=MessageInfo.substring(pos1+6,pos2);
										
					Intent intent = new Intent(MessageActivity.this,MainActivity2.class);
					intent.putExtra("comefrom","deviceshare");
					intent.putExtra("deviceName", deviceName);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					
					resetMessage();
					MessageActivity.this.finish();
				}
			});
			
			Button caneJBButton=(Button) findViewById(R.id.caneJB);
			caneJBButton.setText(R.string.cancel);
			caneJBButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) 
				{				
					resetMessage();
					MessageActivity.this.finish();
				}
			});
		}
		else if(Mode==5)
		{
			Button seeJBButton=(Button) findViewById(R.id.seeJB);
			seeJBButton.setText(R.string.watch);
			seeJBButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) 
				{					
					// Field 0 is sent as the record name and field 1 as the channel.
					String [] alarmInfo=alarmInfo(MessageInfo);
					
					Intent intent = new Intent(MessageActivity.this,MainActivity2.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("comefrom", "alarm");
					intent.putExtra("recordName",alarmInfo[0]);
					intent.putExtra("channel",alarmInfo[1]);
					startActivity(intent);	
					
					resetMessage();
					MessageActivity.this.finish();
				}
			});	
			
			Button caneJBButton=(Button) findViewById(R.id.caneJB);
			caneJBButton.setText(R.string.cancel);
			caneJBButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) 
				{				
					resetMessage();
					MessageActivity.this.finish();
				}
			});
		}
		else
		{
			// Unknown message types are marked read and dismissed without being shown.
			resetMessage();
			MessageActivity.this.finish();
		}
		
		// Removed again in onDestroy, so kickedOut can close this screen while it exists.
		GlobalUtilListener.addListener(this);
	}
	
	// Collects the bracketed fields ("[...]") of an alarm message
	private String [] alarmInfo(String MessageInfo)
	{
		// Each piece that holds a "[" contributes the text after it, so "[x]" yields x. The result
		// has exactly 4 slots: fewer fields leave nulls, and a fifth throws
		// ArrayIndexOutOfBoundsException.
		String [] parts=MyHttp.split(MessageInfo, "]");
		String alarmInfo[]=new String[4];
		int pos=0;
		for(int i=0;i<parts.length;i++)
		{
			int index=parts[i].indexOf("[");
			if(index>=0)
			{
				alarmInfo[pos]=parts[i].substring(index+1);
				pos++;
			}
		}
		return alarmInfo;
	}
	
	/**
	 * Fields are used as 0 device, 1 channel, 2 alarm type and 3 time. The channel is stored
	 * zero-based, so "0" is shown as 1, and a non-numeric channel throws NumberFormatException.
	 * Returns null for tagged messages.
	 */
	private String getAlarmMessge(String MessageInfo)
	{
		String alarmInfo=null;
		if(MessageInfo.indexOf("mtype=")==-1)
		{
			String [] info=this.alarmInfo(MessageInfo);
			String language = this.getResources().getString(R.string.push_language);
			if(language.equals("1"))
			{
				// This template and the one for language "3" take the time before the type; the
				// English one takes the type first.
				alarmInfo=String.format("设备%s通道%d在%s时间点发生%s报警",info[0],Integer.parseInt(info[1])+1,info[3],info[2]);				
			}
			else if(language.equals("2"))
			{
				alarmInfo=String.format("The device %s channel %d occur an alarm of %s in %s",info[0],Integer.parseInt(info[1])+1,info[2],info[3]);
			}
			else if(language.equals("3"))
			{
				alarmInfo=String.format("設備%s通道%d在%s時間點發生%s報警",info[0],Integer.parseInt(info[1])+1,info[3],info[2]);
			}
			else
			{
				// A push_language value other than 1, 2 or 3 shows an empty text.
				alarmInfo="";
			}
		}
		else
		{
			alarmInfo=null;
		}		
		return alarmInfo;
	}

	private void agreeFriend(String userID,String account,final int mode)
	{
		String postInfo;		
		// Both values are encrypted before they are placed in the JSON body.
		postInfo=String.format("{\"ud\":\"%s\",\"ui\":\"%s\"}",MyHttp.encryption(userID),MyHttp.encryption(account));

		MyHttp.MyHttpCallBack callback = new MyHttp.MyHttpCallBack()
		{
			public void onGetHttpResult(String result) 
			{
				String [] resolve=MyHttp.parseJSONDecryption(result,new String[]{"re"});

				// The progress dialog opened before startPost is closed before any result is
				// handled.
				MyProgressDialog.dismiss();
				if(resolve[0]!=null&&resolve[0].equals("1"))
				{
					String succMessage="";
					if(mode==1)
						succMessage=MessageActivity.this.getResources().getString(R.string.add_friend_succ);
					else if(mode==2)
						succMessage=MessageActivity.this.getResources().getString(R.string.refu_succ);
					
					Toast.makeText(MessageActivity.this,succMessage, Toast.LENGTH_SHORT).show();
					
					// Only accepting a request changes the friend list, so refusing skips the
					// refresh.
					if(mode==1)
						GlobalUtilListener.updataFriendList(MessageActivity.this, null);
					
					resetMessage();	
					MessageActivity.this.finish();
				}
				else
				{
					String errTip=MessageActivity.this.getResources().getString(R.string.com_err);
					
					// A null "re" or an unlisted code falls back to com_err.
					if(resolve[0]!=null)
					{
						if(resolve[0].equals("-1"))
							errTip=MessageActivity.this.getResources().getString(R.string.com_err);
						else if(resolve[0].equals("2"))
						{
							if(mode==1)
								errTip=MessageActivity.this.getResources().getString(R.string.add_friend_fail);
							else if(mode==2)
								errTip=MessageActivity.this.getResources().getString(R.string.refu_fail);
						}
						else if(resolve[0].equals("3"))
							errTip=MessageActivity.this.getResources().getString(R.string.par_err);
						else if(resolve[0].equals("4"))
							errTip=MessageActivity.this.getResources().getString(R.string.friend_account_err);
						else if(resolve[0].equals("5"))
							errTip=MessageActivity.this.getResources().getString(R.string.friend_exist);
					}
					
					MyDialog.initMyDialogBy1Buttoon(MessageActivity.this, "", errTip,false,MessageActivity.this.getResources().getString(R.string.IDS_Sure));
				}
			}
		};
		
		// Any mode other than 1 or 2 leaves the suffix empty.
		String Suffix="";
		if(mode==1)
			Suffix="/friadd.php";
		else if(mode==2)
			Suffix="/frirefuse.php";
		
		MyHttp myHttp = new MyHttp(callback, Suffix, postInfo);
		
		MyProgressDialog.initMyProgressDialog(this, getResources().getString(R.string.wait), getResources().getString(R.string.comm_ing), false, false, null, true);
		myHttp.startPost();
	}

	// Marks the message as read and notifies listeners
	private void resetMessage()
	{
		// Looks up the stored row by MessageIndex and writes "1" back with the same two
		// identifying fields. This assumes the row exists.
		ALARMDBHelper alarmDBHelper=new ALARMDBHelper(this);
		String [] row=alarmDBHelper.queryInfoByIndex(MessageIndex);
		alarmDBHelper.update(row[0], row[1], "1");
		alarmDBHelper.cleanup();
		
		PushService.onGetNewNotice();
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Leaving with Back also counts as reading the message.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	resetMessage();
        	MessageActivity.this.finish();
            return true;  
        } else {  
            return super.onKeyDown(keyCode, event);  
        }  
    }
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		GlobalUtilListener.removeListener(this);
	}

	@Override
	public void updataFriendList(Notice value) 
	{
		
	}

	@Override
	public void updataShareList(Notice value) 
	{
		
	}

	@Override
	public void kickedOut() 
	{
		MessageActivity.this.finish();
	}

	@Override
	public void netChange() {
		
	}
}
