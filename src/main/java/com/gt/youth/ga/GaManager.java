/*
 * Sends page views and events to Google Analytics through one static tracker shared by all
 * callers. onCreate opens a session once. The track methods queue page names built from a fixed
 * prefix, and events with a category, action, label and value. commit dispatches what is queued,
 * and onDestroy closes the session. The track methods and commit use the tracker with no null
 * check, so they must only be called between onCreate and onDestroy.
 */
package com.gt.youth.ga;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class GaManager {

	/**
	 * Null before onCreate and after onDestroy.
	 */
	private static GoogleAnalyticsTracker tracker;
	
	private static final String GA_KEY = "UA-00000000-0";
	/**
	 * Passed to startNewSession as the automatic dispatch period in seconds.
	 */
	private static final int SECONDS_COMMIT = 60;

	private static final String EVENT_CATEGORY_ContentDetail = "ContentDetail";
	private static final String EVENT_CATEGORY_Settings = "Settings";
	private static final String EVENT_CATEGORY_Banner = "Banner";
	private static final String EVENT_CATEGORY_Device = "Device";
	private static final String EVENT_CATEGORY_EventHighlights = "EventHighlights";
	
	public static void onCreate(Context c) {
		// Repeated calls while a session is open do nothing.
		if (tracker == null) {
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.startNewSession(GA_KEY, SECONDS_COMMIT, c);
		}
	}
	
	/**
	 * Sends queued hits immediately instead of waiting for the dispatch period.
	 */
	public static void commit() {
		tracker.dispatch();
	}
	
	/**
	 * Stops the session and clears tracker, so a later onCreate starts a new session.
	 */
	public static void onDestroy() {

		if (tracker != null) {
			tracker.stopSession();
			tracker = null;
		}
		
	}
	
	/**
	 * Fixed language segment placed in every page name. For example, trackPageHot sends
	 * "pg_android_TC_HotVideo".
	 */
	private static String getLanguageWord() {
		return "TC";
	}
	
	public static void trackPageHot() {
		tracker.trackPageView("pg_android_" + getLanguageWord() + "_HotVideo");
	}
	
	public static void trackPageLatest() {
		tracker.trackPageView("pg_android_" + getLanguageWord() + "_LatestVideo");
	}
	
	/**
	 * With tagCode "A" and followCode "B" this sends "pg_android_TC_Categories_A_B".
	 */
	public static void trackPageCategories(String tagCode, String followCode) {
		tracker.trackPageView("pg_android_" + getLanguageWord() + "_Categories_" + tagCode + "_" + followCode);
	}
	
	/**
	 * Same name as trackPageCategories with "_ContentDetail" appended.
	 */
	public static void trackPageCategoriesDetail(String tagCode, String followCode) {
		tracker.trackPageView("pg_android_" + getLanguageWord() + "_Categories_" + tagCode + "_" + followCode + "_ContentDetail");
	}

	public static void trackPageSetting() {
		tracker.trackPageView("pg_android_" + getLanguageWord() + "_Setting");
	}

	public static void trackPageAboutUs() {
		tracker.trackPageView("pg_android_" + getLanguageWord() + "_AboutUs");
	}

	public static void trackPageSearch() {
		tracker.trackPageView("pg_android_" + getLanguageWord() + "_Search");
	}

	public static void trackPageShare() {
		tracker.trackPageView("pg_android_" + getLanguageWord() + "_Share");
	}
	
	public static void trackPageEventHighlights() {
		tracker.trackPageView("pg_android_" + getLanguageWord() + "_EventHighlights");
	}

	/**
	 * Each event passes category, action, label and the value 77. Here the label is the tag name.
	 */
	public static void trackEventContentDetailClickTag(String tagName) {
		tracker.trackEvent(EVENT_CATEGORY_ContentDetail, "ContentDetail_clickTag_Android", tagName, 77);
	}
	
	/**
	 * The video events use the label id-title. For example, id "12" and title "Intro" give
	 * "12-Intro".
	 */
	public static void trackEventContentDetailShareEmail(String videoId, String videoTitle) {
		tracker.trackEvent(EVENT_CATEGORY_ContentDetail, "ContentDetail_shareEmail_Android", videoId + "-" + videoTitle, 77);
	}
	
	public static void trackEventContentDetailShareFacebook(String videoId, String videoTitle) {
		tracker.trackEvent(EVENT_CATEGORY_ContentDetail, "ContentDetail_shareFacebook_Android", videoId + "-" + videoTitle, 77);
	}

	public static void trackEventContentDetailShareTwitter(String videoId, String videoTitle) {
		tracker.trackEvent(EVENT_CATEGORY_ContentDetail, "ContentDetail_shareTwitter_Android", videoId + "-" + videoTitle, 77);
	}
	
	public static void trackEventContentDetailVideoDownload(String videoId, String videoTitle) {
		tracker.trackEvent(EVENT_CATEGORY_ContentDetail, "ContentDetail_videoDownload_Android", videoId + "-" + videoTitle, 77);
	}
	
	public static void trackEventContentDetailVideoPlaying(String videoId, String videoTitle) {
		tracker.trackEvent(EVENT_CATEGORY_ContentDetail, "ContentDetail_videoPlaying_Android", videoId + "-" + videoTitle, 77);
	}

	/**
	 * The settings events carry an empty label.
	 */
	public static void trackEventSettingsDownloadClear() {
		tracker.trackEvent(EVENT_CATEGORY_Settings, "Settings_DownloadClear_Android", "", 77);
	}
	
	public static void trackEventSettingsLoginFacebook() {
		tracker.trackEvent(EVENT_CATEGORY_Settings, "Settings_LoginFacebook_Android", "", 77);
	}

	public static void trackEventSettingsLoginTwitter() {
		tracker.trackEvent(EVENT_CATEGORY_Settings, "Settings_LoginTwitter_Android", "", 77);
	}
	
	public static void trackEventSettingsLogoutFacebook() {
		tracker.trackEvent(EVENT_CATEGORY_Settings, "Settings_LogoutFacebook_Android", "", 77);
	}

	public static void trackEventSettingsLogoutTwitter() {
		tracker.trackEvent(EVENT_CATEGORY_Settings, "Settings_LogoutTwitter_Android", "", 77);
	}

	/**
	 * Both banner events share one action, and the label tells hot videos from highlights.
	 */
	public static void trackEventBannerClickTagInHot() {
		tracker.trackEvent(EVENT_CATEGORY_Banner, "Banner_clickTag_Android", "HotVideo", 77);
	}
	
	public static void trackEventBannerClickTagInHighlight() {
		tracker.trackEvent(EVENT_CATEGORY_Banner, "Banner_clickTag_Android", "EventHighlights", 77);
	}

	/**
	 * The device name is used as the label.
	 */
	public static void trackEventDeviceVisit(String deviceName) {
		tracker.trackEvent(EVENT_CATEGORY_Device, "Device_Visit_Android", deviceName, 77);
	}
	
	/**
	 * The highlight events use the label id-title, built the same way as the video events.
	 */
	public static void trackEventHighlightsViewEvent(String eventHighlightId, String eventHighlightTitle) {
		tracker.trackEvent(EVENT_CATEGORY_EventHighlights, "EventHighlights_ViewEvent_Android", eventHighlightId + "-" + eventHighlightTitle, 77);
	}
	
	public static void trackEventHighlightsShareEmail(String eventHighlightId, String eventHighlightTitle) {
		tracker.trackEvent(EVENT_CATEGORY_EventHighlights, "EventHighlights_shareEmail_Android", eventHighlightId + "-" + eventHighlightTitle, 77);
	}
	
	public static void trackEventHighlightsShareFacebook(String eventHighlightId, String eventHighlightTitle) {
		tracker.trackEvent(EVENT_CATEGORY_EventHighlights, "EventHighlights_shareFacebook_Android", eventHighlightId + "-" + eventHighlightTitle, 77);
	}

	public static void trackEventHighlightsShareTwitter(String eventHighlightId, String eventHighlightTitle) {
		tracker.trackEvent(EVENT_CATEGORY_EventHighlights, "EventHighlights_shareTwitter_Android", eventHighlightId + "-" + eventHighlightTitle, 77);
	}

	public static void trackEventHighlightsVideoDownload(String eventHighlightId, String eventHighlightTitle) {
		tracker.trackEvent(EVENT_CATEGORY_EventHighlights, "EventHighlights_videoDownload_Android", eventHighlightId + "-" + eventHighlightTitle, 77);
	}
	
	public static void trackEventHighlightsVideoPlaying(String eventHighlightId, String eventHighlightTitle) {
		tracker.trackEvent(EVENT_CATEGORY_EventHighlights, "EventHighlights_videoPlaying_Android", eventHighlightId + "-" + eventHighlightTitle, 77);
	}
}
