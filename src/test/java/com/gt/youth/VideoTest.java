/*
 * Covers playing, downloading and sharing videos from the Hot cards and the highlight map. Cards
 * are found through the tab's LocalActivityManager and the card container, where the front card is
 * the last child. Activities the app starts are read from the application shadow and built by hand
 * with Robolectric, and dialogs and toasts are read through their shadows. Tests that need served
 * files start a ContentServer and stop it in finally; one stands up a plain HttpServer on the same
 * port, and others run with no server. Files written into the phone video library and the image
 * library are removed after each test.
 */
package com.gt.youth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.VideoView;

import com.gt.common.view.OhProgressDialog;
import com.gt.facebook.FacebookManager;
import com.gt.lib.twitter.TwitterApp;
import com.gt.youth.activity.SearchActivity;
import com.gt.youth.activity.TabActivity;
import com.gt.youth.activity.VideoPlayerActivity;
import com.gt.youth.activity.base.highlight.HighlightActivity;
import com.gt.youth.activity.phone.hot.PhoneHotActivity;
import com.gt.youth.item.ItemCardViewContainer;
import com.gt.youth.item.ItemShareDialog;
import com.gt.youth.item.ItemShareInTwitterDialog;
import com.gt.youth.service.core.VideoManager;
import com.gt.youth.util.CommonUtil;
import com.gt.youth.util.SQLiteUtil;
import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(AppTestRunner.class)
public class VideoTest {

	/**
	 * This is the link of video V1; a download of it is saved in the library under the MD5 of this
	 * string.
	 */
	private static final String V1 = "http://localhost:8086/videos/V1.mp4";

	/** The phone folder of the video library, as VideoManager names it. */
	private final File library = new File(Constants.PATH_LOCAL_VIDEO_LIBRARY + "phone");

	/** Deletes the videos and the images (thumbnails from the server) the test made. */
	@After
	public void deleteTheFiles() {
		// Runs after every test, passed or failed, so a file one test downloads cannot make a
		// video count as downloaded in the next.
		AppHost.deleteFiles(library, new File(Constants.PATH_LOCAL_IMAGE_LIBRARY));
	}

	@Test
	public void playOpensThePlayerOnTheStreamAndAfterItTheRelatedVideos() {
		TabActivity tab = AppHost.start();
		// Card 0 is the front card; with nothing stored, its play button passes the stream link
		// and extra_play_video_on_local false.
		button(tab, 0, R.id.item_common_card_view_play_button).performClick();
		Intent play = nextActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(V1, play.getParcelableExtra("extra_video_uri").toString());
		assertFalse(play.getBooleanExtra("extra_play_video_on_local", true));

		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
		// A short idle lets the loading dialog appear before the video is prepared.
		AppHost.idle(200);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof OhProgressDialog && loading.isShowing());
		VideoView video = (VideoView) player.findViewById(R.id.page_video_player);
		assertEquals(V1, shadowOf(video).getVideoURIString());
		// The listeners are called by hand with null players, because the shadow VideoView never
		// prepares or ends by itself.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertFalse(loading.isShowing());
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		// Completion finishes the player and starts the related-videos search for V1.
		assertTrue(player.isFinishing());
		assertRelatedVideosOf("V1", nextActivity());

