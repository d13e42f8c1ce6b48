/*
 * Robolectric tests drive the highlight map page, which TabActivity hosts in its local activity
 * manager. They start the app through AppHost, then click the map's message boxes, the detail
 * pager, the locate-me button and the language setting, and they rotate the screen. The helpers
 * reach the page as the tab's current activity, along with its LocationManager, a box found by its
 * shown name, and the open ItemHighlightDetailContainer found by walking the decor view. Each step
 * that posts UI work is followed by AppHost.idle, so the posted work runs before anything is
 * asserted. Tests that need downloaded images start a ContentServer, and in finally they always
 * stop it and delete the local image library.
 */
package com.gt.youth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.gt.youth.activity.TabActivity;
import com.gt.youth.activity.VideoPlayerActivity;
import com.gt.youth.activity.base.highlight.HighlightActivity;
import com.gt.youth.item.CommonPhoneCallDialog;
import com.gt.youth.item.ItemHighlightDetailContainer;
import com.gt.youth.item.ItemShareDialog;
import com.gt.youth.pojo.data.HighlightVO;
import com.gt.youth.util.ImageCache;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(AppTestRunner.class)
public class HighlightsTest {

	/** Boxes H1 (event), H2 (video), H3 (event), in the order of the highlights. */
	@Test
	public void thePageShowsABoxPerHighlightAndKeepsTheSelectionOverAResume() throws Exception {
		// The server feeds the thumbnail downloads awaited below and is stopped in finally even
		// when an assertion fails.
		ContentServer server = ContentServer.newest();
		server.start();
		try {
			TabActivity tab = AppHost.start();
			assertTrue(tab.isShowingHighlight());
			HighlightActivity page = page(tab);
			ViewGroup map = page.mGoogleMapView;
			// One box per highlight, in the same order as mHighlights: the loop pairs box i with
			// highlight i.
			assertEquals(3, map.getChildCount());
			String[] names = { "Youth Marathon", "Opening Show", "Art Fair" };
			for (int i = 0; i < 3; i++) {
				View box = map.getChildAt(i);
				assertEquals(names[i], AppHost.text(box, R.id.item_map_message_box_name));
				// The box is pinned through its MapView.LayoutParams point, and the point's E6
				// values equal the stored coordinates, so highlights keep latitude and longitude
				// as microdegree integers.
				GeoPoint point = ((MapView.LayoutParams) box.getLayoutParams()).point;
				assertEquals(page.mHighlights.get(i).getLatitude(), point.getLatitudeE6());
				assertEquals(page.mHighlights.get(i).getLongitude(), point.getLongitudeE6());
				// Only the video highlight shows the play and download buttons; event boxes have
				// both GONE.
				int shown = names[i].equals("Opening Show") ? View.VISIBLE : View.GONE;
				assertEquals(shown, box.findViewById(R.id.item_map_message_box_play).getVisibility());
				assertEquals(shown, box.findViewById(R.id.item_map_message_box_download).getVisibility());
			}
			// The thumbnails come from the server through the image cache.
			for (int i = 0; i < 200 && isDefaultThumb(map.getChildAt(0)); i++) {
				AppHost.idle(100);
				AppHost.sleep(50);
			}
			assertFalse(isDefaultThumb(map.getChildAt(0)));
			// Resumed before any selection, the page builds its boxes anew in place of the old ones.
			new Instrumentation().callActivityOnPause(tab);
			new Instrumentation().callActivityOnResume(tab);
			AppHost.idle(500);
			assertEquals(3, map.getChildCount());

			// box() looks boxes up by name rather than by index, because a selected box is brought
			// to the front and changes its index.
			box(map, "Art Fair").performClick();
			AppHost.idle(1000);
			assertSelected(map, "Art Fair");
			// The system pauses and resumes the main screen (another activity came and went).
			new Instrumentation().callActivityOnPause(tab);
			new Instrumentation().callActivityOnResume(tab);
			AppHost.idle(500);
			assertSelected(map, "Art Fair");
		} finally {
			// Deleting the image library keeps the downloaded thumbnails from making later tests
			// skip their downloads.
			server.stop();
			AppHost.deleteFiles(new File(Constants.PATH_LOCAL_IMAGE_LIBRARY));
		}
	}

