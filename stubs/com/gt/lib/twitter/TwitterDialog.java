/*
 * Stand-in for the maker's Twitter sign-in dialog: a wait dialog, built from the app's resources
 * named in ResourceManager, shown while TwitterApp.authorize completes.
 */
package com.gt.lib.twitter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public class TwitterDialog extends Dialog {

	private static int resIdDialogMessage;

	public static void setResIdDialogMessage(int resId) {
		resIdDialogMessage = resId;
	}

	TwitterDialog(Context context, Typeface typeface) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setContentView(ResourceManager.layout_progressDialog);
		getWindow().setBackgroundDrawableResource(ResourceManager.drawable_dialogBackground);
		TextView message = (TextView) findViewById(ResourceManager.id_dialogMessage);
		message.setText(resIdDialogMessage);
		if (typeface != null) {
			message.setTypeface(typeface);
		}
		findViewById(ResourceManager.id_dialogIcon).startAnimation(
				AnimationUtils.loadAnimation(context, ResourceManager.anim_progressLoading));
	}
}
