/* Stand-in for the WeChat SDK (a host program that is not here): only what the app calls. */
package com.tencent.mm.sdk.openapi;

public interface ConstantsAPI {
	int COMMAND_SENDMESSAGE_TO_WX = 2;
	int COMMAND_SHOWMESSAGE_FROM_WX = 4;
}