	/** Switched to Traditional Chinese in the settings: the page pushed down again takes it. */
	@Test
	public void theDetailIsInTheChosenLanguage() {
		TabActivity tab = AppHost.start();
		// Touching the page's own bar pushes the highlight page up, so the settings tab can be
		// reached.
		touch(page(tab).findViewById(R.id.page_map_highlight_bar));
		AppHost.idle(1000);
		tab.findViewById(R.id.tab_item_setting).performClick();
		AppHost.idle(500);
		// The language button lives on the settings page, so it is found through the tab's current
		// activity rather than through the tab itself.
		tab.getLocalActivityManager().getCurrentActivity().findViewById(R.id.page_setting_language_on_btn).performClick();
		AppHost.idle(500);
		// Pulling the page down from the main screen's bar shows it again after the language
		// change; page(tab) is read afterwards to get the page now shown.
		touch(tab.findViewById(R.id.page_tab_highlight_bar));
		AppHost.idle(1000);
		HighlightActivity page = page(tab);
		assertEquals("精彩活動", AppHost.text(page.getWindow().getDecorView(), R.id.page_map_highlight_bar_text));
		// Boxes are looked up by their translated names, so this also checks that the box labels
		// follow the language.
		box(page.mGoogleMapView, "青年馬拉松").performClick();
		AppHost.idle(1000);
		View detail = shownDetail(pager(page));
		assertEquals("類別：", AppHost.text(detail, R.id.item_highlight_detail_category_text));
		assertEquals("運動", AppHost.text(detail, R.id.item_highlight_detail_category));
	}