		// No network and no local copy: the network error instead of the player.
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		button(tab, 0, R.id.item_common_card_view_play_button).performClick();
		AppHost.idle(10);
		// With no network and no local copy, no activity is started and the network error alert
		// appears instead.
		assertNull(nextActivity());
		assertNetworkError(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void thePlayerEndsOnErrorOrTimeoutAndOnlyAVideoOpensItsRelatedVideos() {
		TabActivity tab = AppHost.start();
		button(tab, 0, R.id.item_common_card_view_play_button).performClick();
		Intent play = nextActivity();
		VideoPlayerActivity failing = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
		// The error callback finishes the player and opens related videos, the same way completion
		// does.
		shadowOf((VideoView) failing.findViewById(R.id.page_video_player)).getOnErrorListener().onError(null, 1, 0);
		assertTrue(failing.isFinishing());
		assertRelatedVideosOf("V1", nextActivity());

		// The same intent is built into a second player, and this one is never prepared.
		VideoPlayerActivity waiting = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
		// The two idles bracket the timeout: the player has not finished at 39 s, and by 40.1 s
		// the network error alert is up.
		AppHost.idle(39000);
		assertFalse(waiting.isFinishing());
		AppHost.idle(1100);
		AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
		assertNetworkError(timeout);
		// The timed-out player finishes only once the alert's positive button is pressed.
		timeout.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(10);
		assertTrue(waiting.isFinishing());
		assertRelatedVideosOf("V1", nextActivity());

		// A highlight's video has no related videos.
		HighlightActivity highlights = (HighlightActivity) tab.getLocalActivityManager().getCurrentActivity();
		// A highlight box's play button opens a player; when it completes, no intent is queued, so
		// highlight videos skip the related search.
		highlightBox(highlights, "Opening Show").findViewById(R.id.item_map_message_box_play).performClick();
		VideoPlayerActivity highlight = Robolectric.buildActivity(VideoPlayerActivity.class, nextActivity()).setup().get();
		shadowOf((VideoView) highlight.findViewById(R.id.page_video_player)).getOnCompletionListener().onCompletion(null);
		assertTrue(highlight.isFinishing());
		assertNull(nextActivity());
	}

	/** Paused, the player resumes 2 s before where it stopped, also after a seek back. */
	@Test
	public void thePlayerResumesJustBeforeWhereItWasPaused() {
		TabActivity tab = AppHost.start();
		button(tab, 0, R.id.item_common_card_view_play_button).performClick();
		ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, nextActivity()).setup();
		VideoView video = (VideoView) player.get().findViewById(R.id.page_video_player);
		// seekTo(65000) then pause and resume gives 63000, which is 2000 ms back; seekTo(10000)
		// gives 8000 the same way.
		video.seekTo(65000);
		player.pause().resume();
		assertEquals(63000, video.getCurrentPosition());
		video.seekTo(10000);
		player.pause().resume();
		assertEquals(8000, video.getCurrentPosition());
	}

	/** The download thread waits for locks the test holds, so each state can be seen. */
	@Test
	public void downloadQueuesFetchesAndMarksTheVideoOnEveryView() throws Exception {
		ContentServer server = ContentServer.newest();
		server.start();
		try {
			TabActivity tab = AppHost.start();
			pushUpHighlights(tab);
			ImageView front = (ImageView) button(tab, 0, R.id.item_common_card_view_download_button);
			ImageView second = (ImageView) button(tab, 1, R.id.item_common_card_view_download_button);
			assertEquals(R.drawable.sl_common_download, icon(front));
			VideoManager manager = VideoManager.getInstance();
			// The private pre-download queue is read by reflection so the test can hold its
			// monitor.
			List<?> queue = ReflectionHelpers.getField(manager, "mPreDownloadQueue");
			// Locks are taken manager first, then queue. The queue lock is released first, so the
			// queue can drain while the manager lock still stops the transfer.
			synchronized (manager) {
				synchronized (queue) {
					front.performClick();
					AppHost.idle(10);
					// The front card's video is only queued, so it shows the waiting icon.
					assertEquals(R.drawable.btn_waiting_hor, icon(front));
					// A second tap takes it out of the queue, a third puts it back.
					front.performClick();
					AppHost.idle(10);
					assertEquals(R.drawable.sl_common_download, icon(front));
					front.performClick();
					AppHost.idle(10);
					assertEquals(R.drawable.btn_waiting_hor, icon(front));
				}
				// An empty queue means the front video has left it while the manager is still
				// locked.
				while (!queue.isEmpty()) {
					AppHost.sleep(10);
				}
				// The second card is tapped while the manager is still locked, so it waits while
				// the front one shows loading.
				second.performClick();
				AppHost.idle(10);
				assertEquals(R.drawable.btn_loading_hor, icon(front));
				assertEquals(R.drawable.btn_waiting_hor, icon(second));
			}
			// After the manager lock is released both downloads run; this polls up to 100 rounds
			// of 50 ms idle and 50 ms sleep for the second icon.
			for (int i = 0; i < 100 && icon(second) != R.drawable.btn_dl_hor; i++) {
				AppHost.idle(50);
				AppHost.sleep(50);
			}
			assertEquals(R.drawable.btn_dl_hor, icon(front));
			assertEquals(R.drawable.btn_dl_hor, icon(second));
			// Two toasts appear, one for each completed download.
			assertEquals("Download completed.", ShadowToast.getTextOfLatestToast());
			assertEquals(2, ShadowToast.shownToastCount());
			String v7 = CommonUtil.getMD5("http://localhost:8086/videos/V7.mp4".getBytes());
			// The stored copy's length must equal the served file's, so a cut-off transfer would
			// fail here.
			assertTrue(new File(library, v7).length() == new File(ContentServer.HOME + "files/videos/V7.mp4").length());
			// Exactly two files remain, one per card, with no partial or temp file left beside
			// them.
			assertEquals(2, library.list().length);
		} finally {
			server.stop();
		}
	}

