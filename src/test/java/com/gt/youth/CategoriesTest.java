/*
 * Exercises the Categories tab, each test starting the whole app through AppHost and reading the
 * tab's page out of TabActivity's LocalActivityManager. The tests check which project and category
 * open first and that dated-out or unpublished videos are left out. They also cover the popup that
 * switches project and category and keeps the choice, what a video row shows and what its buttons
 * start, image loading on scroll, and the landscape columns. Some tests add rows with direct SQL
 * after start, which the page reads when the tab opens.
 */
package com.gt.youth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.gt.youth.activity.SearchActivity;
import com.gt.youth.activity.TabActivity;
import com.gt.youth.activity.VideoPlayerActivity;
import com.gt.youth.activity.phone.categories.PhoneCategoriesActivity;
import com.gt.youth.item.ItemShareDialog;
import com.gt.youth.service.core.VideoManager;
import com.gt.youth.util.ImageCache;
import com.gt.youth.util.SQLiteUtil;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 5: the Categories tab. */
@RunWith(AppTestRunner.class)
public class CategoriesTest {

	/**
	 * Text colours as packed ARGB ints, negative because the alpha byte is full. BLUE_TEXT pairs
	 * with category_blue and GREEN_TEXT with category_green in assertColours.
	 */
	private static final int BLUE_TEXT = -16609093;
	private static final int GREEN_TEXT = -10106368;

	@Test
	public void openingTheTabListsTheFirstProjectsFirstCategoryInItsColours() {
		TabActivity tab = AppHost.start();
		// Two Football videos outside their date window: one ended, one not yet started.
		String insert = "insert into video (code, project_code, category_code, name_en, name_zh, keyword_en, keyword_zh,"
				+ " publish, start_datetime, end_datetime) values (?, 'P1', 'C11', ?, ?, '#football#', '#足球#', 'y', ?, ?)";
		// The rows are inserted after start but before the tab opens, so the page's query sees
		// them.
		SQLiteUtil.getInstance().getDatabase().execSQL(insert,
				new Object[] { "V8", "Old Match", "舊比賽", "2012-01-01 00:00:00", "2012-12-31 23:59:59" });
		SQLiteUtil.getInstance().getDatabase().execSQL(insert,
				new Object[] { "V9", "Next Match", "下場比賽", "2098-01-01 00:00:00", "2099-12-31 23:59:59" });

		View page = openCategories(tab);

		assertEquals("Sports Camp", AppHost.text(page, R.id.page_categories_project_title));
		assertEquals("Football", AppHost.text(page, R.id.page_categories_categoryTitle));
		// Only the two rows inside their date window remain, in this order.
		assertEquals(Arrays.asList("Cup Final", "Training Day"), rowNames(page));
		// The first category of the first project uses the blue set.
		assertColours(page, BLUE_TEXT, R.drawable.category_blue);
	}

	@Test
	public void thePopupPicksAProjectThenACategoryAndTheChoiceStays() {
		TabActivity tab = AppHost.start();
		View page = openCategories(tab);

		// The partition button opens the popup at the project level, where Back is hidden.
		page.findViewById(R.id.page_categories_partition_btn).performClick();
		AppHost.idle(500);
		assertEquals(Arrays.asList("Sports Camp", "Arts Festival"), popupTitles(page));
		assertEquals(View.GONE, page.findViewById(R.id.item_partition_view_back).getVisibility());

		// Another project: its first category is shown (without the unpublished Rehearsal), and
		// the popup lists its categories.
		tapPopupRow(page, 1);
		assertEquals(Arrays.asList("Music", "Dance"), popupTitles(page));
		// Once a project is chosen, the popup shows Back.
		assertEquals(View.VISIBLE, page.findViewById(R.id.item_partition_view_back).getVisibility());
		assertEquals("Music", AppHost.text(page, R.id.page_categories_categoryTitle));
		assertEquals(Arrays.asList("Band Night"), rowNames(page));

		// Row 1 is now Dance, the second category of Arts Festival.
		tapPopupRow(page, 1);
		assertEquals("Arts Festival", AppHost.text(page, R.id.page_categories_project_title));
		assertEquals("Dance", AppHost.text(page, R.id.page_categories_categoryTitle));
		assertEquals(Arrays.asList("Street Dance"), rowNames(page));
		assertColours(page, GREEN_TEXT, R.drawable.category_green);

		// Opened again, the tab shows the chosen category; picking its own project keeps it and
		// lists the project's categories, and Back returns to the projects.
		tab.findViewById(R.id.tab_item_hot).performClick();
		AppHost.idle(500);
		// Switching to Hot and back reopens the page, and its decor view is read again.
		page = openCategories(tab);
		assertEquals("Dance", AppHost.text(page, R.id.page_categories_categoryTitle));
		assertEquals(Arrays.asList("Street Dance"), rowNames(page));
		assertColours(page, GREEN_TEXT, R.drawable.category_green);
		View row = ((ListView) page.findViewById(R.id.page_categories_listview)).getChildAt(0);
		// Here the second keyword view is GONE, while Cup Final's row shows "cup" in it.
		assertEquals(View.GONE, row.findViewById(R.id.item_categories_child_keywork2).getVisibility());

		page.findViewById(R.id.page_categories_partition_btn).performClick();
		AppHost.idle(500);
		// Picking Arts Festival, the project already chosen, lists its categories but leaves Dance
		// shown.
		tapPopupRow(page, 1);
		assertEquals(Arrays.asList("Music", "Dance"), popupTitles(page));
		assertEquals("Dance", AppHost.text(page, R.id.page_categories_categoryTitle));
		// Back returns the popup from categories to projects.
		page.findViewById(R.id.item_partition_view_back).performClick();
		AppHost.idle(500);
		assertEquals(Arrays.asList("Sports Camp", "Arts Festival"), popupTitles(page));
	}

