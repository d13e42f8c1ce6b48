/*
 * Lets the user write a tweet about an IVideo within WORD_MAX characters and posts it through
 * TwitterApp. share() first authorizes when there is no access token, then shareToTwitter fills a
 * fixed "Name - Project" prefix, shows the dialog and starts GetShortenUrlTask. That task appends
 * a shortened link to the prefix and recomputes the suffix budget. As the user types,
 * afterTextChanged trims the editable suffix to that budget and updates the counter. Share joins
 * prefix and suffix, cuts the result to WORD_MAX and tweets it; success dismisses the dialog and
 * failure shows mTimeoutDialog.
 */
package com.gt.youth.item;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.gt.common.util.Log;
import com.gt.lib.twitter.OnTimeoutListener;
import com.gt.lib.twitter.OnTweetListener;
import com.gt.lib.twitter.TwitterApp;
import com.gt.lib.twitter.TwitterListener;
import com.gt.lib.twitter.TwitterUtil;
import com.gt.youth.R;
import com.gt.youth.pojo.data.IVideo;
import com.gt.youth.util.CommonUtil;
import com.gt.youth.util.GTWidgets;

import java.io.IOException;

import twitter4j.Status;

public class ItemShareInTwitterDialog extends Dialog implements View.OnClickListener, TextWatcher {
	private final String TAG = "ItemShareInTwitterDialog";

	private ViewGroup mDialogLayout;
	private ItemTextView mContentPrefix;
	private EditText mContentSuffix;
	private ItemTextView mWordCountorText;
	private Button mShareButton;
	private Button mCancelButton;
	private View mCloseButton;
	private AlertDialog mTimeoutDialog;
	
	/**
	 * WORD_MAX limits the whole tweet: prefix, joining space and suffix. mWordCount is the
	 * suffix's share of it and starts at the full limit until shareToTwitter shrinks it.
	 */
	private final int WORD_MAX = 139;
	private int mWordCount = WORD_MAX;

	private TwitterApp mTwitterApp;

	public ItemShareInTwitterDialog(Context context) {
		this(context, 0);
	}

	public ItemShareInTwitterDialog(final Context context, int theme) {
		super(context, R.style.share_in_twitter_dialog);
		// The failure alert is built once per dialog and reused on each failed tweet.
		this.mTimeoutDialog = GTWidgets.getAlertDialog(getContext(), 0, R.string.tip_share_fail, R.string.common_ok , null);
		
		mTwitterApp = new TwitterApp(context, "YOUR_TWITTER_CONSUMER_KEY",
				"YOUR_TWITTER_CONSUMER_SECRET");
		mTwitterApp.setQuietMode(true);
		mTwitterApp.setTimeout(60);
		mTwitterApp.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/DroidSans.ttf"));

		// This default listener only logs or shows the network error. share() replaces it when
		// authorization is needed.
		mTwitterApp.setTwitterListener(new TwitterListener() {
			@Override
			public void onAuthorizeSuccess() {
				Log.d(TAG, "onAuthorizeSuccess");
			}
			
			@Override
			public void onAuthorizeFail() {
				Log.d(TAG, "onAuthorizeFail");
				CommonUtil.showConnectNetWorkExceptionDialog(context.getMainLooper(),context, null);
			}
		});

		mTwitterApp.setOnTimeoutListener(new OnTimeoutListener() {

			@Override
			public void onTimeout() {
				CommonUtil.showConnectNetWorkExceptionDialog(context.getMainLooper(), context, null);
			}
		});

		initComponent();
	}

	private void initComponent() {
		mDialogLayout = (ViewGroup) ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_share_twitter, null);
		int padding = (int) CommonUtil.dip2px(getContext(), 15);
		mDialogLayout.setPadding(padding, padding, padding, padding);
		setContentView(mDialogLayout);
		// The window is stretched to fill the screen after the content view is set.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		mContentPrefix = (ItemTextView) findViewById(R.id.dialog_share_twitter_content_prefix);
		mContentSuffix = (EditText) findViewById(R.id.dialog_share_twitter_content_suffix);

		mWordCountorText = (ItemTextView) findViewById(R.id.dialog_share_twitter_word_countor);

		mShareButton = (Button) findViewById(R.id.dialog_share_twitter_share_btn);
		mCancelButton = (Button) findViewById(R.id.dialog_share_twitter_cancel_btn);

		mCloseButton = findViewById(R.id.dialog_share_twitter_close_btn);

