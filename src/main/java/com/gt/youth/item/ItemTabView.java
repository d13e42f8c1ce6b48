/*
 * The tab activity's main screen: it inflates page_tab, exposes its header, content area, bottom
 * bar and banner, and hosts child activities inside the content area. onClickTabItem maps a tab id
 * to an activity class and hands it to TabActivity.accessNextActivity. changeTab reads an
 * ActivityInfo from the intent extra extra_tab_activity_id, can destroy the current child, starts
 * the new one through the LocalActivityManager and puts its decor view into mTabContent. The
 * selected tab is kept in a static field, so every instance shares it and it outlives any one
 * view.
 */
package com.gt.youth.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.gt.common.util.Log;
import com.gt.youth.R;
import com.gt.youth.activity.TabActivity;
import com.gt.youth.activity.base.TemplateActivity;
import com.gt.youth.activity.phone.categories.PhoneCategoriesActivity;
import com.gt.youth.activity.phone.hot.PhoneHotActivity;
import com.gt.youth.activity.phone.latest.PhoneLatestActivity;
import com.gt.youth.activity.phone.setting.PhoneSettingActivity;
import com.gt.youth.pojo.sys.ActivityInfo;
import com.gt.youth.util.ImageCache;

public class ItemTabView extends RelativeLayout {

	private final String TAG = "ItemTabView";

	private TabActivity mTabActivity;

	private ViewGroup mRootLayout;

	private ViewGroup mBodyLayout;

	private ItemTabHeader mTabHeader;

	private ViewGroup mTabContent;

	private ItemTabBottomBar mTabBottomBar;

	private ViewGroup mHighlightBar;

	private ItemHighlightDetailContainer mHighlightDetailContainer;

	private boolean mIsShowingHighlights;

	private Bitmap mTabViewCache;

	private Bitmap mHighlightViewCache;

	private Bitmap mHeaderViewCache;

	private boolean canDragHighlightBar;

	private Class<? extends TemplateActivity> mLastActivity;

	private ItemAdvertView mBannerView;

