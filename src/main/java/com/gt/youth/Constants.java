/*
 * Gathers the settings read across the app: server endpoints built by appending fixed paths to one
 * base address, folders under external storage for videos, images and crash logs, a shared pad
 * flag and the content languages. Every value is computed once when the class loads, so changing
 * the system property or the mounted storage later has no effect. The base address and each folder
 * end in a slash so a path or file name can be appended directly, and a base given by the property
 * needs one too.
 */
package com.gt.youth;

import android.os.Environment;

/**
 * Application-wide settings: the content server, the local folders and the languages.
 */
public final class Constants {

	/**
	 * The content server. It is this machine unless the system property "youth.server" names
	 * another base address.
	 */
	public static final String URL_SERVER = System.getProperty("youth.server", "http://localhost:8086/");

	/** Answers the content version of the server's database as plain text. */
	public static final String URL_LATEST_VERSION = URL_SERVER + "version";

	/** Answers the server's database, zipped. */
	public static final String URL_UPGRADE_DATABASE = URL_SERVER + "database.zip";

	/** Takes the push registration of this device. */
	public static final String URL_PUSH_REGISTRATION = URL_SERVER + "push/register";

	/** Takes the crash reports that ExceptionReportor uploads. */
	public static final String URL_CRASH_REPORT = URL_SERVER + "report";

	/** Root folder of the application on external storage. */
	public static final String PATH_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/youth/";

	/** Downloaded videos, in the sub folder "phone" or "pad". */
	public static final String PATH_LOCAL_VIDEO_LIBRARY = PATH_ROOT + "videos/";

	/** Downloaded images. */
	public static final String PATH_LOCAL_IMAGE_LIBRARY = PATH_ROOT + "images/";

	/** Crash reports written by ExceptionReportor. */
	public static final String PATH_CRASH_LOG = PATH_ROOT + "crash/";

	/** Copied from YouthApplication at start, so code without an application can read it. */
	public static boolean isPad;

	/**
	 * The constant names are the exact texts getByString accepts, because the enum's toString is
	 * not overridden and returns the name.
	 */
	public enum LANGUAGE {
		English, Traditional_Chinese;

		/**
		 * The language whose toString() is the given text, or null when none is.
		 */
		public static LANGUAGE getByString(String language) {
			for (LANGUAGE l : values()) {
				// Matching is exact and case sensitive: "English" finds English, while "english"
				// or "Traditional Chinese" returns null, as does a null argument because
				// equals(null) is false.
				if (l.toString().equals(language)) {
					return l;
				}
			}
			return null;
		}
	}
}
