/*
 * Robolectric tests of the tab host: each bottom tab starts its page inside page_tab_content, and
 * the Hot and Latest card stacks swipe, animate and show indicator dots. They also cover the
 * landscape columns, labels that open search, the timed banner above the bottom bar, thumbnail
 * downloads and the Back and exit flow. Most tests begin with startWithoutHighlight, which presses
 * Back once to push away the highlight page that AppHost.start shows. Database edits go through
 * SQLiteUtil before the app starts, so the app reads the changed rows. Tests that download images
 * clear the library before and after, and they stop their server in finally.
 */
package com.gt.youth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gt.youth.activity.SearchActivity;
import com.gt.youth.activity.TabActivity;
import com.gt.youth.activity.phone.categories.PhoneCategoriesActivity;
import com.gt.youth.activity.phone.hot.PhoneHotActivity;
import com.gt.youth.activity.phone.latest.PhoneLatestActivity;
import com.gt.youth.activity.phone.setting.PhoneSettingActivity;
import com.gt.youth.item.ItemCardViewIndicator;
import com.gt.youth.item.ItemImageView;
import com.gt.youth.util.ImageCache;
import com.gt.youth.util.SQLiteUtil;
import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Issue 4: the main screen, the Hot and Latest tabs, the banner and the images. */
@RunWith(AppTestRunner.class)
public class MainScreenTest {

	@Test
	public void eachTabStartsItsPageAndSelectsOnlyItself() {
		TabActivity tab = startWithoutHighlight();
		// The two arrays are paired by index: clicking tabs[i] must start pages[i].
		int[] tabs = { R.id.tab_item_latest, R.id.tab_item_categories, R.id.tab_item_setting, R.id.tab_item_hot };
		Class<?>[] pages = { PhoneLatestActivity.class, PhoneCategoriesActivity.class, PhoneSettingActivity.class, PhoneHotActivity.class };
		for (int i = 0; i < tabs.length; i++) {
			tab.findViewById(tabs[i]).performClick();
			AppHost.idle(500);
			Activity page = tab.getCurrentActivity();
			assertSame(pages[i], page.getClass());
			// The page's decor view is placed directly in the tab host's content area.
			assertSame(tab.findViewById(R.id.page_tab_content), page.getWindow().getDecorView().getParent());
			for (int id : tabs) {
				// Exactly one tab is selected: the one just clicked.
				assertEquals(id == tabs[i], tab.findViewById(id).isSelected());
			}
		}
		// Hot is clicked last in the loop, so its page is current. Clicking its tab again must
		// keep the same activity and not finish it.
		Activity hot = tab.getCurrentActivity();
		tab.findViewById(R.id.tab_item_hot).performClick();
		AppHost.idle(500);
		assertSame(hot, tab.getCurrentActivity());
		assertFalse(hot.isFinishing());
	}

