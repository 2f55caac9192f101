/*
 * WeChat starts this screen with an intent. The SDK parses the intent and calls onReq or onResp,
 * and the screen then closes at once since it shows nothing.
 */
package com.meldenix.idocare.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.meldenix.idocare.LoadingActivity;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.video.h264.GlobalUtil;

/**
 * Where WeChat answers: a share's result goes to WXEntryListener, a shared camera opened from
 * WeChat to LoadingActivity as "shareinfo".
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, GlobalUtil.APP_ID, false).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
		if (req instanceof ShowMessageFromWX.Req) {
			// The request's media object is cast to an app extend object, whose extInfo carries
			// the shared camera.
			WXAppExtendObject app = (WXAppExtendObject) ((ShowMessageFromWX.Req) req).message.mediaObject;
			startActivity(new Intent(this, LoadingActivity.class).putExtra("shareinfo", app.extInfo));
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// The answer is passed on as is. If no callback is set in WXEntryListener, it is dropped.
		WXEntryListener.onResp(resp);
	}
}
