/*
 * Exercises the settings tab: switching language, Facebook and Twitter login, clearing downloaded
 * videos, and About. Each test starts the app through AppHost, opens settings with its tab button,
 * and reads texts from the decor view of the tab's current embedded activity. Because that
 * activity can change after a click, current(tab) is called again wherever the test needs the page
 * now shown. Alerts are read from the latest shadow AlertDialog, so each check sees whichever
 * dialog was built last. Login state is read back through FacebookManager and a separate
 * TwitterApp, and the push language through a static field of GCMManager.
 */
package com.gt.youth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gt.facebook.FacebookManager;
import com.gt.gcm.GCMManager;
import com.gt.lib.twitter.TwitterApp;
import com.gt.youth.activity.TabActivity;
import com.gt.youth.activity.phone.setting.PhoneSettingAboutActivity;
import com.gt.youth.activity.phone.setting.PhoneSettingActivity;
import com.gt.youth.pojo.data.VideoVO;
import com.gt.youth.service.core.VideoManager;
import com.gt.youth.util.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Issue 8: Settings and About. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

	@Test
	public void languageSwitchesTextsAndDataAndIsKeptAcrossARestart() {
		TabActivity tab = AppHost.start();
		View page = openSettings(tab);
		assertEquals("English", AppHost.text(page, R.id.page_setting_language_on_btn));

		// The language button toggles: the first click moves from English to Chinese, and the
		// later click back to English.
		page.findViewById(R.id.page_setting_language_on_btn).performClick();
		AppHost.idle(500);
		// The page is looked up again after the switch, so the checks read what the tab shows now
		// rather than the view found before the click.
		page = current(tab);
		// The switch also registers push again, this time under the new language name.
		assertEquals("Traditional_Chinese", GCMManager.registeredLanguage);
		assertEquals("熱門", AppHost.text(tab.findViewById(R.id.tab_item_hot), R.id.item_tab_item_name));
		assertEquals("精彩活動", AppHost.text(tab.getWindow().getDecorView(), R.id.page_tab_highlight_title));
		assertEquals("中文", AppHost.text(page, R.id.page_setting_language_on_btn));
		assertEquals("關於我們", AppHost.text(page, R.id.page_setting_about_btn));

		// Data in the categories page, as well as resource strings, comes back in the chosen
		// language.
		tab.findViewById(R.id.tab_item_categories).performClick();
		AppHost.idle(500);
		page = current(tab);
		assertEquals("運動營", AppHost.text(page, R.id.page_categories_project_title));
		assertEquals("足球", AppHost.text(page, R.id.page_categories_categoryTitle));
		assertEquals("盃賽決賽", AppHost.text(page, R.id.item_categories_child_description));

		// Started again, the app keeps the language; switching again returns to English.
		tab = AppHost.start();
		// Calling AppHost.start again builds the app anew; the Chinese tab label proves the choice
		// was stored and not only held in memory.
		assertEquals("設定", AppHost.text(tab.findViewById(R.id.tab_item_setting), R.id.item_tab_item_name));
		openSettings(tab).findViewById(R.id.page_setting_language_on_btn).performClick();
		AppHost.idle(500);
		assertEquals("English", GCMManager.registeredLanguage);
		assertEquals("Hot", AppHost.text(tab.findViewById(R.id.tab_item_hot), R.id.item_tab_item_name));
		// current(tab) is used because the settings page is looked up again after the switch.
		assertEquals("About Us", AppHost.text(current(tab), R.id.page_setting_about_btn));
	}

	@Test
	public void facebookLogsInWithTheSuccessDialogAndLogsOut() {
		TabActivity tab = AppHost.start();
		View page = openSettings(tab);
		assertEquals("Log in", AppHost.text(page, R.id.page_setting_facebook_login_btn));

		page.findViewById(R.id.page_setting_facebook_login_btn).performClick();
		AppHost.idle(500);
		// The success alert is read as the message of the latest AlertDialog.
		assertEquals("Logged in successfully.", latestAlertMessage());
		// The same page reference is reused here, and the button label itself flips to Log out.
		assertEquals("Log out", AppHost.text(page, R.id.page_setting_facebook_login_btn));

		page.findViewById(R.id.page_setting_facebook_login_btn).performClick();
		AppHost.idle(500);
		assertFalse(FacebookManager.getInstance().isLogin());
		assertEquals("Log in", AppHost.text(page, R.id.page_setting_facebook_login_btn));
		// After logout the latest dialog must be closed, so no alert is left on screen.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void twitterLogsInWithTheSuccessDialogAndLogsOut() {
		TabActivity tab = AppHost.start();
		View page = openSettings(tab);
		// A separate TwitterApp built with the same credentials reads the access token, so the
		// login is checked from outside the page's own instance.
		TwitterApp twitter = new TwitterApp(tab, "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");

		page.findViewById(R.id.page_setting_twitter_login_btn).performClick();
		AppHost.idle(500);
		assertEquals("Logged in successfully.", latestAlertMessage());
		assertEquals("Log out", AppHost.text(page, R.id.page_setting_twitter_login_btn));
		assertTrue(twitter.hasAccessToken());

		page.findViewById(R.id.page_setting_twitter_login_btn).performClick();
		// Logout needs no idle: the token is already gone right after the click.
		assertFalse(twitter.hasAccessToken());
		assertEquals("Log in", AppHost.text(page, R.id.page_setting_twitter_login_btn));
	}

	/** Without a network, Facebook answers with the network error dialog and Twitter stays out. */
	@Test
	public void withoutNetworkNeitherLogsIn() {
		TabActivity tab = AppHost.start();
		View page = openSettings(tab);
		// A null active network makes the app see no connection for the rest of this test.
		shadowOf((ConnectivityManager) tab.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		page.findViewById(R.id.page_setting_facebook_login_btn).performClick();
		AppHost.idle(500);
		assertEquals(tab.getString(R.string.tip_network_error_content), latestAlertMessage());
		assertFalse(FacebookManager.getInstance().isLogin());

		page.findViewById(R.id.page_setting_twitter_login_btn).performClick();
		AppHost.idle(500);
		// A fresh TwitterApp finds no token, so nothing was stored without a network.
		assertFalse(new TwitterApp(tab, "YOUR_TWITTER_CONSUMER_KEY", "").hasAccessToken());
		assertEquals("Log in", AppHost.text(page, R.id.page_setting_twitter_login_btn));
	}

	@Test
	public void clearContentRemovesTheDownloadedVideosButKeepsTempFiles() throws Exception {
		// This is the phone folder of the video library, where a download is stored under the MD5
		// of its link.
		File dir = new File(Constants.PATH_LOCAL_VIDEO_LIBRARY + "phone");
		String link = "http://localhost:8086/videos/V1.mp4";
		try {
			dir.mkdirs();
			// A file named by the MD5 of V1's link, created before start, makes V1 count as
			// downloaded.
			new File(dir, CommonUtil.getMD5(link.getBytes())).createNewFile();
			// a.temp is not named by a link hash and must survive the clear.
			new File(dir, "a.temp").createNewFile();
			TabActivity tab = AppHost.start();
			VideoVO video = ((YouthApplication) tab.getApplication()).getDBReader().readVideoByVideoCode("V1");
			// The state is expected to be 3 before clearing and 0 after; the clear must cause that
			// change.
			assertEquals(3, VideoManager.getInstance().getDownloadState(video));
			View page = openSettings(tab);

			page.findViewById(R.id.page_setting_clear_btn).performClick();
			// The clear button first asks for confirmation; nothing is deleted until the positive
			// button is pressed.
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Delete all downloaded videos?", shadowOf(confirm).getMessage());
			confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Polls for up to 10 s for the finished alert, idling the main looper and sleeping
			// between checks so work outside the test thread can go on.
			long end = System.currentTimeMillis() + 10000;
			while (!"Downloaded videos deleted.".equals(latestAlertMessage()) && System.currentTimeMillis() < end) {
				AppHost.idle(50);
				AppHost.sleep(20);
			}

			// The ProgressDialog may already be dismissed, so it is searched among all dialogs
			// shown, not only the latest one.
			assertTrue(waitDialogWasShown());
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			// Only the temp file is left in the folder.
			assertArrayEquals(new String[] { "a.temp" }, dir.list());
			assertEquals(0, VideoManager.getInstance().getDownloadState(video));
		} finally {
			// Cleanup runs even when an assertion fails; deleting a file that is already gone just
			// returns false.
			new File(dir, "a.temp").delete();
			new File(dir, CommonUtil.getMD5(link.getBytes())).delete();
		}
	}

	@Test
	public void aboutOpensInTheTabBackReturnsAndTheTabReopensTheLastShown() {
		TabActivity tab = AppHost.start();
		openSettings(tab).findViewById(R.id.page_setting_about_btn).performClick();
		AppHost.idle(500);
		// About opens inside the tab as its current activity.
		assertTrue(tab.getCurrentActivity() instanceof PhoneSettingAboutActivity);
		assertTrue(showsText(current(tab), tab.getString(R.string.setting_about_us_content)));

		tab.findViewById(R.id.tab_item_hot).performClick();
		AppHost.idle(500);
		// Returning to settings from another tab shows About again, the last page shown there.
		openSettings(tab);
		assertTrue(tab.getCurrentActivity() instanceof PhoneSettingAboutActivity);

		// Back is sent as a down and up pair through dispatchKeyEvent, the same path a key press
		// takes.
		tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppHost.idle(500);
		assertTrue(tab.getCurrentActivity() instanceof PhoneSettingActivity);
		tab.findViewById(R.id.tab_item_hot).performClick();
		AppHost.idle(500);
		openSettings(tab);
		assertTrue(tab.getCurrentActivity() instanceof PhoneSettingActivity);
	}

	private static View current(TabActivity tab) {
		// Returns the decor view of the tab's current embedded activity; call it again whenever
		// the shown page may have changed.
		return tab.getCurrentActivity().getWindow().getDecorView();
	}

	private static View openSettings(TabActivity tab) {
		tab.findViewById(R.id.tab_item_setting).performClick();
		AppHost.idle(500);
		return current(tab);
	}

	private static boolean showsText(View view, String text) {
		// Searches the view tree depth first; a TextView counts only when its whole text equals
		// text, so partial matches fail.
		if (view instanceof TextView) {
			return text.equals(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (showsText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static String latestAlertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no AlertDialog exists yet; otherwise String.valueOf turns the message
		// into a String, and a null message becomes "null".
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	private static boolean waitDialogWasShown() {
		// Goes through every dialog shown during the test, since the wait dialog is usually closed
		// by the time this is called.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog) {
				return true;
			}
		}
		return false;
	}
}
