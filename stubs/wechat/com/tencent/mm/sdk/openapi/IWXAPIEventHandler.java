/* Stand-in for the WeChat SDK (a host program that is not here): only what the app calls. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
