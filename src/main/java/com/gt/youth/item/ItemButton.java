/*
 * Button that swaps its font for one of two app-wide fonts loaded from assets. setupCustomTypeface
 * fills the shared static fonts. After that, each setTypeface(tf, style) call ignores tf and uses
 * the bold font for Typeface.BOLD and the normal font otherwise. Before setup has run, those calls
 * leave the font unchanged.
 */
package com.gt.youth.item;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class ItemButton extends Button {

	private static Typeface customTypefaceNormal = null;
	
	private static Typeface customTypefaceBold = null;
	
	public ItemButton(final Context context) {
		super(context);

	}

	public ItemButton(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);

	}

	public ItemButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);

	}

	private void initNormal() {
		
		if (customTypefaceNormal != null) {
			super.setTypeface(customTypefaceNormal);
		}
	}
	
	/**
	 * Falls back to the normal font when no bold one is loaded.
	 */
	private void initBold() {
		
		if (customTypefaceBold != null) {
			super.setTypeface(customTypefaceBold);
		}
		else {
			initNormal();
		}
	}

	@Override
	public void setTypeface(final Typeface tf, final int style) {

		// Only plain BOLD matches; BOLD_ITALIC and ITALIC get the normal font.
		if (style == Typeface.BOLD) {
			initBold();
		}
		else {
			initNormal();
		}
	}
	
	/**
	 * アセットからカスタムフォントを読み込みます。
	 * 
	 * @param context context
	 */
	public static void setupCustomTypeface(final Context context) {
		
		customTypefaceNormal = Typeface.createFromAsset(
			context.getAssets(), "fonts/DroidSans.ttf"
		);
		
		customTypefaceBold = Typeface.createFromAsset(
			context.getAssets(), "fonts/DroidSans-Bold.ttf"
		);
	}
}