	@Test
	public void cardsShowTheirVideosAndEachTabKeepsItsPosition() {
		TabActivity tab = startWithoutHighlight();
		View front = frontCard(tab);
		assertEquals("Sports Camp", AppHost.text(front, R.id.item_common_card_view_title));
		assertEquals(Color.rgb(1, 86, 111), ((TextView) front.findViewById(R.id.item_common_card_view_title)).getCurrentTextColor());
		assertEquals(R.drawable.color_bg_blue, shadowOf(front.getBackground()).getCreatedFromResId());
		assertEquals("Cup Final", AppHost.text(front, R.id.item_common_card_view_name));
		assertEquals("The final of the youth cup.", AppHost.text(front, R.id.item_common_card_view_description));
		assertEquals("03:25", AppHost.text(front, R.id.item_common_card_view_video_time));
		assertEquals("12.5 MB", AppHost.text(front, R.id.item_common_card_view_video_size));
		assertEquals(Arrays.asList("football", "cup"), labels(front));
		// [3, 0] means three cards in the Hot stack, with the white dot on the first.
		assertEquals(Arrays.asList(3, 0), dots(tab));

		// A swipe moves the front card away and brings the next one forward, and the white dot
		// moves to index 1.
		swipe(front);
		assertEquals("Training Day", AppHost.text(frontCard(tab), R.id.item_common_card_view_name));
		assertEquals(Arrays.asList(3, 1), dots(tab));

		tab.findViewById(R.id.tab_item_latest).performClick();
		AppHost.idle(500);
		front = frontCard(tab);
		assertEquals("Street Dance", AppHost.text(front, R.id.item_common_card_view_name));
		assertEquals("Arts Festival", AppHost.text(front, R.id.item_common_card_view_title));
		assertEquals(R.drawable.color_bg_green, shadowOf(front.getBackground()).getCreatedFromResId());
		// Latest has four cards; after two swipes its front card is the third, at index 2.
		assertEquals(Arrays.asList(4, 0), dots(tab));
		swipe(front);
		swipe(frontCard(tab));
		assertEquals("Band Night", AppHost.text(frontCard(tab), R.id.item_common_card_view_name));

		tab.findViewById(R.id.tab_item_hot).performClick();
		AppHost.idle(500);
		// Back on Hot, its stack still shows Training Day at index 1, so each tab keeps its own
		// position.
		assertEquals("Training Day", AppHost.text(frontCard(tab), R.id.item_common_card_view_name));
		assertEquals(Arrays.asList(3, 1), dots(tab));
		tab.findViewById(R.id.tab_item_latest).performClick();
		AppHost.idle(500);
		assertEquals("Band Night", AppHost.text(frontCard(tab), R.id.item_common_card_view_name));
		assertEquals(Arrays.asList(4, 2), dots(tab));
	}

	/** Let go short of a switch, a card slides back from where it was; dragged far, it drops by at most a third of its width. */
	@Test
	public void aDraggedCardAnimatesFromWhereItWasLetGo() {
		TabActivity tab = startWithoutHighlight();
		View card = frontCard(tab);
		// Integer division: with a width of 300, third is 100.
		int third = card.getWidth() / 3;
		drag(card, 50, true);
		// Let go after 50 px, the card slides from +50 back to 0 with no vertical move.
		assertTranslation(card, 50, 0, 0, 0);
		AppHost.idle(1000);
		// Not let go, a drag of -(third + 10) (for example -110 at width 300) caps the horizontal
		// offset at -third and drops the card from 0 to third.
		drag(card, -third - 10, false);
		assertTranslation(card, -third, -third, 0, third);
	}

	@Test
	public void rotationShowsTwoRowColumnsAndRotatingBackRestoresTheCards() {
		TabActivity tab = startWithoutHighlight();
		AppHost.rotate(tab, "+land");
		Activity hot = tab.getCurrentActivity();
		// Landscape hides the bottom bar and shows the page's own header.
		assertEquals(View.GONE, tab.findViewById(R.id.page_tab_bottom_bar).getVisibility());
		assertEquals("Hot", AppHost.text(hot.getWindow().getDecorView(), R.id.item_base_landscape_header_title));
		// The horizontal list holds columns of two rows each. Hot's three videos fill four slots,
		// and the last slot is hidden and recorded as null.
		ViewGroup columns = (ViewGroup) ((ViewGroup) hot.findViewById(R.id.item_base_landscape_horizontal_list)).getChildAt(0);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < columns.getChildCount(); i++) {
			ViewGroup column = (ViewGroup) columns.getChildAt(i);
			for (int j = 0; j < column.getChildCount(); j++) {
				View item = column.getChildAt(j);
				shown.add(item.getVisibility() == View.VISIBLE ? AppHost.text(item, R.id.item_base_landscape_item_video_title) : null);
			}
		}
		assertEquals(Arrays.asList("Cup Final", "Training Day", "Band Night", null), shown);