	@Test
	public void aRowShowsItsVideoAndItsButtonsReachVideoManager() {
		TabActivity tab = AppHost.start();
		View page = openCategories(tab);
		// Child 0 is the top row, Cup Final, because the list has not been scrolled.
		View row = ((ListView) page.findViewById(R.id.page_categories_listview)).getChildAt(0);

		assertEquals("Cup Final", AppHost.text(row, R.id.item_categories_child_description));
		// Duration and size as the row formats them for V1: 03:25 and 12.5 MB.
		assertEquals("03:25", AppHost.text(row, R.id.item_categories_child_video_time));
		assertEquals("12.5 MB", AppHost.text(row, R.id.item_categories_child_video_size));
		assertEquals("football", AppHost.text(row, R.id.item_categories_child_keywork1));
		assertEquals("cup", AppHost.text(row, R.id.item_categories_child_keywork2));

		row.findViewById(R.id.item_categories_child_keywork2).performClick();
		// getNextStartedActivity takes the intent off the queue, so the next call sees only the
		// play intent.
		Intent search = shadowOf((Activity) tab).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("cup", search.getStringExtra("extra_search_keyword"));

		row.findViewById(R.id.item_categories_child_play_btn).performClick();
		Intent play = shadowOf((Activity) tab).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("V1", play.getStringExtra("extra_video_code"));
		// The video URI points at the local content server on port 8086.
		assertEquals(Uri.parse("http://localhost:8086/videos/V1.mp4"), play.getParcelableExtra("extra_video_uri"));

		row.findViewById(R.id.item_categories_child_share_btn).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ItemShareDialog);

