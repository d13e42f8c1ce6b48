/*
 * A tab entry view that inflates its own layout into itself, looks up its name text view, and
 * fills that text either from the "name" styled attribute in XML or later through the two setters.
 */
package com.gt.youth.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.gt.youth.R;

public class ItemTabItem extends FrameLayout {

	private ItemTextView mTabName;

	/**
	 * Built from code, this constructor reads no attributes, so the name stays as the inflated
	 * layout sets it.
	 */
	public ItemTabItem(Context context) {
		super(context);
		initComponent();
	}

	public ItemTabItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ItemTabItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initComponent();

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.Tab);

		// If the name attribute is not set in XML, the name is null.
		setTabName(typedArray.getString(R.styleable.Tab_name));

		typedArray.recycle();
	}

	private void initComponent() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.item_tab_item, this);

		mTabName = (ItemTextView) findViewById(R.id.item_tab_item_name);
	}

	/**
	 * The null check covers a layout without item_tab_item_name, where findViewById gives null and
	 * this setter then does nothing.
	 */
	public void setTabName(CharSequence name) {
		if (mTabName != null) {
			mTabName.setText(name);
		}
	}

	public void setTabName(int res) {
		setTabName(getResources().getString(res));
	}
}
