/*
 * Adapter for highlight entries, where each row is an item view filled from one highlight. The
 * caller sets an orientation value, and parity picks the portrait or landscape row layout for
 * newly created views. release empties the list, drops it and the context, and invalidates the
 * data.
 */
package com.gt.youth.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gt.common.util.Log;
import com.gt.youth.R;
import com.gt.youth.item.ItemHighlightDetail;
import com.gt.youth.pojo.data.HighlightVO;

import java.util.List;

public class HighlightDetailListAdapter extends BaseAdapter {

	private Context mContext;
	private List<HighlightVO> mHighlights;
	/**
	 * Orientation value set by the caller. Only its parity is used when creating rows.
	 */
	private int mCurrentOrientation;
	
	public HighlightDetailListAdapter(Context context, List<HighlightVO> highlights) {
		mContext = context;
		mHighlights = highlights;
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
		return (mHighlights == null) ? 0 : mHighlights.size();
	}
	
	public HighlightVO getHighlight(int index) {
		// Returns null when there is no list or the index is at or past the end.
		return (mHighlights != null && index < getCount()) ? mHighlights.get(index) : null;
	}
	
	public void setOrientation(int currentOrientation) {
		mCurrentOrientation = currentOrientation;
	}
	
	@Override
	public View getView(int position, View recycledView, ViewGroup parent) {

		Log.d("HighlightActivity", "mCurrentOrientation >> " + mCurrentOrientation);
		
		// The layout is chosen only when a new view is created: an even orientation gives portrait
		// and an odd one gives landscape. Recycled views keep the layout they were built with.
		ItemHighlightDetail itemDetail = (ItemHighlightDetail) ((recycledView == null) ? new ItemHighlightDetail(mContext, (mCurrentOrientation %2 == 0) ? R.layout.item_highlight_detail_portrait : R.layout.item_highlight_detail_landscape) : recycledView);
		HighlightVO highlight = getHighlight(position);
		itemDetail.setData(highlight);
		
		return itemDetail;
	}

	/**
	 * Clears the list passed to the constructor, which is the caller's own instance. After this
	 * getCount returns 0.
	 */
	public void release() {
		if (mHighlights != null) {
			mHighlights.clear();
			mHighlights = null;
		}
		
		mContext = null;
		notifyDataSetInvalidated();
	}
}
