package com.dorvira.network;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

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
			gClient = HttpClients.custom()
					.disableContentCompression()
					.setMaxConnTotal(20)
					.setMaxConnPerRoute(10)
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
		return out.toString("UTF-8");
	}
}