	@Test
	public void anEventsBoxOpensThePagerAtItWithItsDetailsAndActions() {
		TabActivity tab = AppHost.start();
		HighlightActivity page = page(tab);
		// Clicking an event's box opens the detail pager at that event.
		box(page.mGoogleMapView, "Youth Marathon").performClick();
		AppHost.idle(1000);
		ItemHighlightDetailContainer pager = pager(page);
		assertEquals("Youth Marathon", AppHost.text(pager, R.id.page_highlight_detail_name));
		View detail = shownDetail(pager);
		assertEquals("Category:", AppHost.text(detail, R.id.item_highlight_detail_category_text));
		assertEquals("Sports", AppHost.text(detail, R.id.item_highlight_detail_category));
		assertEquals("Date:", AppHost.text(detail, R.id.item_highlight_detail_date_text));
		assertEquals("1 Dec", AppHost.text(detail, R.id.item_highlight_detail_date));
		assertEquals("Venue:", AppHost.text(detail, R.id.item_highlight_detail_venue_text));
		assertEquals("Central Harbourfront", AppHost.text(detail, R.id.item_highlight_detail_venue));
		assertEquals("Ticket price:", AppHost.text(detail, R.id.item_highlight_detail_ticket_price_text));
		assertEquals("Free", AppHost.text(detail, R.id.item_highlight_detail_ticket_price));
		assertEquals("Tickets from:", AppHost.text(detail, R.id.item_highlight_detail_ticket_price_office_text));
		assertEquals("Online", AppHost.text(detail, R.id.item_highlight_detail_ticket_price_office));

		// More info and the phone call of the shown event.
		detail.findViewById(R.id.item_highlight_detail_more_info).performClick();
		// Each getNextStartedActivity call takes the next recorded intent, so the dial intent
		// further down is read separately from this one.
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://localhost:8086/web/H1", web.getDataString());
		detail.findViewById(R.id.item_highlight_detail_call_phone).performClick();
		// The phone dialog must be the app's CommonPhoneCallDialog and already showing. Its text
		// holds the number that the call intent then dials.
		Dialog call = ShadowDialog.getLatestDialog();
		assertTrue(call instanceof CommonPhoneCallDialog && call.isShowing());
		assertEquals("21234567", AppHost.text(call.getWindow().getDecorView(), R.id.item_setting_hotline_dialog_desc));
		call.findViewById(R.id.item_setting_hotline_dialog_call_btn).performClick();
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:21234567", dial.getDataString());

		// Left and right page through the events, wrapping around; the title follows.
		pager.findViewById(R.id.page_highlight_detail_srcll_right).performClick();
		AppHost.idle(1000);
		assertEquals("Art Fair", AppHost.text(pager, R.id.page_highlight_detail_name));
		pager.findViewById(R.id.page_highlight_detail_srcll_right).performClick();
		AppHost.idle(1000);
		assertEquals("Youth Marathon", AppHost.text(pager, R.id.page_highlight_detail_name));
		pager.findViewById(R.id.page_highlight_detail_srcll_left).performClick();
		AppHost.idle(1000);
		assertEquals("Art Fair", AppHost.text(pager, R.id.page_highlight_detail_name));
		// The middle detail page changes along with the title, as the venue shows.
		assertEquals("Wan Chai Park", AppHost.text(shownDetail(pager), R.id.item_highlight_detail_venue));

		// Share offers the shown highlight.
		pager.findViewById(R.id.page_highlight_detail_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof ItemShareDialog && share.isShowing());
		// Sharing to friends starts an intent whose subject is the shown highlight's name followed
		// by " - Other".
		share.findViewById(R.id.dialog_share_to_friends).performClick();
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("Art Fair - Other", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// Close removes the pager and centres the map on the highlight it showed.
		pager.findViewById(R.id.page_highlight_detail_close).performClick();
		AppHost.idle(500);
		// After close no ItemHighlightDetailContainer is left anywhere in the window, so find
		// returns null.
		assertNull(pager(page));
		// Index 2 is Art Fair, because mHighlights follows the box order checked in the first
		// test.
		HighlightVO artFair = page.mHighlights.get(2);
		// The controller's private mCenter field is read by reflection to get the point the map
		// was last centred on.
		GeoPoint centre = ReflectionHelpers.getField(page.getMapViewControler(), "mCenter");
		assertEquals(artFair.getLatitude(), centre.getLatitudeE6());
		assertEquals(artFair.getLongitude(), centre.getLongitudeE6());
	}

	/** The boxes count every highlight and the pager only the events: each side marks the other's item. */
	@Test
	public void thePagerAndTheBoxesAgreeAcrossAVideoHighlight() {
		// Box indexes count all three highlights, while pager indexes count only the two events,
		// so each side must map its position onto the other's.
		TabActivity tab = AppHost.start();
		HighlightActivity page = page(tab);
		ViewGroup map = page.mGoogleMapView;
		box(map, "Art Fair").performClick();
		AppHost.idle(1000);
		ItemHighlightDetailContainer pager = pager(page);
		assertEquals("Art Fair", AppHost.text(pager, R.id.page_highlight_detail_name));
		assertEquals("Wan Chai Park", AppHost.text(shownDetail(pager), R.id.item_highlight_detail_venue));
		// Left from Art Fair (pager 1, box 2) goes to Youth Marathon (pager 0, box 0). The
		// selection must land on box 0 and not on box 1, which is the video.
		pager.findViewById(R.id.page_highlight_detail_srcll_left).performClick();
		AppHost.idle(1000);
		assertEquals("Youth Marathon", AppHost.text(pager, R.id.page_highlight_detail_name));
		assertSelected(map, "Youth Marathon");
	}

	@Test
	public void aVideoHighlightsBoxPlaysIt() {
		TabActivity tab = AppHost.start();
		// A video's box opens no pager. The click starts the player at once, so no idle is needed
		// before reading the intent.
		box(page(tab).mGoogleMapView, "Opening Show").performClick();
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		// The URI extra is a Parcelable compared by its string. The boolean defaults to true here,
		// so a missing extra also fails the check.
		assertEquals("http://localhost:8086/videos/H2.mp4", play.getParcelableExtra("extra_video_uri").toString());
		assertFalse(play.getBooleanExtra("extra_play_video_on_local", true));
	}

	@Test
	public void locateMeCentresTheMapOnTheFixWhichIsKeptOverAPause() {
		TabActivity tab = AppHost.start();
		HighlightActivity page = page(tab);
		// Latitude 22.3 and longitude 114.2 become 22300000 and 114200000 in the E6 values checked
		// below.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.3);
		fix.setLongitude(114.2);
		// The shadow manager hands the fix to the listeners the page registered; after idling, the
		// page shows a single ItemizedOverlay for it.
		shadowOf(locations(page)).simulateLocation(fix);
		AppHost.idle(100);
		assertEquals(1, page.mGoogleMapView.getOverlays().size());
		assertTrue(page.mGoogleMapView.getOverlays().get(0) instanceof ItemizedOverlay);
		page.mLocateMeButton.performClick();
		assertCentre(page, 22300000, 114200000);

		// Pushed up from its own bar (paused and gone) and down again from the main screen's: the new
		// page has no fix of its own.
		touch(page.findViewById(R.id.page_map_highlight_bar));
		AppHost.idle(2000);
		assertFalse(tab.isShowingHighlight());
		touch(tab.findViewById(R.id.page_tab_highlight_bar));
		AppHost.idle(2000);
		// Pulling the page down creates a new HighlightActivity instance, as assertNotSame checks.
		HighlightActivity again = page(tab);
		assertNotSame(page, again);
		// The new page's LocationManager reports no fix, yet locate-me still centres on the
		// earlier point, so the fix is kept outside the page instance.
		assertNull(locations(again).getLastKnownLocation(LocationManager.GPS_PROVIDER));
		assertEquals(1, again.mGoogleMapView.getOverlays().size());
		again.mLocateMeButton.performClick();
		assertCentre(again, 22300000, 114200000);
	}

	@Test
	public void withLocationOffThePageAsksToEnableItAndLocateMeTellsSo() {
		TabActivity tab = AppHost.start();
		HighlightActivity page = page(tab);
		// With location on at start, no alert dialog has been shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Location is turned off while the app is away.
		new Instrumentation().callActivityOnPause(tab);
		shadowOf(locations(page)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		new Instrumentation().callActivityOnResume(tab);
		AppHost.idle(100);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals("Please turn on the location service.", shadowOf(ask).getMessage().toString());
		// The positive button opens the system's location source settings.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(10);
		Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		// With location off, locate-me shows the same text as a toast instead of moving the map.
		page.mLocateMeButton.performClick();
		assertEquals("Please turn on the location service.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rotatingSwitchesThePageAndRelaysAnOpenPager() {
		TabActivity tab = AppHost.start();
		HighlightActivity page = page(tab);
		box(page.mGoogleMapView, "Youth Marathon").performClick();
		AppHost.idle(1000);
		// The same page and root views are used after each rotation, so the test expects the page
		// to handle rotation in place rather than be recreated.
		AppHost.rotate(tab, "+land");
		View root = page.findViewById(R.id.page_map_view_root_layout);
		// The shadow gives the resource id a drawable was built from, which tells the landscape
		// and portrait backgrounds apart.
		assertEquals(R.drawable.content_bg_green_landscape, shadowOf(root.getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, page.findViewById(R.id.page_map_view_highlight_title).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.page_map_highlight_bar).getVisibility());
		// The pager is looked up again after rotating, and it must still show the event that was
		// open before.
		ItemHighlightDetailContainer pager = pager(page);
		assertEquals("Youth Marathon", AppHost.text(pager, R.id.page_highlight_detail_name));
		// The first child of the shown detail page lays out horizontally in landscape and
		// vertically in portrait.
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) ((ViewGroup) shownDetail(pager)).getChildAt(0)).getOrientation());

		AppHost.rotate(tab, "+port");
		assertEquals(R.drawable.content_bg_green, shadowOf(root.getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, page.findViewById(R.id.page_map_view_highlight_title).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.page_map_highlight_bar).getVisibility());
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) ((ViewGroup) shownDetail(pager(page))).getChildAt(0)).getOrientation());
	}

	private static HighlightActivity page(TabActivity tab) {
		// Throws ClassCastException when the tab's current page is not the highlight page.
		return (HighlightActivity) tab.getLocalActivityManager().getCurrentActivity();
	}

	private static LocationManager locations(HighlightActivity page) {
		// Robolectric's shadow of this manager lets tests simulate fixes and turn providers on or
		// off.
		return (LocationManager) page.getSystemService(Context.LOCATION_SERVICE);
	}

	private static boolean isDefaultThumb(View box) {
		View thumb = box.findViewById(R.id.item_map_message_box_thumb);
		// Compares bitmap identity with the cache's default bitmap. The thumb must be an ImageView
		// holding a BitmapDrawable, or the casts fail.
		return ((BitmapDrawable) ((android.widget.ImageView) thumb).getDrawable()).getBitmap() == ImageCache.getInstance().getDefaultBitmap();
	}

	/** The box of the highlight with that name (a selected box is brought to the front). */
	private static View box(ViewGroup map, String name) {
		// Returns the first box in child order whose name matches. A missing name fails the test
		// with that name.
		for (int i = 0; i < map.getChildCount(); i++) {
			if (AppHost.text(map.getChildAt(i), R.id.item_map_message_box_name).equals(name)) {
				return map.getChildAt(i);
			}
		}
		throw new AssertionError("no box " + name);
	}

	private static void assertSelected(ViewGroup map, String selected) {
		// Every box is checked: the named one must have the blue bubble and all others the black
		// one, so exactly one box is selected.
		for (int i = 0; i < map.getChildCount(); i++) {
			View bubble = map.getChildAt(i).findViewById(R.id.item_map_message_box_layout);
			boolean isSelected = AppHost.text(map.getChildAt(i), R.id.item_map_message_box_name).equals(selected);
			assertEquals(isSelected ? R.drawable.bubble_blue : R.drawable.bubble_black,
					shadowOf(bubble.getBackground()).getCreatedFromResId());
		}
	}

	private static void assertCentre(HighlightActivity page, int latitudeE6, int longitudeE6) {
		// Reads the controller's private mCenter field by reflection and compares it in
		// microdegrees.
		GeoPoint centre = ReflectionHelpers.getField(page.getMapViewControler(), "mCenter");
		assertEquals(latitudeE6, centre.getLatitudeE6());
		assertEquals(longitudeE6, centre.getLongitudeE6());
	}

	/** The open detail pager, or null. */
	private static ItemHighlightDetailContainer pager(HighlightActivity page) {
		// Searches the whole window, because the pager is not necessarily a child of the map view.
		return find((ViewGroup) page.getWindow().getDecorView());
	}

	private static ItemHighlightDetailContainer find(ViewGroup group) {
		// Depth-first over the children in order, returning the first container found. A subtree
		// that matches is searched a second time to return the result.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ItemHighlightDetailContainer) {
				return (ItemHighlightDetailContainer) child;
			}
			if (child instanceof ViewGroup && find((ViewGroup) child) != null) {
				return find((ViewGroup) child);
			}
		}
		return null;
	}

	/** The page the pager shows: the middle one of previous, current and next. */
	private static View shownDetail(ItemHighlightDetailContainer pager) {
		// The cycle list keeps three pages (previous, current, next), so index 1 is the one on
		// screen.
		return ((ViewGroup) pager.findViewById(R.id.page_highlight_detail_cycle_list)).getChildAt(1);
	}

	private static void touch(View view) {
		// Sends only an ACTION_DOWN at (1, 1) with no UP; the bars react to the down alone, as the
		// idles after each touch show.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}
}
