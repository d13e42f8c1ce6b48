/*
 * Stand-in for the maker's HTTP library: a small client doing real HTTP over the JDK's
 * HttpURLConnection, with only the members the app calls.
 */
package com.gt.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommonHttpClient {

	private static final int TIMEOUT = 30000;

	protected String url;
	private Context mContext;
	private final Map<String, File> mFileParams = new LinkedHashMap<String, File>();
	private volatile HttpURLConnection mConnection;

	public CommonHttpClient(String url, Context context) {
		this.url = url;
		this.mContext = context;
	}

	/**
	 * Adds a file part to the multipart body that postUseingConnection sends.
	 */
	public void addParam(String name, File file) {
		mFileParams.put(name, file);
	}

	/**
	 * GETs the url and answers the body's stream, which the caller closes.
	 */
	public InputStream get() throws ConnectionException, InvalidNetworkException {
		HttpURLConnection connection = open();
		try {
			return body(connection);
		} catch (IOException e) {
			connection.disconnect();
			throw new ConnectionException(e);
		}
	}

	/**
	 * GETs the url into the file at filePath, replacing it. On failure no file is left there.
	 */
	public void get(String filePath) throws ConnectionException, InvalidNetworkException {
		File file = new File(filePath);
		file.delete();
		try (InputStream in = get(); OutputStream out = new FileOutputStream(file)) {
			copy(in, out);
		} catch (IOException e) {
			file.delete();
			throw new ConnectionException(e);
		}
	}

	/**
	 * GETs the url and answers the body as UTF-8 text.
	 */
	public String getString() throws ConnectionException, InvalidNetworkException {
		try (InputStream in = get()) {
			return read(in);
		} catch (IOException e) {
			throw new ConnectionException(e);
		}
	}

	/**
	 * POSTs the added files as multipart/form-data and answers the response body as UTF-8 text.
	 */
	public String postUseingConnection() throws ConnectionException, InvalidNetworkException {
		String boundary = "----CommonHttpClient" + System.currentTimeMillis();
		HttpURLConnection connection = open();
		try {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			try (OutputStream out = connection.getOutputStream()) {
				for (Map.Entry<String, File> param : mFileParams.entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
							+ "\"; filename=\"" + param.getValue().getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					try (InputStream in = new FileInputStream(param.getValue())) {
						copy(in, out);
					}
					out.write("\r\n".getBytes("UTF-8"));
				}
				out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			}
			try (InputStream in = body(connection)) {
				return read(in);
			}
		} catch (IOException e) {
			throw new ConnectionException(e);
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Disconnects the ongoing request; its reader then fails with a ConnectionException.
	 */
	public void closeHttpClient() {
		HttpURLConnection connection = mConnection;
		if (connection != null) {
			connection.disconnect();
		}
	}

	private HttpURLConnection open() throws ConnectionException, InvalidNetworkException {
		NetworkInfo network = ((ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			throw new InvalidNetworkException();
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			mConnection = connection;
			return connection;
		} catch (IOException e) {
			throw new ConnectionException(e);
		}
	}

	private InputStream body(HttpURLConnection connection) throws IOException, ConnectionException {
		int code = connection.getResponseCode();
		if (code / 100 != 2) {
			connection.disconnect();
			throw new ConnectionException("HTTP " + code + " from " + url);
		}
		return connection.getInputStream();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}
}