	/**
	 * Shared fill-parent params, used each time a child activity's decor view is added to
	 * mTabContent.
	 */
	private final LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
			LayoutParams.FILL_PARENT);

	public ItemTabView(TabActivity activity) {
		super(activity);
		mTabActivity = activity;
		// A ViewGroup skips onDraw by default; clearing this flag lets the view draw itself.
		setWillNotDraw(false);
		initComponent();
	}

	private void initComponent() {
		LayoutInflater inflater = (LayoutInflater) mTabActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.page_tab, this);

		mRootLayout = (ViewGroup) findViewById(R.id.page_tab_root_layout);

		mBodyLayout = (ViewGroup) findViewById(R.id.page_tab_body_layout);

		mTabHeader = (ItemTabHeader) findViewById(R.id.page_tab_header);

		mTabContent = (ViewGroup) findViewById(R.id.page_tab_content);

		mTabBottomBar = (ItemTabBottomBar) findViewById(R.id.page_tab_bottom_bar);

		mHighlightBar = (ViewGroup) findViewById(R.id.page_tab_highlight_bar);

		mBannerView = (ItemAdvertView) findViewById(R.id.page_tab_banner_view);
	}

	public ViewGroup getTabContent() {
		return mTabContent;
	}

	public ItemTabHeader getTabHeader() {
		return mTabHeader;
	}

	public ItemTabBottomBar getTabBottomBar() {
		return mTabBottomBar;
	}

	public ItemAdvertView getBannerView() {
		return mBannerView;
	}

	/**
	 * Changes only the views whose visibility differs from the requested value.
	 */
	private void setViewsVisibility(int visibility, View... views) {
		for (View view : views) {
			if (view.getVisibility() != visibility) {
				view.setVisibility(visibility);
			}
		}
	}

	public boolean isShowingHighlight() {
		return mIsShowingHighlights;
	}

	/**
	 * Starts at -1, which matches no resource id, so the first click on any tab passes the check
	 * in onClickTabItem.
	 */
	private static int CurrentTabItem = -1;

	public int getCurrentTabItem() {
		return CurrentTabItem;
	}

	/**
	 * Switches to the activity belonging to the given tab item.
	 * 
	 * @param tabItemId
	 *            one of R.id.tab_item_hot, R.id.tab_item_latest,
	 *            R.id.tab_item_categories, R.id.tab_item_setting
	 */
	public void onClickTabItem(final int tabItemId,
			boolean ignoreCheckCurrentTab) {
		// A click on the tab that is already current does nothing unless ignoreCheckCurrentTab
		// forces the switch.
		if (ignoreCheckCurrentTab || CurrentTabItem != tabItemId) {
			mBannerView.hideAnimation();

			CurrentTabItem = tabItemId;

			// Cleared first, so an id that matches no case leaves it null and no activity is
			// started.
			mLastActivity = null;

			if (tabItemId != R.id.tab_item_hot) {
				mBannerView.hideAnimation();
			}

			switch (tabItemId) {
			case R.id.tab_item_hot:
				// Only the hot tab shows the banner, placed directly above the bottom bar.
				showBanner(false);
				mLastActivity = PhoneHotActivity.class;
				break;

			case R.id.tab_item_latest:
				mLastActivity = PhoneLatestActivity.class;
				break;
			case R.id.tab_item_categories:
				mLastActivity = PhoneCategoriesActivity.class;
				break;
			case R.id.tab_item_setting:
				mLastActivity = PhoneSettingActivity.class;
				break;
			default:
				break;
			}
			if (mLastActivity != null) {
				mTabActivity.accessNextActivity(mLastActivity);
			}
		}
	}

	public void changeTab(Intent intent) {
		changeTab(intent, true);
	}

	/**
	 * With destory true, the current child activity is destroyed and the manager's
	 * dispatchDestroy(true) runs before the new one starts; with false, the old child is left in
	 * place.
	 */
	public void changeTab(Intent intent, boolean destory) {
		final ActivityInfo info = getActivityInfoByIntent(intent);
		// A null intent, or one without the ActivityInfo extra, is ignored.
		if (info != null) {
			if (destory) {
				mTabActivity
						.destoryActivity(mTabActivity.getCurrentActivityId());
				mTabActivity.getLocalActivityManager().dispatchDestroy(true);
			}

			final Window window = mTabActivity.getLocalActivityManager()
					.startActivity(info.id, intent);

			if (window == null) {
				Log.e(TAG, "<-- Change tab fail, window is null! -->");
			} else {
				final View view = window.getDecorView();
				// Removing before adding leaves only the newest child's decor view in the content
				// area.
				mTabContent.removeAllViews();
				mTabContent.addView(view, lp);

				Activity activity = mTabActivity.getCurrentActivity();
				if (activity instanceof TemplateActivity) {
					// The image cache is cleared, and findViews then runs only after the new decor
					// view is attached to mTabContent.
					ImageCache.getInstance().clearAll();

					TemplateActivity templateActivity = (TemplateActivity) activity;
					templateActivity.findViews();
				}
			}
		}
	}

	public ActivityInfo getActivityInfoByIntent(Intent intent) {
		ActivityInfo info = null;
		if (intent != null) {
			info = (ActivityInfo) intent
					.getSerializableExtra("extra_tab_activity_id");
		}
		return info;
	}

	public void showBanner(boolean fromBottom) {
		final LayoutParams params;

		// fromBottom pins the banner to the parent's bottom edge; otherwise it sits directly above
		// the bottom bar, whose id must be set for the ABOVE rule to resolve.
		if (fromBottom) {
			params = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(ALIGN_PARENT_BOTTOM, TRUE);
		} else {
			params = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(ABOVE, getTabBottomBar().getId());
		}
		mBannerView.show(mTabActivity, params);
	}

	/**
	 * Header, highlight bar and bottom bar change together; the content area and the banner are
	 * not touched.
	 */
	public void setFrameworkVisbility(int visibility) {
		mTabHeader.setVisibility(visibility);
		mHighlightBar.setVisibility(visibility);
		mTabBottomBar.setVisibility(visibility);
	}

	/**
	 * Re-renders the bottom bar and reloads the highlight title from resources; the title view may
	 * be absent from the layout, so it is null-checked.
	 */
	public void reRender() {
		mTabBottomBar.reRender();

		final ItemTextView highlightTv = (ItemTextView) findViewById(R.id.page_tab_highlight_title);
		if (highlightTv != null) {
			highlightTv.setText(R.string.highlights_title);
		}
	}
}
