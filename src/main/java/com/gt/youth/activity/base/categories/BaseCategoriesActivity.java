/*
 * Category browser page that lists the videos of one category, read from the database. It shows
 * them in a vertical list in portrait mode and a horizontal list in landscape mode. The selection
 * comes from the application's last category code, or falls back to the first category of the
 * first project. A popup, opened from the top bar or the filter button, lets the user pick a
 * project and then one of its categories. While resumed, a local broadcast receiver refreshes the
 * download icons. In portrait mode, scroll events load the icons of the visible rows.
 */
package com.gt.youth.activity.base.categories;

import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.gt.youth.R;
import com.gt.youth.activity.base.TemplateActivity;
import com.gt.youth.adapter.HorizontalListAdapter;
import com.gt.youth.adapter.VideoListAdatper;
import com.gt.youth.ga.GaManager;
import com.gt.youth.item.ItemCategoriesChild;
import com.gt.youth.item.ItemHorizontalListView;
import com.gt.youth.item.ItemPartitionView;
import com.gt.youth.item.ItemTextView;
import com.gt.youth.pojo.data.CategoryVO;
import com.gt.youth.pojo.data.ProjectVO;
import com.gt.youth.pojo.data.VideoVO;
import com.gt.youth.service.core.VideoManagerListener;
import com.gt.youth.service.core.VideoManagerReceiver;
import com.gt.youth.service.db.DBReader;
import com.gt.youth.util.CommonUtil;

import java.util.List;

