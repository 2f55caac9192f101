/*
 * Registration screen for an account keyed by e-mail. The user enters a password twice and a
 * mailbox. onClick checks them, encrypts each value with MyHttp.encryption, builds a JSON body and
 * posts it to /reg.php with this activity as the callback. onGetHttpResult turns the server's code
 * into a message and, on success, offers to copy the account. The activity listens to
 * GlobalUtilListener from onCreate until onDestroy and closes when kickedOut is reported.
 */
package com.meldenix.idocare;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.meldenix.hdivs.R;
import com.gooclinet.adapter.GlobalUtilListener;
import com.gooclinet.adapter.MyDialog;
import com.gooclinet.adapter.MyProgressDialog;
import com.gooclinet.adapter.Notice;
import com.goolink.comm.MyHttp;
import com.video.h264.GlobalUtil;

import common.setting.EditorKey;

public class RegisActivity extends Activity implements View.OnClickListener,MyHttp.MyHttpCallBack,GlobalUtilListener.GlobalUtilCallBack
{
	private Button regButton;
	private EditText passwordEdit;
	private EditText conpasswordEdit;
	private EditText mailboxEdit;
	/**
	 * Holds the mailbox text saved on success, so the copy button can still put it on the
	 * clipboard after the input fields are cleared.
	 */
	private String regAccount;
	/**
	 * Device id read from shared preferences in onCreate. It is null when none was stored, and it
	 * is used to build the push token.
	 */
	private String phoneId;
	private String shareFile = "sharefile";
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.registration);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);		
		SharedPreferences settings = getSharedPreferences(shareFile, Context.MODE_APPEND);
		phoneId = settings.getString(EditorKey.PREF_DEVICE_ID, null);
		
		passwordEdit = (EditText) findViewById(R.id.editText2);
		conpasswordEdit = (EditText) findViewById(R.id.editText3);
		mailboxEdit = (EditText) findViewById(R.id.editText4);
		
		passwordEdit.setSingleLine();
		conpasswordEdit.setSingleLine();
		mailboxEdit.setSingleLine();
		
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		conpasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mailboxEdit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		
		
		regButton = (Button) findViewById(R.id.button1);
		regButton.setOnClickListener(this);
		// Paired with removeListener in onDestroy, so callbacks reach this screen only while it
		// exists.
		GlobalUtilListener.addListener(this);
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
		GlobalUtilListener.removeListener(this);
	}
	@Override
	public void onClick(View v)
	{
		if (v == regButton)
		{			
			String parRes = getResources().getString(R.string.input_err);
			String password = passwordEdit.getText().toString();
			String conpassword = conpasswordEdit.getText().toString();
			String mailbox = mailboxEdit.getText().toString();
			// Lower and upper length bounds for spaceVerification, 5 and 20, which match the
			// len_5_20 message shown for result -2.
			int[] valueLen = new int[2];
			valueLen[0] = 5;
			valueLen[1] = 20;
			int res = MyHttp.spaceVerification(password, valueLen);
			
			// Any nonzero result stops registration here. A code other than -1 or -2 still shows a
			// toast, but with only the error prefix and field name.
			if (res != 0)
			{//-1:有非法字符;-2:超过限制个数
				String error = "";
				error = parRes + getResources().getString(R.string.ddns_passworld);
				if (res == -1)
				{
					error = error + getResources().getString(R.string.char_err);
				}
				else if (res == -2)
				{
					error = error + getResources().getString(R.string.len_5_20);
				}
				Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
				return;
			}
			// The match test runs after the password check, so an invalid password is reported
			// before a mismatch.
			if (!conpassword.equals(password))
			{
				parRes = parRes + getResources().getString(R.string.diff_password);
				Toast.makeText(this, parRes, Toast.LENGTH_SHORT).show();
				return;
			}
			// The mailbox is checked as plain text, before it is encrypted below.
			res = MyHttp.mailBoxVerification(mailbox);
			if (res != 0)
			{
				//-1:邮箱地址不能为空;-2:邮箱地址错误
				String error = "";
				error = parRes;
				if (res == -1)
				{
					error = error + getResources().getString(R.string.mailbox_null);
				}
				else if (res == -2)
				{
					error = error + getResources().getString(R.string.mailbox_err);
				}
			
				Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
				return;
			}
			
            String pLanguage = getResources().getString(R.string.push_language);
            
            // Sent as the fixed value 3, encrypted like the other fields.
            String pType = "3";
            String postinfo  = "";
            
            password = MyHttp.encryption(password); //加密密码
            mailbox =  MyHttp.encryption(mailbox);
            // The token is push_IDPrefix, a slash and phoneId; if phoneId is null, string
            // concatenation inserts the text null.
            String token = MyHttp.encryption(GlobalUtil.push_IDPrefix+"/"+phoneId);
            
            pLanguage = MyHttp.encryption(pLanguage);
            pType =  MyHttp.encryption(pType);
        
			// Without share info the body has five keys. With it, a sixth key, tempid, holds the
			// first element of SHAREINFO split on |, encrypted.
			if(GlobalUtil.SHAREINFO==null){
				 postinfo = String.format("{\"up\":\"%s\",\"email\":\"%s\",\"token\":\"%s\",\"plang\":\"%s\",\"ptype\":\"%s\"}", password, mailbox, token, pLanguage,pType);
			}else {
                    String [] strs = MyHttp.split(GlobalUtil.SHAREINFO, "|");
                    String tempid = strs[0];
                    Log.e("","tempid:"+tempid);      
                    tempid =  MyHttp.encryption(tempid);
                    postinfo = String.format("{\"up\":\"%s\",\"email\":\"%s\",\"token\":\"%s\",\"tempid\":\"%s\",\"plang\":\"%s\",\"ptype\":\"%s\"}", password, mailbox, token, tempid,pLanguage,pType);
			}
            
			// MyHttp receives this activity as its MyHttpCallBack, so the reply arrives through
			// onGetHttpResult.
			MyHttp m_http = new MyHttp(this, "/reg.php", postinfo);
			// The progress dialog stays open until onGetHttpResult dismisses it.
			MyProgressDialog.initMyProgressDialog(this, getResources().getString(R.string.wait), getResources().getString(R.string.reging), false, false, null, true);
			m_http.startPost();
		}
	}
	@Override
	public void onGetHttpResult(String result)
	{
		String [] data = null;
		// The keys asked of the reply follow the same SHAREINFO test as the request and add slist
		// when share info was sent; only data[0], the re code, is read below.
		if(GlobalUtil.SHAREINFO==null){
			String UD_UI_data[] = {"re","ui","ud"};	
			data = MyHttp.parseJSONDecryption(result, UD_UI_data);
		}else {
			String UD_UI_data[] = {"re","ui","ud","slist"};
			data = MyHttp.parseJSONDecryption(result, UD_UI_data);
		}
		// Dismissed before any branch, so the progress dialog closes whatever the outcome.
		MyProgressDialog.dismiss();
		// A reply that fails to parse, has fewer than three values, or lacks the code is shown as
		// a plain registration failure.
		if(data == null || data.length < 3 || data[0] == null){
			String registTxt = getResources().getString(R.string.reg_fail);
			MyDialog.initMyDialogBy1Buttoon(this, "", registTxt, false, getResources().getString(R.string.IDS_Sure));		

			return ;
		}else if(!data[0].equals("1")){//不成功
			// Codes map to messages: com_err for -1, par_err for 3 and mailbox_exist for 4; 2 and
			// any unlisted code keep the generic reg_fail text.
			String registTxt = getResources().getString(R.string.reg_fail);
			if (data[0].equals("-1")){
				registTxt = getResources().getString(R.string.com_err);
			}else if(data[0].equals("2")){
				registTxt = getResources().getString(R.string.reg_fail);
			}else if(data[0].equals("3")){
				registTxt = getResources().getString(R.string.par_err);
			}else if(data[0].equals("4")){
				registTxt = getResources().getString(R.string.mailbox_exist);
			}
			MyDialog.initMyDialogBy1Buttoon(this, "", registTxt, false, getResources().getString(R.string.IDS_Sure));		

		}else{//成功
			// Read before the fields are cleared on the next lines; reading afterwards would give
			// an empty account.
			regAccount = mailboxEdit.getText().toString();
			passwordEdit.setText("");
			conpasswordEdit.setText("");
			mailboxEdit.setText("");
			String registTxt = getResources().getString(R.string.reg_succ);
			MyDialog.OnMyDialogCallBack callback = new MyDialog.OnMyDialogCallBack()
			{
				@Override
				public void OnButtonClick(int clickId)
				{
					// Only click id 1 copies regAccount to the clipboard and closes the screen;
					// any other id does nothing here.
					if (clickId == 1)
					{
						Log.e("", "clickId:" + clickId);
						ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
						clip.setText(regAccount); 
						finish();
					}
				}
			};
			MyDialog.initMyDialogBy2Buttoon(this, registTxt, getResources().getString(R.string.login_with_email), false, getResources().getString(R.string.copy_account), getResources().getString(R.string.IDS_Btn_Quit), callback);
		}
	}
	/**
	 * Friend-list, share-list and network-change updates need no action on this screen.
	 */
	@Override
	public void updataFriendList(Notice notice)
	{
	}
	@Override
	public void updataShareList(Notice notice)
	{
	}
	@Override
	public void kickedOut()
	{
		// Ends registration when the session is reported as kicked out.
		finish();	
	}
	@Override
	public void netChange()
	{
	}

	
}
