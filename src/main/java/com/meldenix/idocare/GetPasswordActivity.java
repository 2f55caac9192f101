/*
 * Lets a user ask for a password reset by email. onCreate prefills the address from the "account"
 * intent extra and registers for global notifications, which onDestroy removes again. A tap on the
 * send button first checks the address locally. If it passes, the address is encrypted and posted
 * as JSON to /getpwd.php while a progress dialog is shown. onGetHttpResult then dismisses that
 * dialog and turns the server's "re" code into a message dialog. Being kicked offline closes the
 * screen.
 */
package com.meldenix.idocare;

import android.app.Activity;
import android.os.Bundle;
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

//找回密码
public class GetPasswordActivity  extends Activity implements  GlobalUtilListener.GlobalUtilCallBack,View.OnClickListener, MyHttp.MyHttpCallBack {
	private Button sendButton;
	private EditText mailboxEdit;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去标题
		setContentView(R.layout.getpassword);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//不主动弹出软键盘
		// Registered here and removed in onDestroy, so global callbacks such as kickedOut reach
		// this screen only while it exists.
		GlobalUtilListener.addListener(this);

		mailboxEdit=(EditText)findViewById(R.id.editText4);
		sendButton=(Button)findViewById(R.id.button1);
		sendButton.setOnClickListener(this);
		String account = getIntent().getStringExtra("account");
		mailboxEdit.setText(account);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
		GlobalUtilListener.removeListener(this);
	}

	@Override
	public void updataFriendList(Notice notice) {
	}

	@Override
	public void updataShareList(Notice notice) {
	}

	@Override
	public void kickedOut() {
		//被提下线
		finish();
	}

	@Override
	public void netChange() {

	}

	@Override
	public void onClick(View v) {
		if(v==sendButton){ //发送邮件找回密码
			String mailbox=mailboxEdit.getText().toString();
			int veriResult=MyHttp.mailBoxVerification(mailbox);
			// 0: valid, -1: empty, -2: malformed
			if(veriResult!=0){
				String errTip=this.getResources().getString(R.string.input_err);
				if(veriResult==-1){
					errTip+=this.getResources().getString(R.string.mailbox_null);
				}else if(veriResult==-2){
					errTip+=this.getResources().getString(R.string.mailbox_err);
				}
				Toast.makeText(this, errTip, Toast.LENGTH_SHORT).show();
			}else{//邮箱符合规则，开始发送邮件
				// Only the encrypted address is put into the request body, inserted by plain
				// string formatting into the "email" field.
				mailbox= MyHttp.encryption(mailbox);
				String postinfo = String.format("{\"email\":\"%s\"}", mailbox);
				MyHttp myhttp=new MyHttp(this,"/getpwd.php",postinfo);
				// The progress dialog is shown before the post starts and is dismissed in
				// onGetHttpResult, whatever the result.
				MyProgressDialog.initMyProgressDialog(this,
						this.getResources().getString(R.string.wait),
						this.getResources().getString(R.string.sendemail_ing),
						false,false,null,true);
				myhttp.startPost();
			}
		}
	}

	@Override
	public void onGetHttpResult(String result) { //发送邮件回调
		// resolve[0] holds the value of the "re" key from the decrypted response; "1" means the
		// mail was sent.
		String[] resolve= MyHttp.parseJSONDecryption(result, new String[]{"re"});
		MyProgressDialog.dismiss();
		// If resolve or its first entry is null, calling equals throws and the handler below shows
		// the generic sendemail_fail dialog.
		try {
			if(resolve[0].equals("1")){
				String errTip=this.getResources().getString(R.string.sendemail_succ);
				MyDialog.initMyDialogBy1Buttoon(this, "", errTip, false, this.getResources().getString(R.string.IDS_Sure));
			}else{
				// Codes -1, 2 and 3 replace the generic failure text. Codes 4 and 5 append a
				// reason to it, so "4" gives sendemail_fail + ":" + account_notexist. Any other
				// code keeps the generic text.
				String errTip=this.getResources().getString(R.string.sendemail_fail);
				if(resolve[0].equals("-1"))errTip=this.getResources().getString(R.string.com_err);
				else if(resolve[0].equals("2"))errTip=this.getResources().getString(R.string.email_format_err);
				else if(resolve[0].equals("3"))errTip=this.getResources().getString(R.string.par_err);
				else if(resolve[0].equals("4"))errTip+=":"+this.getResources().getString(R.string.account_notexist);
				else if(resolve[0].equals("5"))errTip+=":"+this.getResources().getString(R.string.mail_mismatch);
				MyDialog.initMyDialogBy1Buttoon(this, "", errTip, false, this.getResources().getString(R.string.IDS_Sure));
			}
		} catch (Exception e) {
			e.printStackTrace();
			String errTip=this.getResources().getString(R.string.sendemail_fail);
			MyDialog.initMyDialogBy1Buttoon(this, "", errTip, false, this.getResources().getString(R.string.IDS_Sure));
		}

	}
}
