/*
 * Stand-in for the maker's push (GCM) service: makes no network call and registers nowhere; it
 * remembers what it was given in static fields.
 */
package com.gt.gcm;

import android.content.Context;

public class GCMManager {

	public static String senderId;
	public static String serverUrlRegister;
	/** The language given to the last registration, null before the first. */
	public static String registeredLanguage;
	public static boolean running;

	public static void onCreate(Context context, String gcmSenderId) {
		senderId = gcmSenderId;
	}

	public static void setServerUrlRegister(String url) {
		serverUrlRegister = url;
	}

	public static void startByGtHKType(String language) {
		registeredLanguage = language;
		running = true;
	}

	public static void onDestroy() {
		running = false;
	}
}
