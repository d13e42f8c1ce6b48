/*
 * Shows four tabs from a layout and keeps at most one of them selected. Both a tap and select()
 * clear all four before marking one. A tap forwards the tapped view's id to the registered
 * listener. The TabItem constants equal those view ids, so listener ids can be compared with
 * TabItem directly. dispatchOnClickTabListener runs the tap path from code.
 */
package com.gt.youth.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.gt.common.util.Log;
import com.gt.youth.R;

public class ItemTabBottomBar extends LinearLayout implements View.OnClickListener {
	private final String TAG = "ItemTabBottomBar";
	private ItemTabItem mItemHot;
	private ItemTabItem mItemLatest;
	private ItemTabItem mItemCategories;
	private ItemTabItem mItemSetting;
	
	private OnClickTabItemListener mListener;
	
	public ItemTabBottomBar(Context context) {
		super(context);
		initComponent();
	}
	
	public ItemTabBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initComponent();
	}
	
	private void initComponent() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.item_tab_bottom_bar, this);
		
		mItemHot = (ItemTabItem) findViewById(R.id.tab_item_hot);
		mItemLatest = (ItemTabItem) findViewById(R.id.tab_item_latest);
		mItemCategories = (ItemTabItem) findViewById(R.id.tab_item_categories);
		mItemSetting = (ItemTabItem) findViewById(R.id.tab_item_setting);
		
		setupListeners();
	}
	
	/**
	 * Each tab gets a listener only if its view was found in the layout.
	 */
	private void setupListeners() {
		if (mItemHot != null )
			mItemHot.setOnClickListener(this);
		if (mItemLatest != null )
			mItemLatest.setOnClickListener(this);
		if (mItemCategories != null )
			mItemCategories.setOnClickListener(this);
		if (mItemSetting != null )
			mItemSetting.setOnClickListener(this);
	}

	/**
	 * Maps a TabItem id to its view. Any other id returns null.
	 */
	private View getViewById(int id) {
		View view = null;
		switch (id) {
		case TabItem.HOT:
			view = mItemHot;
			break;
		case TabItem.LATEST:
			view = mItemLatest;
			break;
		case TabItem.CATEGORIES:
			view = mItemCategories;
			break;
		case TabItem.SETTING:
			view = mItemSetting;
			break;
		}
		return view;
	}
	
	@Override
	public void onClick(View v) {
		deselect(mItemHot, mItemLatest, mItemCategories, mItemSetting);
		// The tapped view is marked selected before the listener runs, so the listener sees the
		// new selection.
		v.setSelected(true);
		if(mListener != null)
			mListener.onClickTabItem(v.getId());
		else
			Log.e(TAG, "Listener is null");
	}
	
	/**
	 * Select a tab item
	 * 
	 * @param tabItem
	 *            ID of tab item.
	 */
	public void select(int tabItem) {
		Log.d(TAG, "Select tab: " + tabItem);
		deselect(mItemHot, mItemLatest, mItemCategories, mItemSetting);
		View view = getViewById(tabItem);
		if (view != null)
			view.setSelected(true);
	}
	
	private void deselect(View... views) {
		for(View view : views)
			view.setSelected(false);
	}
	
	public void setOnClickTabItemListener(OnClickTabItemListener l) {
		this.mListener = l;
	}
	
	public void dispatchOnClickTabListener(int tabItemId){
		Log.d(TAG, "onDispatchOnClickTabListener" + tabItemId);
		// Goes through onClick, so it updates the selection and also notifies the listener.
		onClick(getViewById(tabItemId));
	}
	
	/**
	 * re-set the text of each item.
	 */
	public void reRender(){
		// Reloads each tab's label from string resources.
		mItemHot.setTabName(R.string.tab_hot);
		mItemLatest.setTabName(R.string.tab_latest);
		mItemCategories.setTabName(R.string.tab_categories);
		mItemSetting.setTabName(R.string.tab_setting);
	}

	/**
	 * IDs of the bottom tab items
	 */
	public class TabItem {
		public static final int HOT = R.id.tab_item_hot;
		public static final int LATEST =  R.id.tab_item_latest;
		public static final int CATEGORIES = R.id.tab_item_categories;
		public static final int SETTING = R.id.tab_item_setting;
	}
	
	public interface OnClickTabItemListener {
		void onClickTabItem(int tabItemId);
	}
}
