/*
 * An EditText that swaps any typeface request for the app's bundled fonts: exactly BOLD gets the
 * bold font, every other style the normal one, and the requested typeface itself is ignored. The
 * fonts are static, so setupCustomTypeface loads them once for all instances; until then requests
 * leave the typeface unchanged.
 */
package com.gt.youth.item;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * <p> 自定义字体 </p>
 */
public class ItemEditText extends EditText {
	
	/**
	 * Shared by every instance and filled only by setupCustomTypeface.
	 */
	private static Typeface customTypefaceNormal = null;
	private static Typeface customTypefaceBold= null;
	
	public ItemEditText(Context context) {
		super(context);
	}

	public ItemEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ItemEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Uses the one-argument setTypeface, which is not overridden, so the override below is not
	 * re-entered.
	 */
	private void initNormal() {
		if (customTypefaceNormal != null) {
			super.setTypeface(customTypefaceNormal);
		}
	}
	/**
	 * Falls back to the normal font when no bold font is loaded.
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
		// BOLD_ITALIC is not equal to BOLD, so it gets the normal font.
		if (style == Typeface.BOLD) {
			initBold();
		} else {
			initNormal();
		}
	}

	/**
	 * Loading again replaces the fonts only for later setTypeface calls.
	 */
	public static void setupCustomTypeface(Context context) {
		customTypefaceNormal = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSans.ttf");
		customTypefaceBold = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSans-Bold.ttf");
	}
}