public abstract class BaseCategoriesActivity extends TemplateActivity implements
		VideoManagerListener {

	private static final String TAG = "BaseCategoriesActivity";

	private RelativeLayout topBar;
	private RelativeLayout backgound;

	/**
	 * Database results: projects is read once per create, and categorys always belongs to
	 * lastSelectProject.
	 */
	private List<ProjectVO> projects;
	private List<CategoryVO> categorys;
	private List<VideoVO> videos;

	/**
	 * The current selection. setLastSelectCategory fills it only while it is null.
	 */
	private ProjectVO lastSelectProject;
	private CategoryVO lastSelectCategory;

	private DBReader dbRender;
	private ImageView filterBtn;
	private FrameLayout popupLayout;

	// portrait
	private ItemTextView projectTitle;
	private ItemTextView categoryTitle;
	private ListView listView;
	private VideoListAdatper listAdapter;

	// landscape
	private ItemHorizontalListView hListView;
	private HorizontalListAdapter hListAdapter;

	private VideoManagerReceiver mVideoManagerReceiver;

	/**
	 * Current and previous scroll window, where -1 means no scroll seen yet. updateVideoData
	 * resets them, so the next onScroll always counts as a change.
	 */
	private int firstVisibleItem = -1;
	private int visibleItemCount = -1;
	private int lastFirstVisibleItem = -1;
	private int lastVisibleItemCount = -1;
	private boolean isScrolling = false;
	/**
	 * Makes the initial loadImage(0, 0) happen only on the first resume.
	 */
	private boolean isFirst = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// TemplateActivity runs findViews and setupListeners inside this call, before dbRender and
		// projects are set, so neither may use them.
		setContentView(R.layout.page_categories_portrait,
				R.layout.page_categories_landscape);
		dbRender = getYouthApplication().getDBReader();
		projects = dbRender.readProjects();
	}

	@Override
	public void findViews() {

		filterBtn = (ImageView) findViewById(R.id.page_categories_partition_btn);
		popupLayout = (FrameLayout) findViewById(R.id.page_categories_popup);
		projectTitle = (ItemTextView) findViewById(R.id.page_categories_project_title);
		categoryTitle = (ItemTextView) findViewById(R.id.page_categories_categoryTitle);

		listView = (ListView) findViewById(R.id.page_categories_listview);
		hListView = (ItemHorizontalListView) findViewById(R.id.page_categories_ItemHorizontalListView);

		backgound = (RelativeLayout) findViewById(R.id.page_categories_backgound);
		topBar = (RelativeLayout) findViewById(R.id.page_categories_top);

	}

	@Override
	public void setupListeners() {
		// The top bar and the filter button both open the popup at the project level.
		View.OnClickListener onClickFilterListener = new View.OnClickListener() {

			@Override
			public synchronized void onClick(View v) {
				v.setEnabled(false);
				createPartitionView(true);
				v.setEnabled(true);
			}
		};

		topBar.setOnClickListener(onClickFilterListener);
		filterBtn.setOnClickListener(onClickFilterListener);
		popupLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hidePopupLayout();
			}
		});

		// Scroll-driven image loading is wired only when setup happens in portrait mode.
		if (getTabActivity().isPortraitMode()) {
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					loadImage(firstVisibleItem, visibleItemCount);
				}
			});
		}
	}

	/**
	 * Falls back to the first project and its first category. If either list is empty,
	 * lastSelectCategory stays null and updateVideoData then does nothing.
	 */
	private void setupData() {
		if (projects.size() > 0) {
			lastSelectProject = projects.get(0);
			categorys = dbRender
					.readCategoriesByProjectCode(lastSelectProject.getCode());
			if (categorys.size() > 0) {
				updateVideoData(categorys.get(0));
			}
		}
	}

	/**
	 * Returns early when there is no category or project. Otherwise it resets the scroll window,
	 * records the category, reads its videos and rebinds whichever list matches the orientation,
	 * using the project's colours.
	 */
	private void updateVideoData(CategoryVO category) {
		if (category == null) {
			return;
		}
		
		if (lastSelectProject == null){
			return ;
		}

		// reset data
		firstVisibleItem = -1;
		visibleItemCount = -1;
		lastFirstVisibleItem = -1;
		lastVisibleItemCount = -1;
		isScrolling = false;

		// Stored in the application so setLastSelectCategory can restore this category on a later
		// create.
		getYouthApplication().setLastCategoryCode(category.getCode());

		lastSelectCategory = category;

		if (category != null) {
			GaManager.trackPageCategories(category.getProject_code(), category.getCode());
		}

		categoryTitle.setTextColor(lastSelectProject.getColorOfCategoryText());

		videos = dbRender.readVideosByCategoryCode(lastSelectCategory.getCode());
		categoryTitle.setText(lastSelectCategory.getName());
		projectTitle.setText(lastSelectProject.getName());
		if (getTabActivity().isPortraitMode()) {
			// The portrait adapter is created once and only gets new data. Landscape builds a new
			// adapter on every call.
			if (listAdapter == null) {
				listAdapter = new VideoListAdatper(this);
				listView.setAdapter(listAdapter);
			}
			listAdapter.setData(videos);
			backgound.setBackgroundResource(lastSelectProject
					.getColorOfCategoryBG());

		} else {
			if (hListView != null) {
				hListAdapter = new HorizontalListAdapter(this, videos);
				hListView.setAdapter(hListAdapter);
				topBar.setBackgroundResource(lastSelectProject
						.getColorOfCategoryHeaderBG());
			}
		}
		if (listView != null) {
			// The divider is 2 dp converted to pixels, coloured like the category text.
			int pxDivider = (int) CommonUtil.dip2px(this, 2);
			listView.setDivider(new ColorDrawable(lastSelectProject
					.getColorOfCategoryText()));
			listView.setDividerHeight(pxDivider);
		}
	}

	@Override
	public boolean allowChangeOrientation() {
		return true;
	}

	@Override
	public void onPortrait() {
		// An orientation switch closes the popup and rebinds the current selection to the new
		// layout.
		Log.d(TAG, "onPortrait");
		hidePopupLayout();
		setLastSelectCategory();
		updateVideoData(lastSelectCategory);
	}

	@Override
	public void onLandscape() {
		Log.d(TAG, "onLandscape");
		hidePopupLayout();
		setLastSelectCategory();
		updateVideoData(lastSelectCategory);
	}

	/**
	 * isRoot true shows the project level and false shows the categories of lastSelectProject. The
	 * old popup content is always removed first.
	 */
	private void createPartitionView(boolean isRoot) {
		popupLayout.removeAllViews();
		popupLayout.setVisibility(View.VISIBLE);

		int width = 0;
		int height = 0;
		if (isRoot) {
			width = (int) getResources().getDimension(
					R.dimen.item_partition_root_width);
			height = (int) getResources().getDimension(
					R.dimen.item_partition_root_height);
		} else {
			width = (int) getResources().getDimension(
					R.dimen.item_partition_child_width);
			height = (int) getResources().getDimension(
					R.dimen.item_partition_child_height);
		}

		ItemPartitionView itemPartition = new ItemPartitionView(this, isRoot,
				projects, lastSelectProject, categorys, lastSelectCategory);
		itemPartition
				.setItemPartitionListener(new ItemPartitionView.ItemPartitionListener() {

					@Override
					public void onRootClick(ProjectVO project) {
						// Categories are reloaded, and the first one shown, only when a project
						// with a different name is picked. Re-picking the same project keeps the
						// current category, and either way the popup moves to the category level.
						if (lastSelectProject != null
								&& lastSelectProject.getName() != null
								&& !lastSelectProject.getName().equals(
										project.getName())) {
							lastSelectProject = project;
							categorys = dbRender
									.readCategoriesByProjectCode(lastSelectProject
											.getCode());
							if (categorys.size() > 0) {
								updateVideoData(categorys.get(0));
							}
						}
						createPartitionView(false);
					}

					@Override
					public void onGategorySelect(CategoryVO category) {
						updateVideoData(category);
					}

					@Override
					public void backButtonClick() {
						createPartitionView(true);
					}
				});
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width,
				height, Gravity.TOP | Gravity.RIGHT);
		// A negative right margin of 20 px pushes the popup past the right edge of the frame.
		lp.rightMargin = -20;
		popupLayout.addView(itemPartition, lp);

	}

	/**
	 * Moves the current window into "last" and stores the new one, then loads icons only if the
	 * window changed. Example: scrolling from (0, 5) to (1, 5) loads; a repeated (1, 5) does not.
	 * The onResume call (0, 0) after a reset differs from (-1, -1), but visibleItemCount 0 makes
	 * the loop run zero times.
	 */
	public void loadImage(int firstItem, int visibleCount) {

		lastFirstVisibleItem = firstVisibleItem;
		lastVisibleItemCount = visibleItemCount;
		firstVisibleItem = firstItem;
		visibleItemCount = visibleCount;

		if (lastFirstVisibleItem != firstVisibleItem
				|| lastVisibleItemCount != visibleItemCount) {
			// setListViewChildIcon clears isScrolling before returning, so the flag only guards
			// the loop itself.
			if (!isScrolling) {
				isScrolling = true;
				setListViewChildIcon(true);
			}
		}
	}

	private void setListViewChildIcon(boolean setlintener) {
		// getChildAt indexes from the first on-screen row, so 0 to visibleItemCount - 1 covers the
		// visible rows. Children that are not ItemCategoriesChild are skipped.
		for (int i = 0; i < visibleItemCount; i++) {
			if (listView.getChildAt(i) instanceof ItemCategoriesChild) {
				ItemCategoriesChild item = (ItemCategoriesChild) listView
						.getChildAt(i);
				item.loadImage();
			}
		}
		isScrolling = false;
	}

	private void hidePopupLayout() {
		// Re-enables the filter button along with closing the popup.
		filterBtn.setEnabled(true);
		popupLayout.removeAllViews();
		popupLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The receiver lives only between onResume and onPause; each resume registers a new one.
		LocalBroadcastManager.getInstance(getYouthApplication())
				.unregisterReceiver(mVideoManagerReceiver);
		mVideoManagerReceiver.onDestroy();
		mVideoManagerReceiver = null;
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		mVideoManagerReceiver = new VideoManagerReceiver(this);
		LocalBroadcastManager.getInstance(getYouthApplication())
				.registerReceiver(
						mVideoManagerReceiver,
						new IntentFilter(
								"com.gt.youth.broadcast.download_status_change"));

		// Rebinds on every resume, so the list is read again from the database each time.
		setLastSelectCategory();
		updateVideoData(lastSelectCategory);
		super.onResume();

		if (!isFirst) {
			loadImage(0, 0);
			isFirst = true;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {

		// Adapters are released, and the lists are dropped so the destroyed page no longer holds
		// them.
		dbRender = null;
		lastSelectCategory = null;
		lastSelectProject = null;
		if (projects != null) {
			projects = null;
		}
		if (categorys != null) {
			categorys.clear();
			categorys = null;
		}
		if (videos != null) {
			videos.clear();
			videos = null;
		}

		if (hListAdapter != null) {
			hListAdapter.release();
			hListAdapter = null;
		}

		if (listAdapter != null) {
			listAdapter.release();
			listAdapter = null;
		}

		super.onDestroy();
	}

	private void setLastSelectCategory() {
		if (lastSelectCategory == null) {
			// Restores the application's last category, then reloads the category list of its
			// project so the popup matches it.
			if (getYouthApplication().getLastCategoryCode() != null) {
				this.lastSelectCategory = getYouthApplication()
						.getLastCategory();
				this.lastSelectProject = lastSelectCategory.getProject();
				categorys = dbRender.readCategoriesByProjectCode(lastSelectProject.getCode());
			} else {
				setupData();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key events go to the parent activity instead of being handled by this page.
		return getParent().onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return getParent().onKeyUp(keyCode, event);
	}

	@Override
	public void onDownloadStatusChanged() {

		Log.d(TAG, "onDownloadStatusChanged");

		// Portrait refreshes the visible rows in place; landscape delegates the refresh to the
		// horizontal list.
		if (getTabActivity().isPortraitMode()) {
			if (listAdapter != null) {
				updateListViewItemState();
			}
		} else {
			if (hListView != null) {
				hListView.updateDownloadState();
			}
		}
	}

	private void updateListViewItemState() {
		if (listView == null) {
			return;
		}
		// getChildCount covers only the rows on screen, so only those rows get their download icon
		// updated here.
		int count = listView.getChildCount();
		View view;
		for (int i = 0; i < count; i++) {
			view = listView.getChildAt(i);
			if (view instanceof ItemCategoriesChild) {
				((ItemCategoriesChild) view).updateDownloadIcon();
			}
		}
	}
}
