/*
 * Stand-in for the Google Analytics tracker: sends nothing; the hits of a running session are
 * kept in memory in hits.
 */
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

	private static GoogleAnalyticsTracker instance;

	/** Page views as "page NAME", events as "event CATEGORY/ACTION/LABEL/VALUE", oldest first. */
	public final List<String> hits = new ArrayList<String>();
	private boolean mSessionStarted;

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	/**
	 * Account, dispatch period and context are ignored; the library's tracker uses the period to
	 * dispatch hits on its own.
	 */
	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
		mSessionStarted = true;
	}

	public void trackPageView(String page) {
		if (mSessionStarted) {
			hits.add("page " + page);
		}
	}

	public void trackEvent(String category, String action, String label, int value) {
		if (mSessionStarted) {
			hits.add("event " + category + "/" + action + "/" + label + "/" + value);
		}
	}

	/**
	 * There is no server to send to: the hits stay in the list.
	 */
	public void dispatch() {
	}

	public void stopSession() {
		mSessionStarted = false;
	}
}
