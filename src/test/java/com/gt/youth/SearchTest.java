/*
 * Drives the search screen with Robolectric, building each SearchActivity by hand from the intent
 * the previous activity started. Three paths are checked. A keyword typed into the bar fills the
 * list only after 500 ms without edits. A label tapped on a result row opens a new search already
 * filled with that label. Leaving the player opens the related-videos list. The helpers share no
 * state: open turns the next started intent into a set-up activity, type sets the text and idles
 * the full delay, and names reads each row's description through the adapter.
 */
package com.gt.youth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.gt.youth.activity.SearchActivity;
import com.gt.youth.activity.TabActivity;
import com.gt.youth.activity.VideoPlayerActivity;
import com.gt.youth.item.ItemCategoriesChild;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 7: search by a typed keyword, by a label, and the related videos of a played video. */
@RunWith(AppTestRunner.class)
public class SearchTest {

	@Test
	public void aTypedKeywordSearchesHalfASecondAfterTheLastEdit() {
		TabActivity tab = startWithoutHighlight();
		tab.findViewById(R.id.item_tab_header_search).performClick();
		SearchActivity search = open(tab);
		// The cards' image tasks advance the looper clock in the background (SystemClock.sleep).
		AppHost.settle();
		EditText bar = (EditText) search.findViewById(R.id.page_search_bar);
		// The edits come at 0 and 300 ms. If the delay ran from the first edit, results would show
		// by 500 ms. The list is still empty 499 ms after the second edit (799 in all), which
		// shows the timer restarts on each edit.
		bar.setText("c");
		AppHost.idle(300);
		bar.setText("cup");
		AppHost.idle(499);
		assertEquals(Arrays.asList(), names(search));
		// While no search has run yet, the result text stays invisible instead of showing a
		// no-result message.
		assertEquals(View.INVISIBLE, search.findViewById(R.id.page_search_result_txt).getVisibility());
		AppHost.idle(1);
		// The exact list checks both which videos match and their order.
		assertEquals(Arrays.asList("Band Night", "Cup Final"), names(search));
		ListView list = (ListView) search.findViewById(R.id.page_search_listview);
		// getView(1, null, list) builds a fresh row for Cup Final rather than reading an on-screen
		// child, so the check does not depend on layout having run.
		ItemCategoriesChild row = (ItemCategoriesChild) list.getAdapter().getView(1, null, list);
		assertEquals(R.drawable.video_summary_bg_blue,
				shadowOf(row.findViewById(R.id.item_categories_child_video_information).getBackground()).getCreatedFromResId());

		// The Chinese keyword gives the same two videos that the label football gives in the next
		// test.
		type(bar, "足球");
		assertEquals(Arrays.asList("Cup Final", "Training Day"), names(search));
		type(bar, "music");
		assertEquals(Arrays.asList("Band Night"), names(search));
		// With no match, the list empties and the result text changes to the no-related-video
		// message.
		type(bar, "xyz");
		assertEquals(Arrays.asList(), names(search));
		assertEquals(search.getString(R.string.search_no_related_video), AppHost.text(search.getWindow().getDecorView(), R.id.page_search_result_txt));
		// An empty keyword also clears the list, but it shows the prompt to enter a keyword
		// instead.
		type(bar, "");
		assertEquals(Arrays.asList(), names(search));
		assertEquals(search.getString(R.string.search_please_enter_keyword), AppHost.text(search.getWindow().getDecorView(), R.id.page_search_result_txt));
	}

	@Test
	public void aLabelOpensTheSearchFilledWithItAndItsResults() {
		TabActivity tab = startWithoutHighlight();
		tab.findViewById(R.id.item_tab_header_search).performClick();
		SearchActivity first = open(tab);
		type((EditText) first.findViewById(R.id.page_search_bar), "cup");
		ListView list = (ListView) first.findViewById(R.id.page_search_listview);
		// Clicking the keyword view of row 1 starts a new SearchActivity from the first one, so
		// open(first) reads the intent from that activity's shadow.
		list.getAdapter().getView(1, null, list).findViewById(R.id.item_categories_child_keywork1).performClick();

		SearchActivity search = open(first);
		// The bar arrives already filled, yet results still appear only after the same 500 ms
		// wait.
		assertEquals("football", AppHost.text(search.getWindow().getDecorView(), R.id.page_search_bar));
		AppHost.idle(500);
		assertEquals(Arrays.asList("Cup Final", "Training Day"), names(search));
	}

	@Test
	public void aPlayedVideoListsThoseSharingALabelNewestFirstElseItsProjects() {
		TabActivity tab = startWithoutHighlight();
		SearchActivity related = relatedAfterPlaying(tab);
		// In related mode the bar is hidden, and INVISIBLE keeps its space, while the related
		// heading shows.
		assertEquals(View.INVISIBLE, related.findViewById(R.id.page_search_bar).getVisibility());
		assertEquals(View.VISIBLE, related.findViewById(R.id.page_search_related_video_txt).getVisibility());
		assertEquals(Arrays.asList("Band Night", "Training Day"), names(related));

		// After switching to the Latest tab, the front card is a different video, so its related
		// list differs.
		tab.findViewById(R.id.tab_item_latest).performClick();
		AppHost.idle(500);
		assertEquals(Arrays.asList("Band Night"), names(relatedAfterPlaying(tab)));
	}

	/** Plays the front card of the current tab; leaving the player opens the related videos. */
	private static SearchActivity relatedAfterPlaying(TabActivity tab) {
		// The front card is the last child of the container; VideoTest.button counts cards the
		// same way.
		ViewGroup cards = (ViewGroup) tab.getCurrentActivity().findViewById(R.id.page_hot_portrait_card_view_container);
		cards.getChildAt(cards.getChildCount() - 1).findViewById(R.id.item_common_card_view_play_button).performClick();
		ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class,
				shadowOf((Activity) tab).getNextStartedActivity()).setup();
		// finish() comes before the lifecycle runs down, as when the user leaves the player; the
		// search intent is then read from the player's own shadow.
		player.get().finish();
		player.pause().stop().destroy();
		return open(player.get());
	}

	private static SearchActivity open(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// If nothing was started, next is null and this line throws; otherwise the class is
		// checked before the activity is built.
		assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(SearchActivity.class, next).setup().get();
	}

	private static void type(EditText bar, String keyword) {
		bar.setText(keyword);
		AppHost.idle(500);
	}

	private static List<String> names(SearchActivity search) {
		ListView list = (ListView) search.findViewById(R.id.page_search_listview);
		List<String> names = new ArrayList<String>();
		// Going through getCount and getView on the adapter reaches every row, not only those a
		// ListView has laid out.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(AppHost.text(list.getAdapter().getView(i, null, list), R.id.item_categories_child_description));
		}
		return names;
	}

	private static TabActivity startWithoutHighlight() {
		TabActivity tab = AppHost.start();
		// Back dismisses the highlight screen, which is left showing after AppHost.start.
		AppHost.back(tab);
		return tab;
	}
}
