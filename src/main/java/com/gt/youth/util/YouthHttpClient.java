/*
 * HTTP client built on CommonHttpClient, adding a way to read the content length a URL reports and
 * passing closeHttpClient straight through to the superclass.
 */
package com.gt.youth.util;

import android.content.Context;

import com.gt.common.http.CommonHttpClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class YouthHttpClient extends CommonHttpClient {

	public YouthHttpClient(String url, Context context) {
		super(url, context);
	}

	/**
	 * 获取http文件内容的长度
	 * 
	 * @return
	 */
	public int getContentLength() {
		// -1 when the length can't be had, as URLConnection gives for an unknown one.
		int length = -1;
		try {
			URL url = new URL(this.url);
			URLConnection connection = url.openConnection();
			connection.connect();
			// Length is assigned before the HttpURLConnection cast, so a ClassCastException from a
			// non-HTTP URL still returns the length that was read; a malformed URL or an I/O
			// failure leaves -1.
			length = connection.getContentLength();
			((HttpURLConnection) connection).disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return length;
	}

	/**
	 * 关闭连接
	 */
	@Override
	public void closeHttpClient() {
		super.closeHttpClient();
	}
}
