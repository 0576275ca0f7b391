/*
 * Asks for one of two tokens by passing a RunTime key name to a fresh RequestClientKV on each
 * call. Any exception thrown while building or starting the request is only printed and is not
 * passed to the listener.
 */
package com.dorvira.task;

import com.dorvira.network.RequestClientKV;

/**
 * 小卖部的token，都不缓存
 */
public class TokenLoader {
	public static void requestToken(RequestClientKV.RequestClientListener listener) {
		request("youzan_token", listener);
	}

	public static void requestDefaultToken(RequestClientKV.RequestClientListener listener) {
		request("youzan_default_token", listener);
	}

	private static void request(String reqType, RequestClientKV.RequestClientListener listener) {
		try {
			RequestClientKV clientkv = new RequestClientKV();
			clientkv.init(reqType, 0, listener);
			clientkv.request();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
