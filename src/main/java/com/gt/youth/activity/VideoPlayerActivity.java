/*
 * Plays one video whose URI comes from the launching intent, covering the wait with a loading
 * dialog and a 40-second timeout that ends in a network-error dialog. onCreate wires the VideoView
 * listeners: preparation cancels the timeout and starts playback, while an error or the end of the
 * video finishes the activity. While resumed, a Timer ticks once a second into a main-thread
 * handler, which dismisses the dialog and stops the timer once the view reports it is playing.
 * onPause stores a resume position and onResume seeks back to it. finish is the shared exit, and
 * it opens the related-video search when a video code was passed in.
 */
package com.gt.youth.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.gt.common.util.Log;
import com.gt.common.view.OhProgressDialog;
import com.gt.youth.R;
import com.gt.youth.YouthApplication;
import com.gt.youth.util.CommonUtil;

import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayerActivity extends Activity {

	/**
	 * Stays null until the delayed runnable first calls getProgressDialog, so each listener checks
	 * for null before dismissing it.
	 */
	private OhProgressDialog mDialog;

	private VideoView mVideoView;
	private MediaController mMediaController;
	private final String TAG = "VideoPlayerActivity";

	/**
	 * Position in milliseconds saved by onPause, and read by onResume only when mIsPause is set.
	 */
	private int mProgress;
	private boolean mIsPause;
	private boolean mIsPlayFromLocal;
	/**
	 * Read from "extra_video_code"; finish uses it to decide whether to open SearchActivity.
	 */
	private String mVideoCode;
	/**
	 * A cancelled Timer cannot be scheduled again, so onPause and the playing check null it, and
	 * onResume creates a new one.
	 */
	private Timer timer;

	/**
	 * Reacts only to MSG_VIDEO_TIMEOUT, which arrives only if no prepared, error or completion
	 * callback removed it within TIME_DELAY.
	 */
	private Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_VIDEO_TIMEOUT) {
				// Any exception from dismissing or showing the dialogs is only logged, so a late
				// timeout cannot crash the player.
				try {
					mDialog.dismiss();
					CommonUtil.showConnectNetworkExceptionDialog(
							VideoPlayerActivity.this,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							});
				} catch (Exception e) {
					Log.e(TAG, "handleMessage>>>e=" + e.toString());
				}
			}
		}
	};
	private static final int MSG_VIDEO_TIMEOUT = 100;
	/**
	 * 40 000 ms between start or resume and the timeout.
	 */
	private static final int TIME_DELAY = 40 * 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_video_player);
		((YouthApplication) getApplication())
				.registerOrientationListener(this, null);

		mVideoCode = getIntent().getStringExtra("extra_video_code");
		mIsPlayFromLocal = getIntent().getBooleanExtra(
				"extra_play_video_on_local", false);
		Uri uri = getIntent().getParcelableExtra("extra_video_uri");

		Log.d(TAG, "playing video >>> " + uri);
		mVideoView = (VideoView) findViewById(R.id.page_video_player);

		// show the loading dialog shortly after start
		timeoutHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mDialog = getProgressDialog();
				mDialog.show();
			}
		}, 100);

		// Removing first leaves at most one timeout pending.
		timeoutHandler.removeMessages(MSG_VIDEO_TIMEOUT);
		timeoutHandler.sendEmptyMessageDelayed(MSG_VIDEO_TIMEOUT, TIME_DELAY);

		mMediaController = new MediaController(this);
		mVideoView.setVideoURI(uri);
		mVideoView.setMediaController(mMediaController);
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.d(TAG, "onPrepared");

				// The video is ready in time, so the timeout is cancelled before playback starts.
				timeoutHandler.removeMessages(MSG_VIDEO_TIMEOUT);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				mMediaController.show();
				mVideoView.start();
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(TAG, "<-- On Error -->");
				timeoutHandler.removeMessages(MSG_VIDEO_TIMEOUT);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				VideoPlayerActivity.this.finish();
				// true reports the error as handled, so VideoView shows no error dialog of its own
				// over the finishing player.
				return true;
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.d(TAG, "<-- Play video onCompletion -->");
				timeoutHandler.removeMessages(MSG_VIDEO_TIMEOUT);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				VideoPlayerActivity.this.finish();
			}
		});
	}

	/**
	 * Builds the dialog once and then reuses it. Cancelling it, for example with Back, finishes
	 * the activity through finish.
	 */
	private OhProgressDialog getProgressDialog() {
		if (mDialog == null) {
			mDialog = new OhProgressDialog(this);
			Typeface font = Typeface.createFromAsset(getAssets(),
					"fonts/DroidSans.ttf");
			mDialog.setTypeface(font);
			mDialog.setMessage(R.string.common_loading);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
		}
		return mDialog;
	}

	@SuppressWarnings("unused")
	private void closeVideo(int flagFinish) {
		Log.d(TAG, "closeVideo>>>");
	}

	/**
	 * Shows the playback controls on request; the View argument is not used.
	 */
	public void showController(View v) {
		Log.d(TAG, "showContorller");
		if (mMediaController != null) {
			mMediaController.show();
		}
	}

	/**
	 * 恢复数据播放
	 */
	@Override
	protected void onResume() {

		if (timer == null) {
			timer = new Timer();
		}
		// The handler must exist before setTimerTask runs, because the first tick has zero delay
		// and posts to it at once.
		initPlayingCheckHandler();
		setTimerTask();

		if (timeoutHandler != null) {
			// show the loading dialog shortly after resume
			timeoutHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mDialog = getProgressDialog();
					mDialog.show();
				}
			}, 100);

			// Each resume restarts the 40 s timeout window.
			timeoutHandler.removeMessages(MSG_VIDEO_TIMEOUT);
			timeoutHandler.sendEmptyMessageDelayed(MSG_VIDEO_TIMEOUT,
					TIME_DELAY);
		}

		// Only true after onPause recorded a position. On the first resume after onCreate this is
		// skipped, and playback starts from onPrepared instead.
		if (mIsPause) {
			if (mVideoView != null) {
				mVideoView.seekTo(mProgress);
				mVideoView.start();
			}
			mIsPause = false;
		}
		super.onResume();
	}

	private void setTimerTask() {
		// Zero delay and a 1000 ms period: one tick per second on the timer's thread until the
		// timer is cancelled.
		timer.schedule(new TimerTask() {
			public void run() {
				// The task runs off the main thread, so it only posts a message; the handler
				// touches the views on the main thread.
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}, 0, 1000);
	}

	private void initPlayingCheckHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// The first tick that finds playback running dismisses the dialog and stops
					// the polling. Until then it keeps checking every second.
					if (mVideoView.isPlaying()) {
						if (mDialog != null) {
							mDialog.dismiss();
						}

						if (timer != null) {
							timer.cancel();
							timer = null;
						}
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Replaced by initPlayingCheckHandler on every resume, and null before the first onResume.
	 */
	private Handler handler;

	@Override
	protected void onPause() {
		if (mVideoView != null) {
			// Resumes 2 s earlier than where it paused: 65000 ms gives 63000, and 1500 ms
			// (giving -500) gives 0.
			int pos = mVideoView.getCurrentPosition() - 2000;
			mProgress = Math.max(pos, 0);
			mIsPause = true;
		}
		// Stops the per-second check while the page is paused.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onPause();
	}

	@Override
	public void finish() {
		// Every exit path (error, completion, cancel, timeout) goes through here, so each one
		// returns to the related-video search when a code is set.
		// A loading dialog still waiting to be shown is dropped with the pending timeout.
		timeoutHandler.removeCallbacksAndMessages(null);
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (!CommonUtil.isNull(mVideoCode)) {
			Intent backIntent = new Intent(this, SearchActivity.class);
			backIntent.putExtra("extra_search_related_video", true);
			backIntent.putExtra("extra_video_code", mVideoCode);
			startActivity(backIntent);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy>>>");
		((YouthApplication) getApplication())
				.unregisterOrientationListener(this);
		// Only the timeout message is removed here; on the finish path, finish has already cleared
		// all pending callbacks.
		timeoutHandler.removeMessages(MSG_VIDEO_TIMEOUT);
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void finalize() throws Throwable {
		Log.d(TAG, "VideoPlayerActivity finalize.");
		super.finalize();
	}
}