	@Test
	public void aHighlightsBoxDownloadsItsVideoToo() throws Exception {
		ContentServer server = ContentServer.newest();
		server.start();
		try {
			TabActivity tab = AppHost.start();
			HighlightActivity highlights = (HighlightActivity) tab.getLocalActivityManager().getCurrentActivity();
			// The highlight box has its own download button, which goes through the same flow as a
			// card's.
			ImageView download = (ImageView) highlightBox(highlights, "Opening Show").findViewById(R.id.item_map_message_box_download);
			assertEquals(R.drawable.sl_common_download, icon(download));
			download.performClick();
			waitForToast(1);
			assertEquals("Download completed.", ShadowToast.getTextOfLatestToast());
			assertEquals(R.drawable.btn_dl_hor, icon(download));
			// The copy of H2 is stored under the MD5 of its link, like card downloads.
			assertTrue(new File(library, CommonUtil.getMD5("http://localhost:8086/videos/H2.mp4".getBytes())).exists());
		} finally {
			server.stop();
		}
	}

	/** A server that can't be reached, then one whose file differs in size from what it announces. */
	@Test
	public void aFailedDownloadIsNotKept() throws Exception {
		TabActivity tab = AppHost.start();
		pushUpHighlights(tab);
		ImageView front = (ImageView) button(tab, 0, R.id.item_common_card_view_download_button);
		// With no server on the port, the first attempt fails and the icon returns to the download
		// state.
		front.performClick();
		waitForToast(1);
		assertEquals("Download failed.", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.sl_common_download, icon(front));

		// A plain HttpServer is bound to the port the video links use, so the app reaches it
		// instead of a ContentServer.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8086), 0);
		final int[] requests = { 0 };
		server.createContext("/videos/", e -> {
			// Each response is one byte longer than the one before (100 bytes, then 101), so two
			// requests for the same video never agree on its size; requests counts them.
			byte[] body = new byte[100 + requests[0]++];
			e.sendResponseHeaders(200, body.length);
			e.getResponseBody().write(body);
			e.close();
		});
		server.start();
		try {
			front.performClick();
			waitForToast(2);
			assertEquals("Download failed.", ShadowToast.getTextOfLatestToast());
			// Exactly two requests were made, so on the mismatch the download stops without trying
			// again.
			assertEquals(2, requests[0]);
			// The failed file is not left under V1's MD5 name.
			assertFalse(new File(library, CommonUtil.getMD5(V1.getBytes())).exists());
			assertEquals(R.drawable.sl_common_download, icon(front));
		} finally {
			// stop(0) closes the server at once instead of waiting for open exchanges.
			server.stop(0);
		}
	}

	@Test
	public void afterARestartAVideoInTheLibraryIsDownloadedAndPlaysFromIt() throws Exception {
		library.mkdirs();
		File copy = new File(library, CommonUtil.getMD5(V1.getBytes()));
		// Putting a copy under the MD5 name before start makes V1 count as downloaded once the app
		// scans the library.
		Files.copy(Paths.get(ContentServer.HOME + "files/videos/V1.mp4"), copy.toPath());
		TabActivity tab = AppHost.start();
		pushUpHighlights(tab);
		assertEquals(R.drawable.btn_dl_hor, icon((ImageView) button(tab, 0, R.id.item_common_card_view_download_button)));
		button(tab, 0, R.id.item_common_card_view_play_button).performClick();
		Intent play = nextActivity();
		assertTrue(play.getBooleanExtra("extra_play_video_on_local", false));
		assertEquals("file://" + copy.getAbsolutePath(), play.getParcelableExtra("extra_video_uri").toString());
	}

