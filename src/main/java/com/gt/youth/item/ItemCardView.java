/*
 * A swipeable card for one video: project title and colours, thumbnail, duration, size, name,
 * description and tappable labels, plus play, share and download buttons that pass the video to
 * VideoManager. setData fills every part from a VideoVO, and reRender refreshes the text, the
 * download icon and the labels from the stored video. Touches drag the card sideways from the spot
 * it held at the first touch. Letting go near that spot snaps it back, and a release inside the
 * limit animates it back. A drag past a third of the card width sends the card to the back of an
 * ItemCardViewContainer parent and slides it down before it returns. onDestroy resets the
 * thumbnail and drops the references to the child views.
 */
package com.gt.youth.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gt.common.util.Log;
import com.gt.youth.Constants;
import com.gt.youth.R;
import com.gt.youth.activity.SearchActivity;
import com.gt.youth.pojo.data.ProjectVO;
import com.gt.youth.pojo.data.VideoVO;
import com.gt.youth.service.core.VideoManager;
import com.gt.youth.util.CommonUtil;
import com.gt.youth.util.GTWidgets;

import java.util.List;

public class ItemCardView extends LinearLayout implements View.OnClickListener {
	
	private final String TAG = "ItemCardView";
	
	/**
	 * Distance from the origin, in pixels, past which a drag counts as a throw; it is set on the
	 * first touch to a third of the card width, so a 900-pixel card gets 300.
	 */
	private int movableDistance;
	/**
	 * Left and top of the card's resting place; both being 0 means they have not been captured
	 * yet.
	 */
	private int mOriginX, mOriginY;
	/**
	 * Finger x at touch-down, in the card's own coordinates.
	 */
	private float mStartTouchX;
	/**
	 * Read and written only through the synchronized accessors.
	 */
	private boolean isAnimating;
	/**
	 * True from a single-finger touch-down until a release away from the origin; move and end
	 * events are ignored while it is false.
	 */
	private boolean mTouchable;
	
	private ItemTextView mTitle;
	private ItemImageView mVideoThumb;
	private ItemTextView mVideoTime;
	private ItemTextView mVideoSize;
	private Button mPlayButton;
	private ItemTextView mName;
	private ItemTextView mDescription;
	private ViewGroup mLabelContainer;
	private ImageView mShareButton;
	private ImageView mDownloadButton;
	private VideoVO mVideo;
	private Animation mDownloadingAnimation;
	
	/**
	 * One params object is shared by every label view.
	 */
	private final LinearLayout.LayoutParams mLabelLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private final int fiveDp;
	private final int tenDp;
	
	/**
	 * Last path segment of the card image URL, used as the thumbnail's file name.
	 */
	private String mImageFileName;
	
	public ItemCardView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
		fiveDp = (int) CommonUtil.dip2px(context, 5);
		tenDp = (int) CommonUtil.dip2px(context, 10);
		
