/*
 * Covers the app's debug paths: the crash handler installed at start, the menu-key database export
 * and TimTestActivity. The crash tests call the default uncaught-exception handler directly, press
 * the dialog's Send button and wait for the toast that reports the upload. tearDown stops the
 * server and removes crash logs and uploaded reports, so later tests start without them.
 */
package com.gt.youth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gt.youth.activity.TabActivity;
import com.gt.youth.activity.TimTestActivity;
import com.gt.youth.util.SQLiteUtil;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

@RunWith(AppTestRunner.class)
public class DebugToolsTest {

	/**
	 * Set only by tests that need the report server. It stays null otherwise, which tearDown
	 * checks.
	 */
	private ContentServer mServer;

	@After
	public void tearDown() {
		if (mServer != null) {
			mServer.stop();
		}
		// When there is no server, the report folder entry is null and deleteFiles skips it.
		AppHost.deleteFiles(new File(Constants.PATH_CRASH_LOG), mServer == null ? null : mServer.getReportDir());
	}

	/** The reporter writes the stack, asks, uploads on Send and says so (its exit is stopped here). */
	@Test
	public void aCrashIsWrittenAndSentToTheReportServer() throws Exception {
		mServer = ContentServer.newest();
		mServer.start();
		AppHost.start();
		RuntimeException crash = new RuntimeException("crash");
		// This is the handler the app installed during start. Calling it on the test thread writes
		// the log and raises the dialog before the next line runs.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

		File[] logs = new File(Constants.PATH_CRASH_LOG).listFiles();
		assertEquals(1, logs.length);
		// The log begins with the top stack frame followed by a newline.
		assertTrue(new String(Files.readAllBytes(logs[0].toPath())).startsWith(crash.getStackTrace()[0] + "\n"));

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SecurityManager previous = System.getSecurityManager();
		// This manager permits everything except exit, so the reporter's exit after sending throws
		// instead of ending the JVM. The previous manager is put back in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			waitForToast();
		} finally {
			System.setSecurityManager(previous);
		}
		assertEquals("Report success.", ShadowToast.getTextOfLatestToast());
		// The server stored the upload under the log's own file name, with identical bytes.
		assertArrayEquals(Files.readAllBytes(logs[0].toPath()),
				Files.readAllBytes(new File(mServer.getReportDir(), logs[0].getName()).toPath()));
	}

	/** No report server: after its wait the reporter says so and asks again. */
	@Test
	public void aFailedUploadAsksAgain() {
		AppHost.start();
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast();
		assertEquals("Report fail, please retry.", ShadowToast.getTextOfLatestToast());
		// A new dialog, not the first one, must be the latest and showing.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != ask && ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void theMenuKeyExportsTheDatabaseAndOtherKeysDoNot() throws Exception {
		TabActivity tab = AppHost.start();
		File export = new File(Constants.PATH_ROOT + "database/", SQLiteUtil.DB_NAME);
		// Deleted first, so only this test's key presses can create the file.
		export.delete();
		// A non-menu key must leave the export absent.
		tab.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		assertFalse(export.exists());
		tab.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		// The export must match the live database byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(SQLiteUtil.DATABASE_PATH, SQLiteUtil.DB_NAME).toPath()),
				Files.readAllBytes(export.toPath()));
	}

	@Test
	public void timTestActivityShowsTheFirstProjectAndItsCategories() {
		AppHost.start();
		TimTestActivity test = Robolectric.setupActivity(TimTestActivity.class);
		ViewGroup content = (ViewGroup) test.findViewById(android.R.id.content);
		// The activity's content is a ScrollView holding a single TextView with the listing.
		String text = ((TextView) ((ScrollView) content.getChildAt(0)).getChildAt(0)).getText().toString();
		assertTrue(text, text.contains("projectCode >>> P1") && text.contains("code = C11") && text.contains("code = C12"));
		// Only the first project's categories may be listed, so C21 must not appear.
		assertFalse(text, text.contains("C21"));
	}

	private static void waitForToast() {
		long end = System.currentTimeMillis() + 20000;
		// Waits up to 20 seconds of wall time, idling the looper each round so posted toasts get
		// shown.
		while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
			try {
				AppHost.idle(100);
			} catch (SecurityException exit) {
				// A SecurityException here is the reporter's exit being blocked, which ends the
				// wait.
				return;
			}
			AppHost.sleep(100);
		}
	}
}
