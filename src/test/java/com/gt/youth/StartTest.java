/*
 * Checks app start with no content server running. The Hot tab lists the bundled videos newest
 * first, and GCM registers in English with the push registration URL from Constants. With no SD
 * card, the splash shows its warning alert. Page hits reach the Google Analytics tracker, also
 * after GaManager is destroyed and created again.
 */
package com.gt.youth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.gt.gcm.GCMManager;
import com.gt.youth.activity.SplashActivity;
import com.gt.youth.activity.TabActivity;
import com.gt.youth.ga.GaManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;

@RunWith(AppTestRunner.class)
public class StartTest {

	/** No content server runs: the bundled database stays in use and the app reaches its tabs. */
	@Test
	public void hotTabListsTheBundledHotVideosNewestFirst() {
		TabActivity tab = AppHost.start();
		assertEquals(Arrays.asList("Cup Final", "Training Day", "Band Night"), AppHost.hotCardNames(tab));
		assertEquals("English", GCMManager.registeredLanguage);
		// The registration URL must be exactly the constant, so no other server is set at start.
		assertEquals(Constants.URL_PUSH_REGISTRATION, GCMManager.serverUrlRegister);
	}

	@Test
	public void withoutAnSdCardTheSplashWarns() {
		// Storage is marked removed before the splash is built, so its start-up check already sees
		// no card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		// After the splash moves on, its alert must still be open and carry the SD-card message.
		AppHost.waitForNextActivity(splash);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_sdcard_not_exist),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void analyticsHitsReachTheTracker() {
		TabActivity tab = AppHost.start();
		// The tracker keeps each hit as a string, so a page hit is found by its full text.
		assertTrue(GoogleAnalyticsTracker.getInstance().hits.contains("page pg_android_TC_HotVideo"));
		// Ended and created again, analytics starts a new session that takes the hits.
		GaManager.onDestroy();
		GaManager.onCreate(RuntimeEnvironment.getApplication());
		// The Latest tab's hit after the restart shows that the new session records hits.
		tab.findViewById(R.id.tab_item_latest).performClick();
		AppHost.idle(500);
		assertTrue(GoogleAnalyticsTracker.getInstance().hits.contains("page pg_android_TC_LatestVideo"));
	}
}