		mLabelLP.gravity = Gravity.CENTER;
		// Tablets get 10 dp label margins and padding; phones get 5 dp.
		mLabelLP.leftMargin = Constants.isPad ? tenDp : fiveDp;
		mLabelLP.rightMargin = Constants.isPad ? tenDp : fiveDp;
		
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates the layout's children directly into this card, so initComponent can find them
		// by id.
		li.inflate(R.layout.item_common_card_view, ItemCardView.this);
		initComponent();
	}
	
	public ItemCardView(Context context) {
		this(context, null);
	}
	
	private void initComponent() {
		
		mTitle = (ItemTextView) findViewById(R.id.item_common_card_view_title);
		mVideoThumb = (ItemImageView) findViewById(R.id.item_common_card_view_video_thumb);
		mVideoTime = (ItemTextView) findViewById(R.id.item_common_card_view_video_time);
		mVideoSize = (ItemTextView) findViewById(R.id.item_common_card_view_video_size);
		mPlayButton = (Button) findViewById(R.id.item_common_card_view_play_button);
		mName = (ItemTextView) findViewById(R.id.item_common_card_view_name);
		mDescription = (ItemTextView) findViewById(R.id.item_common_card_view_description);
		mLabelContainer = (ViewGroup) findViewById(R.id.item_common_card_view_label_container);
		mShareButton = (ImageView) findViewById(R.id.item_common_card_view_share_button);
		mDownloadButton = (ImageView) findViewById(R.id.item_common_card_view_download_button);
		
		mPlayButton.setOnClickListener(this);
		mShareButton.setOnClickListener(this);
		mDownloadButton.setOnClickListener(this);
		
		mDownloadingAnimation = AnimationUtils.loadAnimation(
			getContext(), 
			R.anim.downloading
		);
	}

	/**
	 * The play and share cases cast the context to Activity, so the card needs an Activity
	 * context; all three buttons pass the current mVideo, which is still null before setData.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.item_common_card_view_play_button: 
			VideoManager.getInstance().playVideo((Activity) getContext(), mVideo);
			
			break;
		case R.id.item_common_card_view_share_button: 
			VideoManager.getInstance().share((Activity) getContext(), mVideo);
			
			break;
		case R.id.item_common_card_view_download_button: 
			VideoManager.getInstance().download(mVideo);
			
			break;
		default: break;
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * 画面のライフサイクルが終了した際にリソースの解放をします。
	 */
	public void onDestroy() {
		
		// The thumbnail is reset while mVideoThumb still exists. setTitle, setName and
		// setDescription have no null checks, so they must not be called after this method.
		release();
		
		mTitle = null;
		mVideoThumb = null;
		mPlayButton = null;
		mName = null;
		mDescription = null;
		mLabelContainer.removeAllViews();
		mLabelContainer = null;
		mShareButton = null;
		mDownloadButton = null;
		mVideo = null;
	}
	
	public void setData(final VideoVO aVideo) {
		setData(aVideo, false);
	}
	
	public void setData(final VideoVO aVideo, boolean doNotLoadImage) {
		setData(aVideo, doNotLoadImage, true);
	}
	
	public void setData(final VideoVO aVideo, boolean doNotLoadImage, boolean showImageDelayed) {
		
		// A null video changes nothing. Labels are appended to any already shown, whereas reRender
		// clears the labels first.
		if (aVideo != null) {
			mVideo = aVideo;
			updateDownloadIcon();
			
			ProjectVO p = mVideo.getProject();
			
			// Without a project, the default colours are used and the title keeps whatever text it
			// had before.
			if (p != null) {
				mTitle.setTextColor(p.getColorOfText());
				setBackgroundResource(mVideo.getProject().getColorOfCard());
				setTitle(p.getName());
			}
			else {
				mTitle.setTextColor(ProjectVO.getDefaultColorOfText());
				setBackgroundResource(ProjectVO.getDefaultColorOfCard());
			}
			
			final String url = mVideo.getCardViewImage();
			
			if (url != null) {
				// For example, "media/cards/abc.jpg" gives "abc.jpg"; a URL with no slash is used
				// whole, because lastIndexOf returns -1.
				mImageFileName = url.substring(url.lastIndexOf("/") + 1);
				mVideoThumb.setFileName(
					mVideo.getCardViewImage(), 
					mImageFileName, 
					null, 
					500
				);
			}
			
			// With doNotLoadImage, nothing loads until reload is called. Otherwise
			// showImageDelayed picks the delayed loader or the immediate one. A null URL leaves
			// any earlier file name in place for these loaders.
			if (!doNotLoadImage) {
				if (showImageDelayed) {
					mVideoThumb.loadImageFromFileName();
				}
				else {
					mVideoThumb.loadImageFromFileNameNoDelay();
				}
			}

			setVideoTime(mVideo.getDuration());
			setVideoSize(mVideo.getSize());
			setName(mVideo.getName());
			setDescription(mVideo.getDescription());
			
			final List<String> labels = mVideo.getLabels();
			
			if (labels != null && labels.size() > 0) {
				for (int i = 0, size = labels.size(); i < size; i++) {
					addLabel(labels.get(i));
				}
			}
		}
	}
	
	/**
	 * Leaves the colours and the thumbnail as they are. It also clears the animating flag and
	 * rebuilds the labels from scratch, so repeated calls do not stack them.
	 */
	public void reRender() {
		Log.d(TAG, "reRender >> " + mVideo);
		if (mVideo != null) {
			updateDownloadIcon();
			
			final ProjectVO p = mVideo.getProject();
			setTitle(p != null ? p.getName() : null);
			
			setVideoTime(mVideo.getDuration());
			setVideoSize(mVideo.getSize());
			setName(mVideo.getName());
			setDescription(mVideo.getDescription());

			final List<String> labels = mVideo.getLabels();
			setAnimating(false);
			
			if (mLabelContainer != null) {
				mLabelContainer.removeAllViews();
			}
			
			if (labels != null && labels.size() > 0) {
				for (int i = 0, size = labels.size(); i < size; i++) {
					addLabel(labels.get(i));
				}
			}
		}
	}
	
	public void disable() {
		setEnabled(false);
	}
	
	public void enable() {
		setEnabled(true);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Passes the state on to all three buttons; the null checks let this run after onDestroy
		// has cleared them.
		super.setEnabled(enabled);
		
		if (mPlayButton != null) {
			
			mPlayButton.setEnabled(enabled);
			mPlayButton.setClickable(enabled);
		}
		
		if (mDownloadButton != null) {
			
			mDownloadButton.setEnabled(enabled);
			mDownloadButton.setClickable(enabled);
		}
		
		if (mShareButton != null) {
			
			mShareButton.setEnabled(enabled);
			mShareButton.setClickable(enabled);
		}
	}
	
	public void setTitle(final CharSequence title) {
		mTitle.setText(title);
	}
	
	public void setVideoThumb(final Bitmap thumb) {
		if (mVideoThumb != null) {
			mVideoThumb.setImageBitmap(thumb);
		}
	}
	
	public void setVideoTime(final CharSequence time) {
		if (mVideoTime != null) {
			mVideoTime.setText(time);
		}
	}
	
	public void setVideoSize(final CharSequence size) {
		if (mVideoSize != null) {
			mVideoSize.setText(size);
		}
	}
	
	public void setName(final CharSequence name) {
		mName.setText(name);	
	}
	
	public void setDescription(final CharSequence description) {
		mDescription.setText(description);
	}
	
	public void addLabel(final CharSequence label) {
		
		// Once onDestroy has cleared the container, this adds nothing.
		if (mLabelContainer != null) {
			
			final ItemTextView itv = new ItemTextView(getContext());
			itv.setLayoutParams(mLabelLP);
			itv.setBackgroundResource(R.drawable.label_bg);
			itv.setGravity(Gravity.CENTER);
			itv.setTextColor(Color.WHITE);
			
			if (Constants.isPad) {
				// Tablet labels use a text size given in millimetres.
				itv.setTextSize(TypedValue.COMPLEX_UNIT_MM, 4);
				itv.setPadding(tenDp, tenDp, tenDp, tenDp);
			}
			else {
				itv.setPadding(fiveDp, fiveDp, fiveDp, fiveDp);
			}
			
			itv.setText(label);
			// Each label opens SearchActivity with its own text as the search keyword.
			itv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					final Intent intent = new Intent(getContext(), SearchActivity.class);
					intent.putExtra("extra_search_keyword", label);
					getContext().startActivity(intent);
				}
			});
			
			mLabelContainer.addView(itv);
		}
	}
	
	public synchronized boolean isAnimating() {
		return isAnimating;
	}
	
	public synchronized void setAnimating(boolean isAnimate) {
		isAnimating = isAnimate;
	}

	/**
	 * リソースの解放をします。
	 */
	public void release() {
		
		if (mVideoThumb != null) {
			mVideoThumb.setDefalutBitmap();
		}
	}

	/**
	 * 孫のViewのロード処理を行います。
	 * @param showImageDelayed true:スプール処理での読み込みを行う
	 */
	public void reload(boolean showImageDelayed) {
		
		if (mVideoThumb != null) {
			if (showImageDelayed) {
				mVideoThumb.loadImageFromFileName();
			}
			else {
				mVideoThumb.loadImageFromFileNameNoDelay();
			}
		}
	}
	
	public synchronized void updateDownloadIcon() {
		Log.d(TAG, "updateDownloadIcon");
		// Asks VideoManager for the state even when mVideo is null, stores the state on the video
		// when there is one, and redraws the download icon for it.
		int state = VideoManager.getInstance().getDownloadState(mVideo);
		
	    if (mVideo != null) {
	      mVideo.setDownloadState(state);
	    }
	    
	    GTWidgets.changeDownloadIconByState(mDownloadButton, state);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Origin is captured when a touch starts, while the card is still in place. A card that
		// truly sits at (0,0) is simply re-read on each touch.
		if (event.getAction() == MotionEvent.ACTION_DOWN && mOriginX == 0 && mOriginY == 0) {
			mOriginX = getLeft();
			mOriginY = getTop();
		}
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: 
			touchStart(event);
			
			break;
		case MotionEvent.ACTION_MOVE: 
			touchMove(event);
			
			break;
		case MotionEvent.ACTION_UP: 
		case MotionEvent.ACTION_CANCEL: 
			touchEnd(event);
			
			break;
		default: break;
		}
		
		// Returning true makes the card consume every touch sequence that reaches it.
		return true;
	}
	
	private void touchStart(MotionEvent event) {

		if (movableDistance == 0) {
			movableDistance = getWidth() / 3;
		}
		
		// A multi-finger down leaves mTouchable and the start x as they were.
		if (event.getPointerCount() <= 1) {
			mStartTouchX = event.getX();
			mTouchable = true;
		}
	}
	
	private void touchMove(MotionEvent event) {
		
		if (event.getPointerCount() <= 1 && mTouchable) {
			final float currentX = event.getX();
			// getX is relative to the card, which follows the finger, so the gap to the touch-down
			// x is the step to move: a finger at 130 after touching down at 100 moves the card 30
			// pixels right.
			int selfX = getLeft() + (int) (currentX - mStartTouchX);
			moveLeft(selfX);
			
			// Reaching the limit on either side ends the drag at once, as if the finger had
			// lifted.
			if (selfX <= mOriginX - movableDistance || selfX >= mOriginX + movableDistance) {
				touchEnd(event);
			}
		}
	}
	
	private void touchEnd(MotionEvent event) {
		
		// There are three outcomes, chosen by the final left edge. Within 10 pixels of the origin,
		// the card snaps back with no animation. Inside movableDistance, it animates back.
		// Otherwise it goes to the back and slides down first. Only the last two outcomes clear
		// mTouchable.
		if (mTouchable) {
			
			if (Math.abs(getLeft() - mOriginX) < 10) {
				
				Log.d(TAG, "getLeft() = " + getLeft());
				Log.d(TAG, "mOriginX = " + mOriginX);
				Log.d(TAG, "final = " + Math.abs(getLeft() - mOriginX));
				
				moveLeft(mOriginX);
				moveTop(mOriginY);
			}
			else {
				int selfX = getLeft(), selfY = getTop();
				
				// The animations take offsets from the origin.
				if (selfX > mOriginX - movableDistance && selfX < mOriginX + movableDistance) {
					// With movableDistance 300, a card whose left edge is at origin+150 animates
					// from an offset of 150 back to 0.
					startSlideCenterAnimation(selfX - mOriginX, selfY - mOriginY);
				}
				else {
					if (selfX < mOriginX) {
						// Limits the x offset handed to the animations to at most movableDistance
						// either way.
						selfX = Math.max(-movableDistance, selfX - mOriginX);
					}
					else {
						selfX = Math.min(movableDistance, selfX - mOriginX);
					}
					
					sendSubviewToBack();
					
					// The card drops by as much as it moved sideways. An x offset of -200 gives
					// 200.
					selfY += Math.abs(selfX) - mOriginY;
					startSlideDownAnimation(selfX, selfY);
				}
				
				mTouchable = false;
			}
		}
	}
	
	private void moveLeft(int left) {
		// Repositions by calling layout directly at the same size; a later layout pass from the
		// parent can move the card again.
		layout(left, getTop(), getWidth() + left, getBottom());
		postInvalidate();
	}
	
	private void moveTop(int top) {
		layout(getLeft(), top, getRight(), getHeight() + top);
		postInvalidate();
	}
	
	private void sendSubviewToBack() {
		final ViewGroup parent = (ViewGroup) getParent();
		
		// Only an ItemCardViewContainer parent is asked to reorder; any other parent leaves the
		// stacking as it is.
		if (parent != null && parent instanceof ItemCardViewContainer) {
			((ItemCardViewContainer) parent).doSortViews(ItemCardView.this);
		}
	}
	
	private void startSlideDownAnimation(final int xDelta, final int yDelta) {
		
		// Moves from (xDelta, 0) to (xDelta, yDelta) over 300 ms, then passes the same offsets to
		// the centre animation.
		TranslateAnimation anim = new TranslateAnimation(xDelta, xDelta, 0, yDelta);
		anim.setDuration(300);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				startSlideCenterAnimation(xDelta, yDelta);
			}
		});
		
		startAnimation(anim);
	}
	
	private void startSlideCenterAnimation(final int xDelta, final int yDelta) {
		
		// The layout jumps back to the origin right after the animation starts, so over 300 ms the
		// card is drawn moving from the given offset back to its resting place.
		TranslateAnimation anim = new TranslateAnimation(xDelta, 0, yDelta, 0);
		anim.setDuration(300);
		
		startAnimation(anim);
		moveLeft(mOriginX);
		moveTop(mOriginY);
	}
}
