/*
 * Inflates a header bar whose search view opens SearchActivity from the view's context, and lets
 * callers hide or show that search view.
 */
package com.gt.youth.item;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.gt.youth.R;
import com.gt.youth.activity.SearchActivity;

public class ItemTabHeader extends LinearLayout {
	private final String TAG = "ItemTabHeader";
	private LayoutInflater mInflater;

	public ItemTabHeader(Context context) {
		super(context);
		initComponent();
	}

	public ItemTabHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initComponent();
	}

	private void initComponent() {
		mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.item_tab_header, this);
		findViewById(R.id.item_tab_header_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), SearchActivity.class);
				getContext().startActivity(intent);
			}
		});
	}
	
	
public void hideSearchIcon(){
	setSearchIconVisibility(View.GONE);
}

public void showSearchIcon() {
	setSearchIconVisibility(View.VISIBLE);
}

/**
 * The view is looked up by id on each call instead of being kept in a field.
 */
private void setSearchIconVisibility(int visibility){
	findViewById(R.id.item_tab_header_search).setVisibility(visibility);
}
}
