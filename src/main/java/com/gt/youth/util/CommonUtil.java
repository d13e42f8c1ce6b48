/*
 * Static helpers used across the app: platform and screen metrics read from the context's
 * resources, device class checks, connectivity and location checks, a null-or-blank test, and
 * small tasks such as showing the network error dialog, unpacking a single-file zip, hashing with
 * MD5 and reformatting stored datetimes. The methods keep no state, so each reads the current
 * configuration at call time.
 */
package com.gt.youth.util;

import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.gt.gcm.GCMManager;
import com.gt.youth.Constants;
import com.gt.youth.R;
import com.gt.youth.YouthApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Device, screen, network and text helpers shared by the whole application.
 */
public final class CommonUtil {

	public static int getAPILevel(Context context) {
		return Build.VERSION.SDK_INT;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static float dip2px(Context context, float dip) {
		// The added 0.5 makes a later cast to int round to nearest: 3 dip at density 1.5 gives 4.5
		// + 0.5 = 5.0, which truncates to 5.
		return dip * getDensity(context) + 0.5f;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getMetricsWidth(Context context) {
		return getScreenWidth(context);
	}

	/** The given percent of the screen width, in pixels. */
	public static int computePercentOfScreenWidth(Context context, int percent) {
		// Multiplying before dividing keeps integer precision: width 1080 at 33 percent gives
		// 35640 / 100 = 356.
		return getScreenWidth(context) * percent / 100;
	}

	/** The given percent of the screen height, in pixels. */
	public static int computePercentOfScreenHeight(Context context, int percent) {
		return getScreenHeight(context) * percent / 100;
	}

	/** One of Configuration.ORIENTATION_PORTRAIT and ORIENTATION_LANDSCAPE. */
	public static int getOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}

	/** A large or extra large screen counts as a pad. */
	public static boolean isPad(Context context) {
		// The mask keeps only the size bits of screenLayout; small, normal and undefined sizes
		// give false.
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * The same device rule as the video links: pads, and phones other than a Nexus One with a
	 * density of 1.5 or more, take the high resolution resources.
	 */
	public static boolean isHighResolutionDevice(YouthApplication application) {
		// A phone at density 2.0 that is not a Nexus One gives true; at density 1.0 it gives
		// false, and a Nexus One that is not a pad always gives false.
		return application.isPad()
				|| (!application.isNexusOne() && getDensity(application) >= 1.5);
	}

	public static boolean hasMountSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The "background data" switch of the account and sync settings. */
	@SuppressWarnings("deprecation")
	public static boolean isEnableAccountsBackgroundData(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getBackgroundDataSetting();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which gives false; a network that exists but is
		// still connecting gives false too.
		return info != null && info.isConnected();
	}

	/** True when the GPS or the network location provider is enabled. */
	public static boolean isGPSAvailable(Context context) {
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * True when any of the objects is null or is a string that is empty after trimming.
	 */
	public static boolean isNull(Object... objects) {
		for (Object o : objects) {
			// Called with no arguments it returns false; "  " counts as null, while objects other
			// than strings are only checked for null.
			if (o == null || (o instanceof String && ((String) o).trim().length() == 0)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Registers this device for push messages again, in the language of the settings.
	 */
	public static void registerServerWithPushMessage(YouthApplication application) {
		GCMManager.startByGtHKType(application.getSettingService().getLanguage().toString());
	}

	public static void showConnectNetworkExceptionDialog(Context context, OnClickListener listener) {
		// Posting to the main looper lets this be called from any thread.
		showConnectNetWorkExceptionDialog(context.getMainLooper(), context, listener);
	}

	/**
	 * Shows the network error alert on the given looper's thread; its OK button calls the listener,
	 * which may be null.
	 */
	public static void showConnectNetWorkExceptionDialog(Looper looper, final Context context,
			final OnClickListener listener) {
		// The dialog appears after this method returns, once the looper runs the task.
		new Handler(looper).post(new Runnable() {
			@Override
			public void run() {
				GTWidgets.getAlertDialog(context, R.string.tip_network_error_title,
						R.string.tip_network_error_content, R.string.common_ok, listener).show();
			}
		});
	}

	/**
	 * Writes the one file the zip holds to targetPath.
	 */
	public static void unZipFile(File zip, String targetPath) throws IOException {
		ZipInputStream zin = new ZipInputStream(new FileInputStream(zip));
		try {
			ZipEntry entry;
			// Directory entries are skipped; only the first file entry is written, and any further
			// entries are ignored.
			while ((entry = zin.getNextEntry()) != null) {
				if (!entry.isDirectory()) {
					// targetPath names the output file itself; the entry's own name is not used.
					IOUtil.saveInputStreamAsFile(zin, new File(targetPath));
					return;
				}
			}
			// Reached only when the zip holds no file entry at all, including an empty zip.
			throw new FileNotFoundException("No file in " + zip);
		} finally {
			// Runs on both the normal return and the exception, so the zip file is closed either
			// way.
			IOUtil.closeIOStream(zin);
		}
	}

	/** The MD5 of the bytes as 32 lower case hex digits. */
	public static String getMD5(byte[] bytes) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
			// Signum 1 keeps the number positive, and %032x pads leading zeros, so a digest whose
			// first byte is 0x0a still yields 32 digits instead of 31.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is wrapped as unchecked rather than
			// declared.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Formats a stored "yyyy-MM-dd HH:mm:ss" datetime for display in the language. A null pattern
	 * takes the language's date and time pattern. Empty text or text that does not parse is
	 * returned unchanged.
	 */
	public static String date2String(String datetime, String pattern, Constants.LANGUAGE language) {
		// Any other language, including null, formats in English.
		Locale locale = language == Constants.LANGUAGE.Traditional_Chinese ? Locale.TRADITIONAL_CHINESE
				: Locale.ENGLISH;
		if (isNull(datetime)) {
			return datetime;
		}
		if (pattern == null) {
			// The identity comparison holds because locale is always one of the two constants
			// assigned just above.
			pattern = locale == Locale.ENGLISH ? "d MMM yyyy HH:mm" : "yyyy年M月d日 HH:mm";
		}
		try {
			// Both formats are built per call, so no formatter is shared between threads; parsing
			// is lenient by default, so out-of-range fields roll over instead of failing.
			return new SimpleDateFormat(pattern, locale).format(
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(datetime));
		} catch (ParseException e) {
			return datetime;
		}
	}
}
