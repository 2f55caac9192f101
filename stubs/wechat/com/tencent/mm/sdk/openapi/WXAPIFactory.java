/* Stand-in for the WeChat SDK (a host program that is not here): only what the app calls. */
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * WeChat is taken as installed: a request sent to it is kept, and WeChat's answer, OK, goes to the
 * app's entry activity <package>.wxapi.WXEntryActivity, whose handleIntent hands it on. A message
 * shown from WeChat reaches the entry activity the same way, with EXTRA_COMMAND
 * COMMAND_SHOWMESSAGE_FROM_WX and the app message's extInfo in EXTRA_EXTINFO.
 */
public class WXAPIFactory {
	public static final String EXTRA_COMMAND = "wx_command";
	public static final String EXTRA_ERRCODE = "wx_errcode";
	public static final String EXTRA_TRANSACTION = "wx_transaction";
	public static final String EXTRA_EXTINFO = "wx_extinfo";

	/** The last request sent to WeChat. */
	public static BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * Ignores appId and checkSignature, unlike the real SDK.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			// Always true here; the real SDK checks whether WeChat is installed.
			public boolean isWXAppInstalled() {
				return true;
			}

			// Rather than open WeChat as the real SDK does, starts the app's entry activity with
			// ERR_OK.
			public boolean sendReq(BaseReq req) {
				lastReq = req;
				String pkg = context.getPackageName();
				Intent answer = new Intent().setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"))
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(EXTRA_COMMAND, req.getType())
						.putExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK).putExtra(EXTRA_TRANSACTION, req.transaction);
				context.startActivity(answer);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				int command = intent.getIntExtra(EXTRA_COMMAND, 0);
				if (command == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
					BaseResp resp = new SendMessageToWX.Resp();
					resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_COMM);
					resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
					handler.onResp(resp);
					return true;
				}
				if (command == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
					WXAppExtendObject app = new WXAppExtendObject();
					app.extInfo = intent.getStringExtra(EXTRA_EXTINFO);
					ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
					req.message = new WXMediaMessage(app);
					handler.onReq(req);
					return true;
				}
				return false;
			}
		};
	}
}
