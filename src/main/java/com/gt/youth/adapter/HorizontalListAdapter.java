/*
 * Binds video items into the two-per-row horizontal list. It holds the caller's video list and the
 * size taken at construction, and copies the video at a flat index into a given item view.
 */
package com.gt.youth.adapter;

import android.content.Context;

import com.gt.common.util.Log;
import com.gt.youth.item.ItemLandscapeViewItem;
import com.gt.youth.pojo.data.VideoVO;

import java.util.List;

public class HorizontalListAdapter extends BaseHorizontalListAdapter {

	private final String TAG = "HorizontalListAdapter";
	private List<VideoVO> mDataList;
	private int mTotalCount;

	public HorizontalListAdapter(Context context, List<VideoVO> dataList) {
		super(context);
		
		mDataList = dataList;
		// The count is captured once, so later additions to the list do not change it. A null list
		// gives 0.
		mTotalCount = (mDataList == null) ? 0 : mDataList.size();
	}

	@Override
	public int getTotalCount() {
		Log.d(TAG, "getTotalCount >>> " + mTotalCount);
		return mTotalCount;
	}

	@Override
	public ItemLandscapeViewItem getView(int position, ItemLandscapeViewItem recycledView) {
		Log.d(TAG, "getView");
		// Views past the total, or null views, are returned unchanged without binding.
		if (position < getTotalCount() && recycledView != null) {
			Log.d(TAG, "setting data");
			VideoVO data = mDataList.get(position);
			recycledView.setData(data);
		}

		return recycledView;
	}
	
	/**
	 * Clears the caller's list, drops the list and the context, then invalidates the data for
	 * observers.
	 */
	public void release() {
		if (mDataList != null) {
			mDataList.clear();
			mDataList = null;
		}
		
		mContext = null;
		notifyDataSetInvalidated();
	}
	
}
