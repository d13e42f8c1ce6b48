/*
 * Adapter that shows a flat list of items as rows of two in a horizontal list view. Subclasses
 * report the flat item count and bind one flat index into a given item view. getCount turns that
 * count into a row count. getView reuses or inflates a two-child row container and binds the items
 * at indexes 2p and 2p+1 into its children. An odd trailing slot is hidden.
 */
package com.gt.youth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.gt.common.util.Log;
import com.gt.youth.R;
import com.gt.youth.item.ItemLandscapeViewItem;

public abstract class BaseHorizontalListAdapter extends BaseAdapter {

	private final String TAG = "BaseHorizontalListAdapter";

	protected Context mContext;
	/**
	 * Cached row count, where -1 means not yet computed. Once it is set, later changes to
	 * getTotalCount are not reflected.
	 */
	private int mCount  = -1;
	
	public BaseHorizontalListAdapter(Context context) {
		mContext = context;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getCount() {
		// Rounds up so an odd last item gets its own row. For example, 5 items give 5/2 = 2, plus
		// 1, so 3 rows, while 4 items give 2 rows. Math.max keeps a negative total from producing
		// a negative count.
		if (mCount < 0) {
			// two items per row, rounded up
			int count = getTotalCount();
			if (count % 2 == 0) {
				count /= 2;
			} else {
				count /= 2;
				count++;
			}
			mCount = Math.max(0, count);
		}
		
		Log.d(TAG, "getCount >>> " + mCount);
		
		return mCount;
	}
	
	public abstract int getTotalCount();

	/**
	 * Binds the item at a flat index into the given child view and returns it.
	 */
	public abstract ItemLandscapeViewItem getView(int position, ItemLandscapeViewItem recycledView);
	
	@Override
	public View getView(int position, View recycledView, ViewGroup parent) {

		LinearLayout horizontalContainer;
		
		// With no recycled row, a container is inflated from the layout. Its first two children
		// are expected to be item views.
		if (recycledView == null) {
			LayoutInflater l = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			horizontalContainer = (LinearLayout) l.inflate(R.layout.item_base_landscape_item_container, null);
			horizontalContainer.setClickable(true);
		} else {
			horizontalContainer = (LinearLayout) recycledView;
		}
		
		final int leftIndex = position * 2;
		final int rightIndex = leftIndex + 1;
		
		ItemLandscapeViewItem left = (ItemLandscapeViewItem) horizontalContainer.getChildAt(0);
		left = getView(leftIndex, left);

		ItemLandscapeViewItem right = (ItemLandscapeViewItem) horizontalContainer.getChildAt(1);
		
		// With an odd total the last row's right index equals the total. For example, with 5
		// items, row 2 has left 4 and right 5, so the right child is hidden instead of bound.
		if (getTotalCount() % 2 != 0 &&
				rightIndex == getTotalCount()) {
			right.setVisibility(View.INVISIBLE);
		} else {
			right.setVisibility(View.VISIBLE);
			right = getView(rightIndex, right);
		}
		
		return horizontalContainer;
	}

}