	@Test
	public void shareByEmailTwitterAndFacebook() {
		// The local database is made first so the update below lands before the app reads it.
		SQLiteUtil.getInstance().createLocalDatabase();
		// The second card's video gets a 140-character English name, too long to fit in a tweet.
		SQLiteUtil.getInstance().getDatabase().execSQL("update video set name_en = ? where code = 'V2'", new Object[] { new String(new char[140]).replace('\0', 'n') });
		TabActivity tab = AppHost.start();
		// The shared title is the video name, a dash, then its project.
		String title = "Cup Final - Sports Camp";
		String link = "http://localhost:8086/web/V1";

		share(tab, 0).findViewById(R.id.dialog_share_to_friends).performClick();
		Intent mail = nextActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(title, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		CharSequence text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT);
		// The mail body is the title, the description, the link and a sign-off, separated by blank
		// lines.
		assertEquals(title + "\n\nThe final of the youth cup.\n\n" + link + "\n\nvia Youth.gov.hk", text.toString());
		// The link is a URLSpan that covers exactly the link text and no more.
		URLSpan span = ((Spanned) text).getSpans(0, text.length(), URLSpan.class)[0];
		assertEquals(link, span.getURL());
		assertEquals(link, text.subSequence(((Spanned) text).getSpanStart(span), ((Spanned) text).getSpanEnd(span)).toString());

		// Twitter: signs in, then the composer keeps the tweet within 139 characters.
		share(tab, 0).findViewById(R.id.dialog_share_to_twitter).performClick();
		AppHost.idle(10);
		Dialog composer = ShadowDialog.getLatestDialog();
		assertTrue(composer instanceof ItemShareInTwitterDialog && composer.isShowing());
		String prefix = title + "\n(" + link + ")";
		// Polls up to 100 times until the prefix holds the link, which arrives after the composer
		// opens.
		for (int i = 0; i < 100 && !AppHost.text(composer.getWindow().getDecorView(), R.id.dialog_share_twitter_content_prefix).equals(prefix); i++) {
			AppHost.idle(50);
			AppHost.sleep(20);
		}
		View root = composer.getWindow().getDecorView();
		assertEquals(prefix, AppHost.text(root, R.id.dialog_share_twitter_content_prefix));
		// The counter shows the room left, 138 minus the prefix length: the prefix is 23 + 2 + 28
		// + 1 = 54 characters, so 84 remain, and after "Go team" 77 remain.
		assertEquals(String.valueOf(138 - prefix.length()), AppHost.text(root, R.id.dialog_share_twitter_word_countor));
		EditText suffix = (EditText) root.findViewById(R.id.dialog_share_twitter_content_suffix);
		suffix.setText("Go team");
		assertEquals(String.valueOf(138 - prefix.length() - 7), AppHost.text(root, R.id.dialog_share_twitter_word_countor));
		suffix.setText(new String(new char[200]).replace('\0', 'x'));
		// A 200-character text is cut to the 84 characters of room, and the counter then reads 0.
		assertEquals(138 - prefix.length(), suffix.length());
		assertEquals("0", AppHost.text(root, R.id.dialog_share_twitter_word_countor));
		root.findViewById(R.id.dialog_share_twitter_share_btn).performClick();
		AppHost.idle(10);
		String tweet = TwitterApp.TWEETS.get(TwitterApp.TWEETS.size() - 1).getText();
		assertTrue(tweet.startsWith(prefix + " xxx"));
		// The tweet is the prefix, one space and the suffix: 54 + 1 + 84 = 139.
		assertEquals(139, tweet.length());
		assertFalse(composer.isShowing());
		// A title too long for a tweet leaves no room for text, even before the link arrives.
		share(tab, 1).findViewById(R.id.dialog_share_to_twitter).performClick();
		suffix = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_twitter_content_suffix);
		suffix.setText("x");
		// With a title too long to leave room, even one typed character is refused.
		assertEquals(0, suffix.length());

