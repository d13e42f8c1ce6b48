/*
 * Inflates a row holding a title and an arrow, and switches it between a selected and an
 * unselected look.
 */
package com.gt.youth.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gt.youth.R;

public class ItemPartitionChild extends LinearLayout {

	private ItemTextView title;
	private ImageView selectArrow;

	public ItemPartitionChild(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupViews();
	}

	public ItemPartitionChild(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews();
	}

	public ItemPartitionChild(Context context) {
		super(context);
		setupViews();
	}

	private void setupViews() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.item_partition_child, this);

		title = (ItemTextView) findViewById(R.id.item_partition_child_title);
		selectArrow = (ImageView) findViewById(R.id.item_partition_child_arrow);
	}

	public void setSelect(boolean isSelect) {
		// Selected rows show the arrow with grey text; unselected rows hide it with INVISIBLE,
		// which keeps its space so the row layout does not shift, and use white text.
		if (isSelect) {
			selectArrow.setVisibility(View.VISIBLE);
			title.setTextColor(0xff787878);
		} else {
			selectArrow.setVisibility(View.INVISIBLE);
			title.setTextColor(0xffffffff);
		}
	}

	public void setTitlte(String title) {
		this.title.setText(title);
	}

}
