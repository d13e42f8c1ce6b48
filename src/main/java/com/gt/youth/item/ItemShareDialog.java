/*
 * Shows a popup that shares one IVideo, set through setShareObject, by Facebook, Twitter or email,
 * and any button press closes it first. The Facebook path logs in through FacebookManager when
 * needed; the `facebook` Handler receives the result codes and continues into postOnFacebook. The
 * Twitter path hands the item to ItemShareInTwitterDialog. The email path builds a body with a
 * clickable link and fires ACTION_SEND. A static field holds the instance that is showing, so
 * recreateCurrentItemShareDialog can close it and start sharing the same item again through
 * VideoManager.
 */
package com.gt.youth.item;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gt.common.util.Log;
import com.gt.facebook.FacebookManager;
import com.gt.youth.Constants;
import com.gt.youth.R;
import com.gt.youth.ga.GaManager;
import com.gt.youth.pojo.data.HighlightVO;
import com.gt.youth.pojo.data.IVideo;
import com.gt.youth.service.core.VideoManager;
import com.gt.youth.util.CommonUtil;
import com.gt.youth.util.GTWidgets;

public class ItemShareDialog extends Dialog implements View.OnClickListener {
	private final String TAG = "ItemShareDialog";
	private Activity mActivity;
	private View mShareToFacebookBtn;
	private View mShareToTwitterBtn;
	private View mShareToFriendsBtn;
	private View mCloseBtn;
	private IVideo mObjectToShare;
	private ProgressDialog pDialog;// loading dialog while logging in/out to
									// Facebook
	private static ItemShareDialog currentItemShareDialog = null;

	/**
	 * Size is a percentage of the screen. Portrait uses 90% width (82% on a pad) and 70% height.
	 * Landscape recomputes both values as 70% width (60% on a pad) and 80% height.
	 */
	public ItemShareDialog(Activity context) {
		super(context, R.style.share_dialog);
		mActivity = context;
		int widthPercentage = 90;
		int heightPercentage = 70;
		if (Constants.isPad) {
			widthPercentage = 82;
		}
		int width = CommonUtil.computePercentOfScreenWidth(mActivity,
				widthPercentage);
		int height = CommonUtil.computePercentOfScreenHeight(mActivity,
				heightPercentage);
		if (CommonUtil.getOrientation(mActivity) == Configuration.ORIENTATION_LANDSCAPE) {
			heightPercentage = 80;
			height = CommonUtil.computePercentOfScreenHeight(mActivity,
					heightPercentage);
			widthPercentage = 70;
			if (Constants.isPad) {
				widthPercentage = 60;
			}
			width = CommonUtil.computePercentOfScreenWidth(mActivity,
					widthPercentage);
		}
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width,
				height);
		LayoutInflater inflater = getLayoutInflater();
		// The layout params given here size the content view, so the inflated layout's own root
		// params are not used.
		setContentView(inflater.inflate(R.layout.dialog_share, null), lp);

		mShareToFacebookBtn = findViewById(R.id.dialog_share_to_facebook);
		mShareToTwitterBtn = findViewById(R.id.dialog_share_to_twitter);
		mShareToFriendsBtn = findViewById(R.id.dialog_share_to_friends);
		mCloseBtn = findViewById(R.id.dialog_share_close_btn);