		// Facebook: logs in first, then posts.
		int posts = FacebookManager.POSTS.size();
		// Not logged in yet, the Facebook button logs in first and then posts once.
		share(tab, 0).findViewById(R.id.dialog_share_to_facebook).performClick();
		AppHost.idle(10);
		assertTrue(FacebookManager.getInstance().isLogin());
		assertEquals(posts + 1, FacebookManager.POSTS.size());
		FacebookManager.Post post = FacebookManager.POSTS.get(posts);
		assertEquals(title, post.name);
		assertEquals(link, post.link);
		// The post description joins the video text and the link with two spaces.
		assertEquals("The final of the youth cup.  " + link, post.description);
	}

	@Test
	public void aVideoHighlightIsSharedWithoutItsDescription() {
		TabActivity tab = AppHost.start();
		HighlightActivity highlights = (HighlightActivity) tab.getLocalActivityManager().getCurrentActivity();
		View share = highlightBox(highlights, "Opening Show").findViewById(R.id.item_map_message_box_share);
		share.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_to_friends).performClick();
		Intent mail = nextActivity();
		assertEquals("Opening Show - Other", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Opening Show - Other\n\nhttp://localhost:8086/web/H2\n\nvia Youth.gov.hk",
				mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		share.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_to_facebook).performClick();
		AppHost.idle(10);
		FacebookManager.Post post = FacebookManager.POSTS.get(FacebookManager.POSTS.size() - 1);
		// A highlight has no description, so only the two spaces and the link are left.
		assertEquals("  http://localhost:8086/web/H2", post.description);
	}

	/** A button of a Hot card, 0 the front card. */
	private static View button(TabActivity tab, int card, int id) {
		Activity hot = tab.getLocalActivityManager().getActivity(PhoneHotActivity.class.getName());
		ItemCardViewContainer cards = (ItemCardViewContainer) hot.findViewById(R.id.page_hot_portrait_card_view_container);
		// Cards stack with the front one last, so card n is child childCount - 1 - n: with 3
		// cards, card 1 is child 1.
		return cards.getChildAt(cards.getChildCount() - 1 - card).findViewById(id);
	}

	private static Dialog share(TabActivity tab, int card) {
		button(tab, card, R.id.item_common_card_view_share_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ItemShareDialog && dialog.isShowing());
		return dialog;
	}

	private static View highlightBox(HighlightActivity page, String name) {
		// The boxes are direct children of the map view, each matched by the text of its name
		// view.
		ViewGroup map = page.mGoogleMapView;
		for (int i = 0; i < map.getChildCount(); i++) {
			if (AppHost.text(map.getChildAt(i), R.id.item_map_message_box_name).equals(name)) {
				return map.getChildAt(i);
			}
		}
		// Fails the test when no box carries that name.
		throw new AssertionError("no box " + name);
	}

	/** Back on the main screen pushes the highlight page up and resumes the Hot tab. */
	private static void pushUpHighlights(TabActivity tab) {
		// onKeyDown and onKeyUp are called directly, and the 2000 ms idle lets the page move away
		// before the check.
		tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tab.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppHost.idle(2000);
		assertFalse(tab.isShowingHighlight());
	}

	private static int icon(ImageView view) {
		// Icons are compared by the resource id the drawable was made from.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static Intent nextActivity() {
		// Takes the next started intent from the application shadow, or null if none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void waitForToast(int count) {
		// Waits up to 200 rounds of 50 ms idle and 50 ms sleep; the final count must be exact, so
		// an extra toast also fails.
		for (int i = 0; i < 200 && ShadowToast.shownToastCount() < count; i++) {
			AppHost.idle(50);
			AppHost.sleep(50);
		}
		assertEquals(count, ShadowToast.shownToastCount());
	}

	private static void assertRelatedVideosOf(String code, Intent search) {
		// Related videos open as a SearchActivity with the related flag set and the played video's
		// code.
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertTrue(search.getBooleanExtra("extra_search_related_video", false));
		assertEquals(code, search.getStringExtra("extra_video_code"));
	}

	private static void assertNetworkError(AlertDialog dialog) {
		// Both the open state and the network error message are required of the dialog.
		assertTrue(dialog.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_network_error_content),
				shadowOf(dialog).getMessage().toString());
	}
}
