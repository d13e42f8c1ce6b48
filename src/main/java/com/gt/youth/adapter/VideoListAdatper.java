/*
 * Feeds a list of VideoVO to an Android list view, showing each video in an ItemCategoriesChild
 * row and reusing recycled rows. setData replaces the list and redraws; release drops the list and
 * the context once the owner is done with the view.
 */
package com.gt.youth.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gt.youth.item.ItemCategoriesChild;
import com.gt.youth.pojo.data.VideoVO;

import java.util.List;

/**
 * List of videos, one ItemCategoriesChild row each.
 */
public class VideoListAdatper extends BaseAdapter {

	private Context mContext;
	/**
	 * True gives every row the same blue background instead of its project's colour.
	 */
	private boolean mUniformColor;
	private List<VideoVO> mDataList;

	public VideoListAdatper(Context context) {
		this(context, false);
	}

	public VideoListAdatper(Context context, boolean uniformColor) {
		mContext = context;
		mUniformColor = uniformColor;
	}

	/**
	 * Shows the given videos; null shows none.
	 */
	public void setData(List<VideoVO> dataList) {
		mDataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows before setData or after release.
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because this adapter only ever builds ItemCategoriesChild rows; a reused
		// row keeps the colour mode it was built with, which is the same for the whole adapter.
		ItemCategoriesChild row = (ItemCategoriesChild) convertView;
		if (row == null) {
			row = new ItemCategoriesChild(mContext, mUniformColor);
		}
		// A reused row must get this position's video every time, or it would keep showing the
		// video it last held.
		row.setData(mDataList.get(position));
		return row;
	}

	/**
	 * Drops the data and the context and invalidates the views.
	 */
	public void release() {
		mDataList = null;
		mContext = null;
		notifyDataSetInvalidated();
	}
}