		mShareToFacebookBtn.setOnClickListener(this);
		mShareToTwitterBtn.setOnClickListener(this);
		mShareToFriendsBtn.setOnClickListener(this);
		mCloseBtn.setOnClickListener(this);
		// The static reference is set when the dialog is built, not when it is shown, and it is
		// cleared only in dismiss().
		currentItemShareDialog = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Outside touches are ignored, so the dialog closes only through its buttons or a cancel.
		setCanceledOnTouchOutside(false);
		GaManager.trackPageShare();
	}

	@Override
	public void onClick(View v) {
		// The dialog closes before the null check, so a press with no item set still closes it and
		// does nothing else.
		dismiss();
		if (null == mObjectToShare) {
			return;
		}
		switch (v.getId()) {
		case R.id.dialog_share_to_facebook:
			if (!FacebookManager.getInstance().isLogin()) {
				FacebookLogin();
			} else {
				// The handler is attached before posting so that later FacebookManager messages
				// reach this dialog.
				FacebookManager.getInstance().setHandler(facebook);
				postOnFacebook();
			}
			break;
		case R.id.dialog_share_to_twitter:
			// Twitter sharing goes ahead only when this network check returns true.
			if (FacebookManager.checkNetworkAndPromptIfOffline(mActivity)) {
				// Highlights fire both the highlights event and the content-detail event; other
				// items fire only the content-detail one.
				if (mObjectToShare instanceof HighlightVO) {
					GaManager.trackEventHighlightsShareTwitter(
							mObjectToShare.getCode(),
							mObjectToShare.getName());
					GaManager.trackEventContentDetailShareTwitter(
							mObjectToShare.getCode(),
							mObjectToShare.getName());
				} else {
					GaManager.trackEventContentDetailShareTwitter(
							mObjectToShare.getCode(),
							mObjectToShare.getName());
				}
				new ItemShareInTwitterDialog(mActivity).share(mObjectToShare);
			}
			break;
		case R.id.dialog_share_to_friends:
			if (mObjectToShare instanceof HighlightVO) {
				GaManager.trackEventHighlightsShareEmail(
						mObjectToShare.getCode(),
						mObjectToShare.getName());
				GaManager.trackEventContentDetailShareEmail(
						mObjectToShare.getCode(),
						mObjectToShare.getName());
			} else {
				GaManager.trackEventContentDetailShareEmail(
						mObjectToShare.getCode(),
						mObjectToShare.getName());
			}
			// The title is "Name - Project". It is used as the email subject and as the first line
			// of the body.
			String title = mObjectToShare.getName() + " - "
					+ mObjectToShare.getProjectName();
			SpannableStringBuilder contentBuilder = new SpannableStringBuilder();
			contentBuilder.append(title).append("\n\n");
			// The description is left out only for a HighlightVO whose type is "video". getType()
			// is dereferenced, so a highlight must carry a non-null type.
			if (!(mObjectToShare instanceof HighlightVO)
					|| !((HighlightVO) mObjectToShare).getType().equals(
							"video"))
				contentBuilder.append(mObjectToShare.getDescription()).append(
						"\n\n");

			// start and end bracket the appended link so the URLSpan covers exactly the link text.
			// With no link, start equals end.
			int start = contentBuilder.length();
			if (mObjectToShare.getWebLink() != null)
				contentBuilder.append(mObjectToShare.getWebLink());
			int end = contentBuilder.length();

			contentBuilder.setSpan(
					new URLSpan(mObjectToShare.getWebLink()),
					start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The span is exclusive at both ends, so this footer, appended after setSpan, is not
			// part of the link.
			contentBuilder.append("\n\n")
					.append("via Youth.gov.hk");
			sendEmail(title, contentBuilder);
			break;
		}
	}

	public void setShareObject(IVideo shareObject) {
		mObjectToShare = shareObject;
	}

	private void postOnFacebook() {
		if (mObjectToShare instanceof HighlightVO) {
			GaManager.trackEventHighlightsShareFacebook(
					mObjectToShare.getCode(),
					mObjectToShare.getName());
			GaManager.trackEventContentDetailShareFacebook(
					mObjectToShare.getCode(),
					mObjectToShare.getName());
		} else {
			GaManager.trackEventContentDetailShareFacebook(
					mObjectToShare.getCode(),
					mObjectToShare.getName());
		}
		// The post message is the description, unless the item is a highlight video, followed by
		// two spaces and the web link. The title is "Name - Project".
		String projectName = mObjectToShare.getProjectName();
		StringBuffer content = new StringBuffer();
		if (!(mObjectToShare instanceof HighlightVO)
				|| !((HighlightVO) mObjectToShare).getType().equals(
						"video"))
			content.append(mObjectToShare.getDescription());
		content.append("  ");
		content.append(mObjectToShare.getWebLink());
		String contentString = content.toString();
		FacebookManager.getInstance().shareActionWithDialog(
				mActivity,
				mObjectToShare.getWebLink(),
				mObjectToShare.getToBeSharedImage(),
				mObjectToShare.getName() + " - " + projectName, "at Youth.gov.hk",
				contentString);
	}

	/**
	 * Send email intent
	 * <p>
	 * Auto-set subject and content
	 */
	private void sendEmail(String subject, SpannableStringBuilder content) {
		Log.d(TAG, "onSend email....");
		// Send intent
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The rfc822 MIME type limits the targets to apps that handle email messages.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		// Below API 10 the intent is wrapped in a chooser with a titled prompt. From API 10 on it
		// is started directly.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1)
			mActivity.startActivity(Intent.createChooser(intent,
					mActivity.getString(R.string.share_choose_application_send_email)));
		else
			mActivity.startActivity(intent);
	}

	// UI handler
	private Handler facebook = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 204 continues into the post. Codes 203, 205 and 407 show the network error
			// dialog and close the wait dialog. Code 404 only closes the wait dialog.
			case 204:
				Log.d(TAG, "onLoginEnd");
				postOnFacebook();
				break;
			case 203:
			case 205:
			case 407:
				// close waiting dialog
				CommonUtil.showConnectNetWorkExceptionDialog(mActivity.getMainLooper(), mActivity, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming the error dialog detaches this handler from FacebookManager
						// so no further messages arrive.
						FacebookManager.getInstance().setHandler(null);
					}
				});
				hideWaitDialog();
				break;
			case 404:
				// close waiting dialog
				hideWaitDialog();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The handler and the loading text are set before login() so the login result is routed back
	 * to `facebook`.
	 */
	public void FacebookLogin() {
		// If not login yet
		if (!FacebookManager.getInstance().isLogin()) {
			FacebookManager.getInstance().setHandler(facebook);
			FacebookManager.setResIdTextLoading(R.string.tip_waiting_string);
			FacebookManager.getInstance().login(mActivity);
		}
	}

	public void FaceBookLogout() {
		if (FacebookManager.getInstance().isLogin()) {
			// Open a dialog
			showWaitDialog(R.string.tip_logout_string);
			FacebookManager.getInstance().setHandler(facebook);
			FacebookManager.getInstance().logout();
		}
	}
	

	/**
	 * An existing pDialog is reused, so resId only takes effect when a new one is created. show()
	 * is posted, so it runs after the current message finishes.
	 */
	public void showWaitDialog(int resId) {
		// Create dialog if not exists
		if (pDialog == null) {
			pDialog = GTWidgets.getProgressDialog(mActivity, resId);
			// property of dialog 
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling detaches the handler and drops pDialog, so the next call builds a
					// fresh one.
					FacebookManager.getInstance().setHandler(null);
					pDialog = null;
				}
			});
		}
		// show dialog
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				pDialog.show();
			}
		});
	}

	public void hideWaitDialog() {
		if (pDialog != null) {
			pDialog.dismiss();
			// Nulling the field lets the next showWaitDialog create a dialog with new text.
			pDialog = null;
		}
	}
	
	@Override
	public void dismiss() {
		currentItemShareDialog = null;
		super.dismiss();
	}
	
	/** Dismisses the current dialog and opens sharing again for the same object */
	public static void recreateCurrentItemShareDialog(){
		if(null != currentItemShareDialog){
			// The activity and item are read before dismiss() because dismiss clears the static
			// reference.
			Activity activity = currentItemShareDialog.mActivity;
			IVideo  objectToShare = currentItemShareDialog.mObjectToShare;
			currentItemShareDialog.dismiss();
			VideoManager.getInstance().share(activity,objectToShare);
		}
	}
}
