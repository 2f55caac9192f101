/*
 * Keeps a single static callback. Setting another replaces it, and setting null drops later
 * answers.
 */
package com.meldenix.idocare.wxapi;

import com.tencent.mm.sdk.openapi.BaseResp;

/**
 * Hands WeChat's answer to a share to whoever sent it.
 */
public class WXEntryListener {
	public interface WXEntryCallBack {
		void onResp(BaseResp resp);
	}

	/**
	 * Held statically, so it stays set until replaced.
	 */
	private static WXEntryCallBack listener;

	public static void setListener(WXEntryCallBack callBack) {
		listener = callBack;
	}

	public static void onResp(BaseResp resp) {
		if (listener != null) {
			listener.onResp(resp);
		}
	}
}
