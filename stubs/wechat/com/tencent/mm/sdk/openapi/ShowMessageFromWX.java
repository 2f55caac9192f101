/* Stand-in for the WeChat SDK (a host program that is not here): only what the app calls. */
package com.tencent.mm.sdk.openapi;

public class ShowMessageFromWX {
	public static class Req extends BaseReq {
		public WXMediaMessage message;

		public int getType() {
			return ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX;
		}
	}
}
