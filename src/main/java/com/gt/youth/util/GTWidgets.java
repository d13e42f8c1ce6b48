/*
 * Holds static UI helpers. One maps a download state number to an icon and starts or stops the
 * downloading animation. One mirrors touch actions into a view's pressed state. The rest build
 * AlertDialogs and a ProgressDialog without showing them. Both getConfirmDialog overloads go
 * through getAlertDialog and then add a negative button, so a confirm dialog gets the same title
 * rule and positive button as a plain alert.
 */
package com.gt.youth.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.gt.youth.R;

/**
 * Builds the common dialogs and keeps the shared icon and press states of views.
 */
public final class GTWidgets {

	/**
	 * Shows the icon of a download state: 0 none, 1 waiting, 2 running (animated), 3 downloaded.
	 */
	public static void changeDownloadIconByState(ImageView view, int state) {
		if (view == null) {
			return;
		}
		switch (state) {
		case 1:
			view.setImageResource(R.drawable.btn_waiting_hor);
			break;
		case 2:
			view.setImageResource(R.drawable.btn_loading_hor);
			break;
		case 3:
			view.setImageResource(R.drawable.btn_dl_hor);
			break;
		// Any state outside 1 to 3, such as 0 or -1, falls back to the default download icon.
		default:
			view.setImageResource(R.drawable.sl_common_download);
			break;
		}
		// Only state 2 animates, and any other state drops a running animation. The getAnimation
		// check keeps repeated calls with state 2 from restarting the animation from its first
		// frame.
		if (state != 2) {
			view.clearAnimation();
		} else if (view.getAnimation() == null) {
			view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.downloading));
		}
	}

	/**
	 * The view shows pressed while the touch is down.
	 */
	public static void changeViewState(View view, MotionEvent event) {
		int action = event.getAction();
		// ACTION_MOVE and other actions leave the pressed state as it is; only up or cancel clears
		// it.
		if (action == MotionEvent.ACTION_DOWN) {
			view.setPressed(true);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			view.setPressed(false);
		}
	}

	/**
	 * An alert with one button, not yet shown. A title id of 0 means no title; the listener may be
	 * null.
	 */
	public static AlertDialog getAlertDialog(Context context, int titleId, int messageId,
			int buttonId, OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(messageId)
				.setPositiveButton(buttonId, listener);
		// setTitle is skipped for 0 because 0 is never a valid resource id.
		if (titleId != 0) {
			builder.setTitle(titleId);
		}
		return builder.create();
	}

	/**
	 * A confirm dialog whose second button cancels, not yet shown.
	 */
	public static AlertDialog getConfirmDialog(Context context, int titleId, int messageId,
			int confirmId, OnClickListener confirmListener) {
		return getConfirmDialog(context, titleId, messageId, confirmId, confirmListener,
				R.string.common_cancel, null);
	}

	/**
	 * Full form of the confirm dialog: cancelId is the label of the negative button and
	 * cancelListener its handler, which may be null.
	 */
	public static AlertDialog getConfirmDialog(Context context, int titleId, int messageId,
			int confirmId, OnClickListener confirmListener, int cancelId,
			OnClickListener cancelListener) {
		AlertDialog dialog = getAlertDialog(context, titleId, messageId, confirmId, confirmListener);
		// The negative button is set on the created dialog rather than on the builder. With a null
		// listener, the button still dismisses the dialog when pressed.
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(cancelId), cancelListener);
		return dialog;
	}

	/**
	 * Returns an unshown ProgressDialog in the default spinner style; the caller shows and
	 * dismisses it.
	 */
	public static ProgressDialog getProgressDialog(Context context, int messageId) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(messageId));
		return dialog;
	}
}
