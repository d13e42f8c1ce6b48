/*
 * Plays the part of the Android system under Robolectric. It launches SplashActivity, follows the
 * intent that activity starts into TabActivity, and afterwards feeds key presses and configuration
 * changes to that TabActivity. App time moves only when idle advances the paused main looper.
 * waitForNextActivity and settle also sleep in wall time so that background threads can progress.
 * tabController is written by start and read by tests that drive lifecycle steps, and text and
 * hotCardNames read shown strings back out of view trees.
 */
package com.gt.youth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.gt.youth.activity.SplashActivity;
import com.gt.youth.activity.TabActivity;
import com.gt.youth.activity.phone.hot.PhoneHotActivity;
import com.gt.youth.item.ItemCardViewContainer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part: starts the app at its launcher as the system would and runs its main looper.
 */
public final class AppHost {

	/** The controller of the TabActivity that start() opened, for lifecycle steps. */
	public static ActivityController<TabActivity> tabController;

	/** Starts SplashActivity, waits for the intent it fires and opens TabActivity with it. */
	public static TabActivity start() {
		// Set before the splash runs, so any check of the card state during startup sees mounted
		// storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity splash = Robolectric.setupActivity(SplashActivity.class);
		// The intent is taken from the shadow instead of being launched, so that the controller of
		// the TabActivity built from it can be kept.
		Intent next = waitForNextActivity(splash);
		tabController = Robolectric.buildActivity(TabActivity.class, next).setup();
		// Two seconds of looper time let the work posted during TabActivity's creation run before
		// the activity is returned.
		idle(2000);
		return tabController.get();
	}

	/** Runs the main looper until the activity starts another one (background tasks run meanwhile). */
	public static Intent waitForNextActivity(Activity activity) {
		// Wall time caps the wait at 60 seconds; past that, the method returns null.
		long end = System.currentTimeMillis() + 60000;
		Intent next;
		// Each round advances the looper 50 ms and then sleeps 20 ms of wall time, so background
		// threads can post their results before the next check.
		while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			idle(50);
			sleep(20);
		}
		return next;
	}

	/** The Back key, pressed and let go on the main screen. */
	public static void back(TabActivity tab) {
		// Both the down and the up event are delivered, as in a real press. The looper then runs
		// two seconds so anything they post completes.
		tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tab.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(2000);
	}

	/** The device turns: the system hands the new configuration to the app and to TabActivity. */
	public static void rotate(TabActivity tab, String qualifiers) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		// Qualifiers are set first, so getConfiguration already holds the new one, for example
		// "+land". The Application hears of the change before the activity does.
		RuntimeEnvironment.getApplication().onConfigurationChanged(tab.getResources().getConfiguration());
		tab.onConfigurationChanged(tab.getResources().getConfiguration());
		idle(1000);
	}

	/** Runs the main looper's work for the given time of its clock. */
	public static void idle(long millis) {
		// idleFor advances the paused main looper's clock and runs every task due within that
		// span. So 1000 means one second of app time, not of wall time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Waits until background work stops moving the looper clock (SystemClock.sleep on a background
	 * thread advances it), so that timing checks on the main looper see only their own time.
	 */
	public static void settle() {
		// Samples uptimeMillis every 300 ms of wall time. Two equal readings mean nothing moved
		// the clock in between, and the wait gives up after 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		long before;
		do {
			before = SystemClock.uptimeMillis();
			sleep(300);
		} while (SystemClock.uptimeMillis() != before && System.currentTimeMillis() < end);
	}

	/** Deletes the files in the folders (external storage outlives a test); a null folder is skipped. */
	public static void deleteFiles(File... folders) {
		for (File folder : folders) {
			// A folder that does not exist or cannot be listed gives null and is skipped.
			// Subfolders are deleted only if they are already empty.
			File[] files = folder == null ? null : folder.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// An interrupt becomes an unchecked failure, so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	public static String text(View root, int id) {
		// Throws NullPointerException if no view under root has the id, and ClassCastException if
		// that view is not a TextView.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The names on the Hot cards, front card first. */
	public static List<String> hotCardNames(TabActivity tab) {
		Activity hot = tab.getLocalActivityManager().getActivity(PhoneHotActivity.class.getName());
		ItemCardViewContainer cards = (ItemCardViewContainer) hot.findViewById(R.id.page_hot_portrait_card_view_container);
		List<String> names = new ArrayList<String>();
		// Reads the children from last to first, since the last child added is drawn on top as the
		// front card.
		for (int i = cards.getChildCount() - 1; i >= 0; i--) {
			names.add(text(cards.getChildAt(i), R.id.item_common_card_view_name));
		}
		return names;
	}
}
