/*
 * Shows the SSID of the current Wi-Fi connection and lets the user type its password, then turns
 * both into a code image. The Wi-Fi info is reloaded on every resume and on each netChange
 * callback from GlobalUtilListener, which is registered in onCreate and removed in onDestroy. When
 * Utils.getCurrentNetType() is not 1, a two-button dialog is shown instead, offering the settings
 * screen or leaving. The OK button joins SSID and password, starts BarCodeActivity with that text,
 * and also draws a DM code bitmap of it into the image view.
 */
package com.meldenix.idocare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldenix.hdivs.R;
import com.gooclinet.adapter.GlobalUtilListener;
import com.gooclinet.adapter.MyDialog;
import com.gooclinet.adapter.Notice;
import com.zxing.encoding.EncodingHandler;

import common.util.Utils;

public class ConfiWifiActivity extends Activity implements
		GlobalUtilListener.GlobalUtilCallBack, View.OnClickListener {
	private Button okButton;
	private TextView nameText;
	private EditText passEdit;
	private ImageView qrImgImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confiwifi);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		nameText = (TextView) findViewById(R.id.wifiname);
		passEdit = (EditText) findViewById(R.id.wifi_password);
		nameText.setSingleLine();
		passEdit.setSingleLine();
		okButton = (Button) findViewById(R.id.save_dele);
		qrImgImageView = (ImageView) findViewById(R.id.iv_qr_image);
		okButton.setOnClickListener(this);
		Button homeBackButton = (Button) findViewById(R.id.home_back);
		homeBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}// onClick()
		});// setOnClickListener(new OnClickListener()
		// Listening here is what routes kickedOut and netChange to this activity; onDestroy undoes
		// it.
		GlobalUtilListener.addListener(this);

	}// onCreate()

	/**
	 * Both fields are cleared first, so a stale SSID or password never survives a network change,
	 * including when the dialog branch is taken.
	 */
	private void getWifiInfo() {

		nameText.setText("");
		passEdit.setText("");

		int netType = Utils.getCurrentNetType();
		if (netType != 1) {

			MyDialog.OnMyDialogCallBack dialogCallback = new MyDialog.OnMyDialogCallBack() {

				@Override
				public void OnButtonClick(int clickId) {
					// Button id 1 opens the general settings screen above API 10 and the wireless
					// settings screen on older releases; id 2 closes this activity, and any other
					// id does nothing.
					if (clickId == 1) {
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							startActivity(new Intent(
									Settings.ACTION_SETTINGS));
						} else {
							startActivity(new Intent(
									Settings.ACTION_WIRELESS_SETTINGS));
						}
					} else if (clickId == 2) {
						finish();
					}
				}
			};
			MyDialog.initMyDialogBy2Buttoon(
					this,
					"",
					getResources().getString(R.string.not_con_wifi),
					false,
					getResources().getString(R.string.netsetting),
					getResources().getString(R.string.IDS_Btn_Quit),
					dialogCallback);

		} else {

			WifiManager mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = mWifi.getConnectionInfo();
			String ssid = wifiInfo.getSSID();
			// getSSID wraps readable names in double quotes, so "\"Home\"" becomes Home; a value
			// without both quotes is shown as it is.
			if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")) {
				ssid = ssid.substring(1, ssid.length() - 1);
			}
			nameText.setText(ssid);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reading again on each resume picks up a connection made in the settings screen the
		// dialog opened.
		getWifiInfo();
	}

	@Override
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
		finish();
	}

	@Override
	public void netChange() {
		getWifiInfo();
	}

	@Override
	public void onClick(View v) {
		if (v == okButton) {
			String ssid = nameText.getText().toString();
			String pass = passEdit.getText().toString();
			// The newline is always present, so "Home" and "abc123" give "Home\nabc123", and even
			// two empty fields give a one-character string.
			String contentString = ssid + "\n" + pass;

			Intent intent = new Intent();
			intent.putExtra("BarCodeText", contentString);
			intent.setClass(this, BarCodeActivity.class);
			this.startActivity(intent);

			// Any encoding failure is only printed; BarCodeActivity has already been started by
			// then.
			try {
				if (!contentString.equals("")) {
					// 根据字符串生成二维码图片并显示在界面上（Dm码）
					Bitmap dmCodeBitmap = EncodingHandler.createDMImage(
							contentString);
					qrImgImageView.setImageBitmap(dmCodeBitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	// 捕捉返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

}// class
