/*
 * A TextView whose two-argument setTypeface ignores the typeface it is passed and applies one of
 * two fonts shared by all instances; until setupCustomTypeface loads those fonts, the call leaves
 * the current typeface unchanged.
 */
package com.gt.youth.item;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class ItemTextView extends TextView {

	private static Typeface customTypefaceNormal = null;
	private static Typeface customTypefaceBold = null;

	public ItemTextView(Context context) {
		super(context);

	}

	public ItemTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ItemTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void initNormal() {
		if (customTypefaceNormal != null) {
			super.setTypeface(customTypefaceNormal);
		}
	}

	/**
	 * Falls back to the normal font when no bold font is loaded; if neither font is loaded,
	 * nothing changes.
	 */
	private void initBold() {
		if (customTypefaceBold != null) {
			super.setTypeface(customTypefaceBold);
		} else {
			initNormal();
		}
	}

	@Override
	public void setTypeface(Typeface tf, int style) {
		// Only exactly Typeface.BOLD selects the bold font; ITALIC, BOLD_ITALIC and NORMAL all
		// take the normal one.
		if (style == Typeface.BOLD) {
			initBold();
		} else {
			initNormal();
		}
	}

	/**
	 * Loads the custom normal and bold fonts from the assets.
	 * 
	 * @param context
	 */
	public static void setupCustomTypeface(final Context context) {
		// Overwrites both shared fonts, so later setTypeface calls on any instance use the newly
		// loaded ones.
		customTypefaceNormal = Typeface.createFromAsset(context.getAssets(),
				"fonts/DroidSans.ttf");
		customTypefaceBold = Typeface.createFromAsset(context.getAssets(),
				"fonts/DroidSans-Bold.ttf");
	}
}
