/*
 * Places every view of a BaseAdapter side by side in one horizontal row that scrolls. Nothing is
 * recycled and no data observer is registered: setAdapter builds all columns at once, so changes
 * the adapter makes later appear only after setAdapter is called again. updateDownloadState walks
 * the columns one level deep to refresh landscape items, and release empties the row.
 */
package com.gt.youth.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Scrolls the adapter's views side by side, one column each, all made when the adapter is set.
 */
public class ItemHorizontalListView extends HorizontalScrollView {

	private BaseAdapter mAdapter;
	private LinearLayout mContainer;

	public ItemHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		// The row is the scroll view's single child; its width wraps the columns, so it can grow
		// wider than the screen and be scrolled.
		addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public BaseAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Replaces the shown columns with the adapter's views and scrolls back to the start.
	 */
	public void setAdapter(BaseAdapter adapter) {
		mAdapter = adapter;
		mContainer.removeAllViews();
		// Resets the scroll so a new adapter starts at its first column, not where the old one was
		// left.
		scrollTo(0, 0);
		for (int i = 0, count = adapter.getCount(); i < count; i++) {
			// A null convertView makes the adapter build a fresh view for every position, since
			// there is no recycling here.
			mContainer.addView(adapter.getView(i, null, mContainer), new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Removes the columns and drops the adapter.
	 */
	public void release() {
		mContainer.removeAllViews();
		mAdapter = null;
	}

	/**
	 * Each landscape item in the columns refreshes its download icon.
	 */
	public void updateDownloadState() {
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			View column = mContainer.getChildAt(i);
			if (column instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) column;
				for (int j = 0; j < group.getChildCount(); j++) {
					// Only direct children of a column are checked; a landscape item nested any
					// deeper is not refreshed.
					if (group.getChildAt(j) instanceof ItemLandscapeViewItem) {
						((ItemLandscapeViewItem) group.getChildAt(j)).updateDownloadIcon();
					}
				}
			}
		}
	}
}