		AppHost.rotate(tab, "+port");
		assertEquals(View.VISIBLE, tab.findViewById(R.id.page_tab_bottom_bar).getVisibility());
		// Back in portrait, the bottom bar returns and the Hot card stack holds the same three
		// videos in order.
		assertEquals(Arrays.asList("Cup Final", "Training Day", "Band Night"), AppHost.hotCardNames(tab));
	}

	/** A video whose keyword column is empty still shows its card, with no labels. */
	@Test
	public void aVideoWithoutKeywordsShowsItsCard() {
		// The local database must exist before it is edited, and the edit must come before the app
		// starts so the app reads the empty keyword.
		SQLiteUtil.getInstance().createLocalDatabase();
		SQLiteUtil.getInstance().getDatabase().execSQL("update video set keyword_en = '' where code = 'V1'");
		View front = frontCard(startWithoutHighlight());
		assertEquals("Cup Final", AppHost.text(front, R.id.item_common_card_view_name));
		assertEquals("Sports Camp", AppHost.text(front, R.id.item_common_card_view_title));
		// An empty keyword column gives no labels at all rather than one empty label.
		assertEquals(Arrays.asList(), labels(front));
	}

	@Test
	public void aCardLabelOpensTheSearchForIt() {
		TabActivity tab = startWithoutHighlight();
		ViewGroup labels = (ViewGroup) frontCard(tab).findViewById(R.id.item_common_card_view_label_container);
		// Label child 1 is "cup", the second of the card's labels checked in the cards test.
		labels.getChildAt(1).performClick();
		Intent search = shadowOf((Activity) tab).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("cup", search.getStringExtra("extra_search_keyword"));
	}

	@Test
	public void theBannerShowsOverTheBottomBarForFiveSecondsAndOpensItsLink() throws Exception {
		// The banner image is saved to the local image library under this name.
		File image = new File(Constants.PATH_LOCAL_IMAGE_LIBRARY, "banner.png");
		clearImageLibrary();
		ContentServer server = ContentServer.newest();
		server.start();
		try {
			TabActivity tab = AppHost.start();
			View banner = tab.findViewById(R.id.page_tab_banner_view);
			// Waits up to 30 s of real time while the banner download and the posted show run.
			long end = System.currentTimeMillis() + 30000;
			while (banner.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
				AppHost.idle(50);
				AppHost.sleep(20);
			}
			assertTrue(image.exists());
			// Back pushes the highlight page up so the tabs can be switched.
			AppHost.back(tab);
			tab.findViewById(R.id.tab_item_latest).performClick();
			// The cards' image tasks advance the looper clock in the background (SystemClock.sleep).
			AppHost.settle();
			// The banner's five-second span is timed from here, just before Hot is shown again.
			long shown = SystemClock.uptimeMillis();
			tab.findViewById(R.id.tab_item_hot).performClick();
			assertEquals(View.VISIBLE, banner.getVisibility());
			// The banner sits above the bottom bar rather than covering it.
			assertEquals(R.id.page_tab_bottom_bar, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRule(RelativeLayout.ABOVE));
			banner.performClick();
			Intent link = shadowOf((Activity) tab).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertEquals("http://localhost:8086/web/banner", link.getDataString());
			// With no app that opens the link, a tap does nothing.
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
			banner.performClick();
			AppHost.settle();
			// Idles until 4900 ms after the banner showed: it must still be visible. Another 200
			// ms brings it to 5100 ms, and it must be gone.
			AppHost.idle(shown + 4900 - SystemClock.uptimeMillis());
			assertEquals(View.VISIBLE, banner.getVisibility());
			AppHost.idle(200);
			assertEquals(View.GONE, banner.getVisibility());
		} finally {
			server.stop();
			clearImageLibrary();
		}
	}

	/** A banner image that comes empty shows nothing; the image is fetched again. */
	@Test
	public void anEmptyBannerImageShowsNothing() throws Exception {
		clearImageLibrary();
		// A bare server on the content server's port answers the banner image with a 200 and no
		// body (length -1) and counts the requests.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8086), 0);
		final AtomicInteger requests = new AtomicInteger();
		server.createContext("/images/banner_en.png", e -> {
			e.sendResponseHeaders(200, -1);
			e.close();
			requests.incrementAndGet();
		});
		server.start();
		try {
			TabActivity tab = AppHost.start();
			for (int i = 0; i < 300 && requests.get() < 2; i++) {
				AppHost.idle(50);
				AppHost.sleep(50);
			}
			// Two requests mean the empty image was fetched again. The banner stays GONE because
			// nothing was shown.
			assertEquals(2, requests.get());
			assertEquals(View.GONE, tab.findViewById(R.id.page_tab_banner_view).getVisibility());
		} finally {
			server.stop(0);
			clearImageLibrary();
		}
	}

	@Test
	public void noActiveBannerShowsNothing() throws Exception {
		File image = new File(Constants.PATH_LOCAL_IMAGE_LIBRARY, "banner.png");
		clearImageLibrary();
		// The banner image is copied in beforehand, so only the banner's end date decides whether
		// it shows.
		image.getParentFile().mkdirs();
		Files.copy(new File(ContentServer.HOME + "files/images/banner_en.png").toPath(), image.toPath());
		try {
			SQLiteUtil.getInstance().createLocalDatabase();
			// An end date in the past leaves no active banner. Switching to Latest and back to
			// Hot, which shows an active banner, must then show nothing.
			SQLiteUtil.getInstance().getDatabase().execSQL("update banner set end_datetime = ?", new Object[] { "2012-06-30 00:00:00" });
			TabActivity tab = startWithoutHighlight();
			tab.findViewById(R.id.tab_item_latest).performClick();
			tab.findViewById(R.id.tab_item_hot).performClick();
			AppHost.idle(1000);
			assertEquals(View.GONE, tab.findViewById(R.id.page_tab_banner_view).getVisibility());
		} finally {
			clearImageLibrary();
		}
	}

	@Test
	public void aThumbnailIsThePlaceholderUntilItsImageIsDownloaded() throws Exception {
		clearImageLibrary();
		ContentServer server = ContentServer.newest();
		server.start();
		try {
			// A new process starts with empty image caches (the soft one is static).
			ImageCache.getInstance().clearAll();
			TabActivity tab = AppHost.start();
			// The image file's name is the last path segment of the first hot video's card image
			// URL.
			String url = ((YouthApplication) tab.getApplication()).getDBReader().readHotVideos().get(0).getCardViewImage();
			File image = new File(Constants.PATH_LOCAL_IMAGE_LIBRARY, url.substring(url.lastIndexOf('/') + 1));
			// The Hot page is fetched by its class name from the local activity manager that
			// TabActivity keeps.
			Activity hot = tab.getLocalActivityManager().getActivity(PhoneHotActivity.class.getName());
			ItemImageView thumb = (ItemImageView) frontCard(hot).findViewById(R.id.item_common_card_view_video_thumb);
			Bitmap placeholder = ImageCache.getInstance().getDefaultBitmap();
			long end = System.currentTimeMillis() + 30000;
			Bitmap shown;
			while ((shown = ((BitmapDrawable) thumb.getDrawable()).getBitmap()) == placeholder && System.currentTimeMillis() < end) {
				AppHost.idle(50);
				AppHost.sleep(20);
				// Checked on every round: as long as no file exists, the placeholder must still be
				// shown, so the image is saved before it is displayed.
				assertTrue(image.exists() || ((BitmapDrawable) thumb.getDrawable()).getBitmap() == placeholder);
			}
			assertTrue(image.exists());
			// The served image's width tells the downloaded bitmap apart from the placeholder.
			assertEquals(32, shown.getWidth());
		} finally {
			server.stop();
			clearImageLibrary();
		}
	}

	@Test
	public void backPushesTheHighlightUpThenAsksBeforeExit() {
		TabActivity tab = AppHost.start();
		assertTrue(tab.isShowingHighlight());
		// The first Back only pushes the highlight page up, so the latest alert dialog stays the
		// same object.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		AppHost.back(tab);
		assertFalse(tab.isShowingHighlight());
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		AppHost.back(tab);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(tab.getString(R.string.tip_confrim_exit), shadowOf(dialog).getMessage().toString());
		// The negative button dismisses the exit dialog; the app keeps running.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.idle(100);
		assertFalse(dialog.isShowing());
	}

	/** A new install has no downloaded images; a test's downloads are deleted after it. */
	private static void clearImageLibrary() {
		AppHost.deleteFiles(new File(Constants.PATH_LOCAL_IMAGE_LIBRARY));
	}

	/** Starts the app and pushes the highlight page up with Back, as a user reaching the tabs does. */
	private static TabActivity startWithoutHighlight() {
		TabActivity tab = AppHost.start();
		AppHost.back(tab);
		return tab;
	}

	/** The system's part of a rotation: new resources, then the application's configuration callback. */
	private static View frontCard(TabActivity tab) {
		// Uses the tab's current page; the overload below finds the card there.
		return frontCard(tab.getCurrentActivity());
	}

	private static View frontCard(Activity page) {
		ViewGroup cards = (ViewGroup) page.findViewById(R.id.page_hot_portrait_card_view_container);
		// Cards are stacked, and the last child is drawn on top, so it is the front card. With an
		// empty stack getChildAt(-1) gives null.
		return cards.getChildAt(cards.getChildCount() - 1);
	}

	private static List<String> labels(View card) {
		// Label texts in child order, which is the order the card shows them.
		ViewGroup container = (ViewGroup) card.findViewById(R.id.item_common_card_view_label_container);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < container.getChildCount(); i++) {
			labels.add(((TextView) container.getChildAt(i)).getText().toString());
		}
		return labels;
	}

	/** Drags a card sideways by dx, and lets it go when asked. */
	private static void drag(View card, float dx, boolean letGo) {
		long now = SystemClock.uptimeMillis();
		float x = card.getWidth() / 2f;
		// Down at the card's horizontal centre, then a move 50 ms later offset by dx. The up event
		// is sent only when letGo is true.
		card.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 100, 0));
		card.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + dx, 100, 0));
		if (letGo) {
			card.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + dx, 100, 0));
		}
	}

	/** The card's animation, as offsets from its place. */
	private static void assertTranslation(View card, float fromX, float toX, float fromY, float toY) {
		// The from and to values are private fields of TranslateAnimation, read by reflection and
		// compared exactly (delta 0).
		TranslateAnimation animation = (TranslateAnimation) card.getAnimation();
		assertEquals(fromX, (Float) ReflectionHelpers.getField(animation, "mFromXValue"), 0);
		assertEquals(toX, (Float) ReflectionHelpers.getField(animation, "mToXValue"), 0);
		assertEquals(fromY, (Float) ReflectionHelpers.getField(animation, "mFromYValue"), 0);
		assertEquals(toY, (Float) ReflectionHelpers.getField(animation, "mToYValue"), 0);
	}

	/** Drags a card sideways past a third of its width. */
	private static void swipe(View card) {
		// Half the width is past the one-third limit, so the card switches. The idle lets its
		// animation and the stack's update finish.
		drag(card, card.getWidth() / 2f, false);
		AppHost.idle(1000);
	}

	/** The indicator's grey dots and the index of its white one, from what it draws. */
	private static List<Integer> dots(TabActivity tab) {
		// A Canvas that only records the x of each drawn circle, split by colour, reads the
		// indicator's dots without pixels. The white dot is drawn at the same x as one grey dot,
		// so the index of its x among the grey ones is the current card. For example, four grey
		// dots with the white one at the third x give [4, 2].
		final List<Float> grey = new ArrayList<Float>();
		final List<Float> white = new ArrayList<Float>();
		ItemCardViewIndicator indicator = (ItemCardViewIndicator) tab.getCurrentActivity().findViewById(R.id.page_hot_portrait_card_view_indicator);
		indicator.draw(new Canvas() {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				(paint.getColor() == Color.WHITE ? white : grey).add(cx);
			}
		});
		// Exactly one white dot must be drawn, or indexOf would be taken from an arbitrary circle.
		assertEquals(1, white.size());
		return Arrays.asList(grey.size(), grey.indexOf(white.get(0)));
	}
}
