/*
 * Builds one landscape video row: a thumbnail, play button, duration and size labels, and an
 * operation bar that shows the title until the user touches or taps it, then shows share and
 * download buttons. setData fills every part from a VideoVO and keeps that video for the click
 * handler, which hands play, share and download to the VideoManager singleton. The download icon
 * is redrawn from the state VideoManager reports for the held video.
 */
package com.gt.youth.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gt.common.util.Log;
import com.gt.youth.R;
import com.gt.youth.pojo.data.ProjectVO;
import com.gt.youth.pojo.data.VideoVO;
import com.gt.youth.service.core.VideoManager;
import com.gt.youth.util.GTWidgets;

public class ItemLandscapeViewItem extends RelativeLayout implements 
		View.OnClickListener {

	private final String TAG = "ItemLandscapeViewItem";

	private ItemImageView mVideoThumb;
	private Button mPlayButton;
	private ItemTextView mVideoTime;
	private ItemTextView mVideoSize;
	private ViewGroup mOperationBar;
	private ViewGroup mOperationBarOfTitleBar;
	private ItemTextView mVideoTitle;
	private ViewGroup mOperationBarOfOperationsBar;
	private ImageView mShareButton;
	private ImageView mDownloadButton;
	private View mGoView;
	
	private Animation mDownloadingAnimation;

	private VideoVO mVideo;

	/**
	 * Recycled and cleared in onDestroy.
	 */
	private Bitmap mThumbImage;

	public ItemLandscapeViewItem(final Context context,
			final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initComponent();
	}

	public ItemLandscapeViewItem(final Context context) {
		this(context, null);
	}

	public ItemLandscapeViewItem(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Called from the three-argument constructor, which the other two delegate to, so every
	 * instance inflates the layout into itself and binds its views.
	 */
	private void initComponent() {
		final LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.item_base_landscape_item, this);

		mVideoThumb = (ItemImageView) findViewById(R.id.item_base_landscape_item_video_thumb);
		mPlayButton = (Button) findViewById(R.id.item_base_landscape_item_play);
		mVideoTime = (ItemTextView) findViewById(R.id.item_base_landscape_item_view_video_time);
		mVideoSize = (ItemTextView) findViewById(R.id.item_base_landscape_item_view_video_size);

		mOperationBar = (ViewGroup) findViewById(R.id.item_base_landscape_item_operation_bar);
		mOperationBarOfTitleBar = (ViewGroup) findViewById(R.id.item_base_landscape_item_operation_bar_title);
		mVideoTitle = (ItemTextView) findViewById(R.id.item_base_landscape_item_video_title);
		mOperationBarOfOperationsBar = (ViewGroup) findViewById(R.id.item_base_landscape_item_operation_bar_operations);
		mShareButton = (ImageView) findViewById(R.id.item_base_landscape_item_share_btn);
		mDownloadButton = (ImageView) findViewById(R.id.item_base_landscape_item_download_btn);
		// Looked up through an ImageView cast but held as a plain View.
		mGoView = (ImageView) findViewById(R.id.item_base_landscape_item_go);

		mPlayButton.setOnClickListener(this);
		mOperationBar.setOnClickListener(this);
		mShareButton.setOnClickListener(this);
		mDownloadButton.setOnClickListener(this);

		mVideoThumb.setOnClickListener(this);
		
		mDownloadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.downloading);
		mOperationBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While the title bar is visible, each touch is passed to GTWidgets to update the
				// go view's look for that event.
				if(mOperationBarOfTitleBar != null && mOperationBarOfTitleBar.getVisibility() == View.VISIBLE){
					GTWidgets.changeViewState(mGoView, event);
				}
				// On release the operations bar replaces the title bar; once shown it stays shown
				// for this row.
				if(event.getAction() == MotionEvent.ACTION_UP){
					if(mOperationBarOfOperationsBar.getVisibility() != View.VISIBLE){
						mOperationBarOfOperationsBar.setVisibility(View.VISIBLE);
						mOperationBarOfTitleBar.setVisibility(View.INVISIBLE);
					}
				}
				// Returning true consumes every touch on the operation bar.
				return true;
			}
		});
	}

	public void setData(final VideoVO aVideo) {
		// A null video leaves the row unchanged, including the previously held video.
		if(aVideo != null){

		mVideo = aVideo;

		updateDownloadIcon();
		
		final ProjectVO p = mVideo.getProject();
		if (p != null) {
			mOperationBar.setBackgroundColor(p.getColorOfCategoryBar());
		}

		setTitle(mVideo.getName());
		
		
		final String url = mVideo.getLandscapeImage();
		if(url!= null){
			// The cache file name is the part after the last slash, e.g. "a/b/thumb.jpg" gives
			// "thumb.jpg"; a url with no slash is used whole because lastIndexOf returns -1.
			final String imageName = url.substring(url.lastIndexOf("/") + 1);
			// Null options and zero delay; the load that follows is immediate, so the delay plays
			// no part.
			mVideoThumb.setFileName(url, imageName, null, 0);
			mVideoThumb.loadImageFromFileNameNoDelay();
			
		}else{
			// Without a landscape image, cancels any running thumbnail load and shows the default
			// bitmap.
			mVideoThumb.setDefalutBitmap();
		}

		setVideoTime(mVideo.getDuration());
		setVideoSize(mVideo.getSize());
		
	}}

	public void setTitle(final CharSequence title) {
		mVideoTitle.setText(title);
	}

	public void setVideoTime(final CharSequence time) {
		if (mVideoTime != null) {
			mVideoTime.setText(time);
		}
	}

	public void setVideoSize(final CharSequence size) {
		if (mVideoSize != null) {
			Log.d(TAG, "setVideoSize >> " + size);
			mVideoSize.setText(size);
		}
	}

	/**
	 * Clears the view references, so call it only when the row will not be shown again; setTitle
	 * and the click handler use these fields without a null check.
	 */
	public void onDestroy() {
		if (mThumbImage != null) {
			mThumbImage.recycle();
			mThumbImage = null;
		}
		mVideoThumb = null;
		mPlayButton = null;
		mVideoTime = null;
		mVideoSize = null;
		mOperationBar = null;
		mOperationBarOfTitleBar = null;
		mVideoTitle = null;
		mOperationBarOfOperationsBar = null;
		mShareButton = null;
		mDownloadButton = null;
		
	}

	@Override
	public void onClick(final View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.item_base_landscape_item_operation_bar:
			if(mOperationBarOfOperationsBar.getVisibility() != View.VISIBLE){
				mOperationBarOfOperationsBar.setVisibility(View.VISIBLE);
				mOperationBarOfTitleBar.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.item_base_landscape_item_video_thumb:
		case R.id.item_base_landscape_item_play:
			// The thumbnail and the play button both start playback; this cast, like the one for
			// share, needs the view's context to be an Activity.
			VideoManager.getInstance().playVideo( (Activity)getContext(), mVideo);
			break;
		case R.id.item_base_landscape_item_share_btn:
			 VideoManager.getInstance().share((Activity) getContext(), mVideo);
			break;
		case R.id.item_base_landscape_item_download_btn:
			
			 VideoManager.getInstance().download(mVideo);
			break;

		default:
			break;
		}
	}

	/**
	 * Asks VideoManager for the held video's download state, stores it on the video when there is
	 * one, and picks the download icon from that state.
	 */
	public synchronized void updateDownloadIcon() {
		int state = VideoManager.getInstance().getDownloadState(mVideo);

		if (mVideo != null) {
			mVideo.setDownloadState(state);
		}

		GTWidgets.changeDownloadIconByState(mDownloadButton, state);
	}
}