		row.findViewById(R.id.item_categories_child_download_btn).performClick();
		// VideoManager.download tracks each download it takes.
		assertTrue(GoogleAnalyticsTracker.getInstance().hits.contains(
				"event ContentDetail/ContentDetail_videoDownload_Android/V1-Cup Final/77"));
		// Stops the download started by the button before the test ends.
		VideoManager.getInstance().destroyDownloader();
	}

	/** Images that reach the library after the list was shown load when it scrolls, also in the rows still shown. */
	@Test
	public void aScrollLoadsTheImagesOfTheRowsShown() throws Exception {
		TabActivity tab = AppHost.start();
		// Eight extra published rows inside the date window give C11 ten rows, more than the list
		// shows at once. Their image URLs point at the server, but the files are placed in the
		// local library by hand below.
		String insert = "insert into video (code, project_code, category_code, name_en, publish, image3_android_low,"
				+ " start_datetime, end_datetime) values (?, 'P1', 'C11', ?, 'y', ?, '2012-01-01 00:00:00', '2099-12-31 23:59:59')";
		List<String> images = new ArrayList<String>(Arrays.asList("V1.png", "V2.png"));
		for (int i = 0; i < 8; i++) {
			SQLiteUtil.getInstance().getDatabase().execSQL(insert, new Object[] { "X" + i, "Extra " + i, "http://localhost:8086/images/X" + i + ".png" });
			images.add("X" + i + ".png");
		}
		File library = new File(Constants.PATH_LOCAL_IMAGE_LIBRARY);
		try {
			View page = openCategories(tab);
			ListView list = (ListView) page.findViewById(R.id.page_categories_listview);
			// Position 9 is the tenth row; it must be off screen so that scrolling has rows to
			// reveal.
			assertTrue(list.getLastVisiblePosition() < 9);
			// The library is filled only after the list is shown, so every visible row first binds
			// the default bitmap.
			library.mkdirs();
			for (String image : images) {
				// Every name gets the same source image, since only the file's presence is
				// checked.
				Files.copy(new File(ContentServer.HOME + "files/images/V1.png").toPath(), new File(library, image).toPath());
			}
			// setSelection(1) scrolls by one row, so child 0 is then a row that was already on
			// screen before the images arrived.
			list.setSelection(1);
			// Up to 100 rounds of 50 ms looper time plus a 20 ms sleep give background loading
			// time to finish.
			for (int i = 0; i < 100 && isPlaceholder(list.getChildAt(0)); i++) {
				AppHost.idle(50);
				AppHost.sleep(20);
			}
			assertFalse(isPlaceholder(list.getChildAt(0)));
		} finally {
			// The library is emptied even when the test fails, since external storage survives
			// between tests.
			AppHost.deleteFiles(library);
		}
	}

	@Test
	public void landscapeShowsTheCategoryAsColumnsAndPortraitTheListAgain() {
		TabActivity tab = AppHost.start();
		openCategories(tab);

		AppHost.rotate(tab, "+land");
		View page = page(tab).getWindow().getDecorView();
		assertEquals("Football", AppHost.text(page, R.id.page_categories_categoryTitle));
		// The horizontal list's first child holds the columns. Here one column holds both Football
		// videos, top to bottom.
		ViewGroup columns = (ViewGroup) ((ViewGroup) page.findViewById(R.id.page_categories_ItemHorizontalListView)).getChildAt(0);
		assertEquals(1, columns.getChildCount());
		ViewGroup column = (ViewGroup) columns.getChildAt(0);
		assertEquals("Cup Final", AppHost.text(column.getChildAt(0), R.id.item_base_landscape_item_video_title));
		assertEquals("Training Day", AppHost.text(column.getChildAt(1), R.id.item_base_landscape_item_video_title));
		// The landscape header uses the blue drawable that matches Football's colour set.
		assertEquals(R.drawable.header_blue,
				shadowOf(page.findViewById(R.id.page_categories_top).getBackground()).getCreatedFromResId());

		AppHost.rotate(tab, "+port");
		// Back in portrait, the list view is shown again with the same rows.
		assertEquals(Arrays.asList("Cup Final", "Training Day"), rowNames(page(tab).getWindow().getDecorView()));
	}

	private static Activity page(TabActivity tab) {
		// Pages are child activities keyed by class name. The result is null before the tab has
		// first been opened.
		return tab.getLocalActivityManager().getActivity(PhoneCategoriesActivity.class.getName());
	}

	private static View openCategories(TabActivity tab) {
		tab.findViewById(R.id.tab_item_categories).performClick();
		// One second of looper time lets the page load and bind its list before the decor view is
		// returned.
		AppHost.idle(1000);
		return page(tab).getWindow().getDecorView();
	}

	/** The system tells the application of the new configuration; the app hands it on to its tabs. */
	private static List<String> rowNames(View page) {
		ListView list = (ListView) page.findViewById(R.id.page_categories_listview);
		List<String> names = new ArrayList<String>();
		// Only laid-out children are read, so a scrolled list gives the visible names, not every
		// row.
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(AppHost.text(list.getChildAt(i), R.id.item_categories_child_description));
		}
		return names;
	}

	private static boolean isPlaceholder(View row) {
		ImageView icon = (ImageView) row.findViewById(R.id.item_categories_child_icon);
		// Identity comparison: a row counts as a placeholder only while its icon holds the very
		// bitmap ImageCache returns as the category default.
		return ((BitmapDrawable) icon.getDrawable()).getBitmap() == ImageCache.getInstance().getDefaultBitmapForCategory();
	}

	private static List<String> popupTitles(View page) {
		ListView list = (ListView) page.findViewById(R.id.item_partition_view_listview);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(AppHost.text(list.getChildAt(i), R.id.item_partition_child_title));
		}
		return titles;
	}

	private static void tapPopupRow(View page, int position) {
		ListView list = (ListView) page.findViewById(R.id.item_partition_view_listview);
		// performItemClick with id 0 reaches the list's item click listener. Half a second of
		// looper time then lets the popup and page redraw.
		list.performItemClick(list.getChildAt(position), position, 0);
		AppHost.idle(500);
	}

	private static void assertColours(View page, int textColour, int backgroundId) {
		assertEquals(textColour, ((TextView) page.findViewById(R.id.page_categories_categoryTitle)).getCurrentTextColor());
		// getCreatedFromResId tells which drawable resource the background was inflated from.
		assertEquals(backgroundId, shadowOf(page.findViewById(R.id.page_categories_backgound).getBackground()).getCreatedFromResId());
		ListView list = (ListView) page.findViewById(R.id.page_categories_listview);
		// The list divider must carry the same colour as the category title.
		assertEquals(textColour, ((ColorDrawable) list.getDivider()).getColor());
	}
}
