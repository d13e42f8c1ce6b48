/*
 * Stand-in for the maker's progress dialog: a spinner beside a message, cancelable with Back.
 */
package com.gt.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class OhProgressDialog extends Dialog {

	private final TextView mMessageView;

	public OhProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		mMessageView = new TextView(context);
		mMessageView.setPadding(padding, 0, 0, 0);
		layout.addView(mMessageView);
		setContentView(layout);
	}

	public void setTypeface(Typeface typeface) {
		mMessageView.setTypeface(typeface);
	}

	public void setMessage(int resId) {
		mMessageView.setText(resId);
	}
}
