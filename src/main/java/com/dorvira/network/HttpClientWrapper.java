/*
 * Lazily builds one pooled HttpClient for every caller, and offers a helper that drains a stream
 * into a string. The client is created on the first getHttpClient call while holding the class
 * lock, so callers that race on that first call still share a single instance.
 */
package com.dorvira.network;

import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 全局共用一个线程安全的HttpClient；gzip由调用者自己判断解压
 */
public class HttpClientWrapper {
	private static HttpClient gClient;

	public static synchronized HttpClient getHttpClient() {
		if (gClient == null) {
			// 服务器地址都是http
			PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
					RegistryBuilder.<ConnectionSocketFactory>create()
							.register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
			// The pool holds 20 connections in all and 10 per route, so a single host can use at
			// most half the pool.
			manager.setMaxTotal(20);
			manager.setDefaultMaxPerRoute(10);
			gClient = HttpClients.custom()
					.disableContentCompression()
					.setConnectionManager(manager)
					.build();
		}
		return gClient;
	}

	public static String readInputStreamAsString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int length;
		while ((length = in.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
		// All bytes are gathered before decoding. A multi-byte UTF-8 character split across two
		// 4096-byte reads therefore still decodes whole. The stream is not closed here.
		return out.toString("UTF-8");
	}
}