		mWordCountorText.setText(String.valueOf(WORD_MAX));
		
		mContentSuffix.addTextChangedListener(this);

		mShareButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);

		mCloseButton.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		Log.e(TAG, "Dialog start..");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.e(TAG, "Dialog stop..");
		super.onStop();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Overlong text is cut to the first mWordCount characters and the cursor is clamped into
		// the new length. setText fires this method again with text that now fits, and that pass
		// updates the counter. Example: with a budget of 127, pasting 130 characters leaves 127
		// and a counter of 0.
		if (mWordCount - s.length() < 0) {
			CharSequence content = s.subSequence(0, mWordCount);
			int selection = mContentSuffix.getSelectionStart();
			selection = Math.min(selection, content.length());
			selection = Math.max(0, selection);
			mContentSuffix.setText(content);
			mContentSuffix.setSelection(selection);
		} else {
			mWordCountorText.setText(String.valueOf(mWordCount - s.length()));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.dialog_share_twitter_close_btn:
			case R.id.dialog_share_twitter_cancel_btn:
				dismiss();
				break;
			case R.id.dialog_share_twitter_share_btn:
				String shareContent = new StringBuilder(mContentPrefix.getText().toString()).append(" ").append(mContentSuffix.getText().toString()).toString();
				// The cut uses WORD_MAX regardless of prefix length. Example: a 30-character
				// prefix, a space and a 108-character suffix make exactly 139.
				int length = Math.min(shareContent.length(), WORD_MAX);
				shareContent = shareContent.substring(0, length);
				mTwitterApp.tweet(shareContent, new OnTweetListener() {

					@Override
					public void onTweetSuccess(Status s) {
						dismiss();
					}

					@Override
					public void onTweetFail(Status s) {
						if(mTimeoutDialog != null) {
							// show() is posted through a Handler rather than called inside the
							// callback.
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									mTimeoutDialog.show();
								}
							});
						}
					}
					
				});
				break;
		}
	}
	
	/**
	 * A null video is ignored. Without a token, the listener is replaced so a successful
	 * authorization continues into shareToTwitter with the same video.
	 */
	public void share(final IVideo video) {
		if(video != null) {
			if(!mTwitterApp.hasAccessToken()) {
				mTwitterApp.setTwitterListener(new TwitterListener() {
					@Override
					public void onAuthorizeSuccess() {
						shareToTwitter(video);
					}

					@Override
					public void onAuthorizeFail() {
						CommonUtil.showConnectNetWorkExceptionDialog(getContext().getMainLooper(),getContext(), null);
					}
				});
				mTwitterApp.authorize();
			} else {
				shareToTwitter(video);
			}
		}
	}

	private void shareToTwitter(IVideo video) {
		final String videoName = video.getName();
		String projectName = video.getProjectName();
		mContentPrefix.setText(videoName + " - " + projectName);
		// Remaining budget for the suffix after the prefix and the joining space, never below 0.
		// Example: "Clip - Proj" is 11 characters, which leaves 139 - 11 - 1 = 127.
		mWordCount = Math.max(0, WORD_MAX - mContentPrefix.getText().length() - 1);
		mWordCountorText.setText(String.valueOf(mWordCount));
		// Shortening runs in the background while the dialog is already visible, so the prefix and
		// counter change once the task finishes.
		new GetShortenUrlTask().execute(video.getWebLink());
		show();
	}
	
	class GetShortenUrlTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// On IOException the empty result makes onPostExecute leave the prefix unchanged.
			String shortenUrl = "";
			try {
				shortenUrl = TwitterUtil.translateShortenUrl(params[0]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return shortenUrl;
		}

		@Override
		protected void onPostExecute(String result) {
			// The link goes on a new line in parentheses, and the budget is recounted from the
			// whole prefix. Example: an 11-character prefix with a 20-character link is
			// 11+1+1+20+1=34, which leaves 139-34-1=104. The counter then subtracts the suffix
			// already typed.
			StringBuffer content = new StringBuffer(mContentPrefix.getText().toString());
			if(!result.equals("")) {
				content.append("\n");
				content.append("(");
				content.append(result);
				content.append(")");
			}
			mContentPrefix.setText(content.toString());
			synchronized (mContentSuffix) {
				mWordCount = WORD_MAX - content.length() - 1;
				mWordCount = Math.max(0, mWordCount);
				mWordCountorText.setText(String.valueOf(mWordCount - mContentSuffix.length()));
			}
			super.onPostExecute(result);
		}
	}
}
