/*
 * Shows a dialog with a phone number and a call button that starts an ACTION_CALL intent for
 * "tel:" plus that number. A static field holds the most recently constructed dialog, so code
 * without a dialog reference can reach it. The static show forwards to that dialog, relayout
 * replaces it with a fresh one for the same context and re-shows the saved number, and destroy
 * tears it down. Because dismiss clears the static field, the static show does nothing after a
 * dismiss until another dialog is constructed.
 */
package com.gt.youth.item;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.gt.youth.R;
import com.gt.youth.util.CommonUtil;

public class CommonPhoneCallDialog extends Dialog {

	private Context mContext = null;
	private String mPhoneNumber = null;
	private int dialogWidth = 0;
	private final String TAG = "CommonPhoneCallDialog";
	/**
	 * Set by every constructor and cleared by dismiss and destroy, so it always points at the
	 * latest dialog or null.
	 */
	private static CommonPhoneCallDialog instance = null;

	public CommonPhoneCallDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mContext = context;
		setCanceledOnTouchOutside(false);
		// Computed once per dialog and applied to the window on each show.
		dialogWidth = CommonUtil.computePercentOfScreenWidth(mContext, 80);
		instance = this;
	}

	public static void show(String number) {
		if (instance != null) {
			Log.d("HighlightActivity", "show dialog");
			// The number doubles as the description text, with no title and the layout's default
			// text color.
			instance.show(number, null, number, null);
		}
	}

	public static void showShit(Context context, String number) {
		Log.d("HighlightActivity", "showShit");
		CommonPhoneCallDialog dialog = new CommonPhoneCallDialog(context);
		// The constructor assigns instance, so this new dialog also becomes the target of the
		// static show and relayout.
		dialog.show(number, null, number, null);
	}

	public static void relayout() {
		if (instance != null) {
			Log.d("HighlightActivity", "relayout");
			Context context = instance.mContext;
			String number = instance.mPhoneNumber;
			// dismiss nulls instance, so context and number are captured first; the new dialog
			// then re-registers itself before show(number) runs.
			instance.dismiss();
			instance = new CommonPhoneCallDialog(context);
			if (number != null) {
				show(number);
			}
		}
	}

	/**
	 * A null titleContent hides the title and a null descContent hides the description; color is a
	 * color resource id, looked up only when a description is given.
	 */
	public void show(final String phoneNumber, String titleContent, String descContent, Integer color) {
		mPhoneNumber = phoneNumber;
		setContentView(R.layout.item_phone_call_dialog);
		TextView title = (ItemTextView) findViewById(R.id.item_setting_hotline_dialog_title);
		TextView desc = (ItemTextView) findViewById(R.id.item_setting_hotline_dialog_desc);
		Button cancel = (Button) findViewById(R.id.item_setting_hotline_dialog_cancel_btn);
		Button call = (Button) findViewById(R.id.item_setting_hotline_dialog_call_btn);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		if (titleContent != null) {
			title.setText(titleContent);
		} else {
			title.setVisibility(View.GONE);
		}
		if (descContent != null && color != null) {
			desc.setText(descContent);
			desc.setTextColor(mContext.getResources().getColor(color));
		} else if (descContent != null && color == null) {
			desc.setText(descContent);
		} else {
			desc.setVisibility(View.GONE);
		}
		call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// call sys phone
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
				mContext.startActivity(intent);
			}
		});
		getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
		show();
	}

	public static void destroy() {
		if (instance != null) {
			// The context is nulled before dismiss, and dismiss then clears instance as well.
			instance.mContext = null;
			instance.mPhoneNumber = null;
			instance.dismiss();
		}
		instance = null;
	}

	@Override
	public void dismiss() {
		Log.d("HighlightActivity", "ondismiss");
		// Dialog.cancel ends in dismiss, so the cancel button also detaches the static reference.
		instance = null;
		super.dismiss();
	}

}
