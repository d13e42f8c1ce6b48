/*
 * A RelativeLayout that stacks ItemCardView children as a deck, where the last entry of mCardList
 * is the front card, and lets the user drag or fling that card sideways to send it to the back. On
 * touch down the real front card is hidden and its drawing-cache bitmap is painted by drawChild at
 * mDrawX, which each move shifts; up or cancel shows the card again. A drag past a third of the
 * card width, or a fling faster than 1000 px/s, runs animateFrontView(true), which moves the card
 * to the back, advances mIndex, restacks the children and plays a two-leg animation; a shorter
 * drag slides the card back. Touch handling runs only once disableTouch is cleared.
 */
package com.gt.youth.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.gt.common.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> 卡片视图容器 </p>
 */   
public class ItemCardViewContainer extends RelativeLayout{
	/**
	 * X of the touch-down point; moves and releases act only once the finger is more than 10 px
	 * from it.
	 */
	private float mStartTouchX;
	/**
	 * Left edge at which drawChild paints the dragged bitmap; it starts at mCardOriginX and
	 * follows the finger.
	 */
	private float mDrawX;
	/**
	 * X of the last handled move, so each move shifts mDrawX only by the change since then.
	 */
	private float mTouchX;
	/**
	 * Drawing cache of the front card, taken on touch down and painted in place of the hidden
	 * card.
	 */
	private Bitmap mDidMoveBitmap;
	private GestureDetector mGestureDetector;
	private GestureListener mGestureListener;
	/**
	 * Card being dragged; set to null once an animation starts, so the rest of that gesture does
	 * nothing to it.
	 */
	private ItemCardView mFrontView;
	/**
	 * Keeps the touched card so up or cancel can make it visible again after mFrontView has been
	 * cleared.
	 */
	private ItemCardView mFrontViewRef;
	private OnSwitchCardListener mListener;
    private final String TAG = ItemCardViewContainer.class.getSimpleName();
    /**
     * Card width taken on touch down; a third of it is the switch distance and the vertical drop
     * of the switch animation.
     */
    private int mCardWidth;
	/**
	 * Taken from the front card's position on the first touch down while both are still 0, then
	 * kept.
	 */
	private int mCardOriginX, mCardOriginY;
    /**
     * Position shown by the indicator: each switch adds one, wrapping to 0 after the last card.
     */
    private int mIndex = 0;
    /**
     * Cards in stacking order; the last element is the front card and, after a switch, the only
     * enabled one.
     */
    private List<ItemCardView> mCardList = new ArrayList<ItemCardView>();
	public interface OnSwitchCardListener {
		public void onSwitchCard();
	}
	public ItemCardViewContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ItemCardViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ItemCardViewContainer(Context context) {
		super(context);
		init();
	}
    /**
     * GestureDetector feeds flings to GestureListener; setWillNotDraw(false) clears the flag a
     * ViewGroup sets by default so the container draws itself.
     */
    private void init() {
		mGestureListener = new GestureListener();
		mGestureDetector = new GestureDetector(getContext(), mGestureListener);
		setWillNotDraw(false);
    }
    /**
     * Appends the cards to mCardList as a rotation of listWall that depends on mIndex; with 3
     * cards and mIndex 1, i starts at 2, the order is 2, 0, 1, and element 1 ends last as the
     * front card.
     */
    private void addCardViews(List<? extends ItemCardView> listWall, boolean addToUI) {
        if (listWall == null || listWall.size() <= 0) return;
        int size = listWall.size();
        // start from the card matching the current index so it ends up on top
        int i = Math.abs(mIndex - size);
        // mIndex 0 makes i equal to size, which wraps to element 0, so the list keeps its own
        // order.
        if (i == size) i = 0;
        for (int j = 0; j < size; j++) {
            ItemCardView card = listWall.get(i);
            // False when called from onMeasure, where the cards are already children of this
            // layout.
            if (addToUI) {
                addView(card);
            }
            mCardList.add(card);
            i++;
            if (i > size - 1)
                i = 0;
        }
        invalidate();
    }
    /**
     * Adds the cards as children as well as to the deck.
     */
    public void addCardViews(List<? extends ItemCardView> listWall) {
        addCardViews(listWall, true);
    }
    public void reRender() {
    	int size = mCardList.size();
    	Log.d(TAG, "reRender >>>> "+getChildCount());
    	for (int i = 0; i < size; i++) {
    		mCardList.get(i).reRender();
    	}
    }
    public void release() {
    	release(false);
    }
    /**
     * With disbleFront true every card is released; otherwise all but the last one, the front
     * card.
     */
    public void release(boolean disbleFront) {
    	int size = mCardList.size();
    	for (int i = 0; i < size; i++) {
			if (disbleFront) {
				mCardList.get(i).release();
			}else {
				if (i != size - 1) {
					mCardList.get(i).release();
				}
			}
		}
    }
    public void reload(){
    	int size = mCardList.size();
    	for (int i = 0; i < size; i++) {
    		// The front card gets false, every other card true.
    		mCardList.get(i).reload((i == size - 1) ? false : true);
    	}
    }
    public void updateDownloadState() {
      int len = mCardList.size();
      for (int i = 0; i < len; i++) {
            mCardList.get(i).updateDownloadIcon();
      }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int count = getChildCount();
        // Runs only while the deck is empty, so cards declared in the layout become the deck once,
        // in child order.
        if (count > 0 && mCardList.size() == 0) {
            List<ItemCardView> listWall = new ArrayList<ItemCardView>(count);
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                // Only exact sizes are measured again; match and wrap sizes keep RelativeLayout's
                // measure.
                if (lp != null && lp.width >= 0 && lp.height >= 0) {
                  child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
                }
                // Other children are measured but never join the deck.
                if (child instanceof ItemCardView)
                    listWall.add((ItemCardView)child);
            }
            addCardViews(listWall, false);
        }
    }
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // disableTouch starts true, so until it is cleared the plain RelativeLayout handling
        // applies.
        if (disableTouch)
            return super.onTouchEvent(event);
        float xpos = event.getX();
		// For up events this is onFling's result; a true value stops the up branch from also
		// animating.
		boolean flingHandled = mGestureDetector.onTouchEvent(event);
		switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
			// Hides the real card and builds its cache with a transparent background, so the
			// bitmap drawn by drawChild stands in for it while dragging.
			if (mCardList.size() > 0) {
				mFrontView = mCardList.get(mCardList.size() - 1);
                mFrontViewRef = mFrontView;
                mFrontView.setWillNotCacheDrawing(false);
                mFrontView.setDrawingCacheBackgroundColor(0x00000000);
				mFrontView.buildDrawingCache();
				mFrontView.setVisibility(View.INVISIBLE);
				mDidMoveBitmap = mFrontView.getDrawingCache();
				if (mCardOriginX == 0 && mCardOriginY == 0) {
					mCardOriginX = mFrontView.getLeft();
					mCardOriginY = mFrontView.getTop();
				}
                // While the card is still animating, the drag state from the previous gesture is
                // left as it was.
                if (!mFrontView.isAnimating()) {
                    mCardWidth = mFrontView.getWidth();
                    mDrawX = mCardOriginX;
                    mTouchX = xpos;
                    mStartTouchX = xpos;
                } else {
                    Log.d(TAG, "isAnimating");
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
			if (mFrontViewRef != null) {
                mFrontViewRef.destroyDrawingCache();
                mFrontViewRef.setVisibility(View.VISIBLE);
            }
            // A slow release after more than 10 px of drag slides the card back; a switch during
            // the move has already cleared mFrontView.
            if (!flingHandled && mFrontView != null) {
                if (Math.abs(mStartTouchX-xpos) > 10) {
                	animateFrontView(false);
                    mFrontView = null;
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (!flingHandled && mFrontView != null) {
                if(Math.abs(mStartTouchX-xpos) > 10) {
                    // The switch happens once mDrawX is more than a third of the card width from
                    // mCardOriginX, where it starts, e.g. 100 for a 300 px card.
                    if (Math.abs(mDrawX - mCardOriginX) > mCardWidth / 3){
                        // The listener is called here and again from doSortViews inside the
                        // animation.
                        animateFrontView(true);
                        mFrontView = null;
                        if (mListener != null) {
                           // 向前滑动一张
                            mListener.onSwitchCard();
                        }
                    }
                    // The distance check above uses mDrawX from the previous move; e.g. the finger
                    // going from 150 to 130 moves the bitmap 20 px left.
                    mDrawX -= mTouchX - xpos;
                  	mTouchX = xpos;
                    invalidate();
                }
    			
            }
            break;

        }
        // Always true, so the container keeps receiving the rest of the gesture.
        return true;
    }
    /**
     * Does nothing without a front card or while it animates. A switch first moves the card to the
     * back, drops it by a third of the card width over 300 ms, then returns it to the origin over
     * another 300 ms; otherwise it slides back horizontally in as many milliseconds as pixels of
     * offset, e.g. 80 px takes 80 ms.
     */
    private void animateFrontView(final boolean switchCard) {
        if (mFrontView != null && !mFrontView.isAnimating()) {
        	final ItemCardView view = mFrontView;
            mFrontView = null;
    		view.setAnimating(true);
    		// The animations take the offset from the card's origin.
    		final float drawX = mDrawX - mCardOriginX;
    		// The real card is shown again because the animation moves the view itself, not the
    		// bitmap.
    		view.destroyDrawingCache();
    		view.setVisibility(View.VISIBLE);
            TranslateAnimation tAni = null;
            if (switchCard) {
                // Restacks before animating, so the card is already behind the others while it
                // moves.
                doSortViews(view);
                tAni = new TranslateAnimation(drawX, drawX, 0, mCardWidth / 3);
                tAni.setDuration(300);
            }else {
                tAni = new TranslateAnimation(drawX, 0, 0, 0);
                tAni.setDuration((int) Math.abs(drawX));
            }
            tAni.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					if (switchCard) {
						TranslateAnimation tAni = new TranslateAnimation(drawX, 0, mCardWidth / 3, 0);
						tAni.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							@Override
							public void onAnimationEnd(Animation animation) {
								setAnimating(view, false);
							}
						});
						tAni.setDuration(300);
						view.startAnimation(tAni);
					}else{
						setAnimating(view, false);
					}
				}
			});
            view.startAnimation(tAni);
		}
	}
	/**
	 * The flag changes 100 ms after the call, so a card stays marked as animating briefly after
	 * its animation ends.
	 */
	private void setAnimating(final ItemCardView cardView, final boolean animate){
		cardView.postDelayed(new Runnable() {
			@Override
			public void run() {
				cardView.setAnimating(animate);
			}
		}, 100);
	}


    /**
     * Moves the card to index 0, the back, and advances mIndex with wrap; e.g. with 3 cards index
     * 2 becomes 0.
     */
    public void doSortViews(ItemCardView view){
    	mCardList.remove(view);
        mCardList.add(0, view);
        mIndex++;
        if (mIndex > mCardList.size() - 1)
            mIndex = 0;
        if (mListener != null) {
            mListener.onSwitchCard();
        }
        invalidateState();
    }
    /**
     * Brings the cards to the front in list order so the children's drawing order matches
     * mCardList, then enables only the last one.
     */
    private void invalidateState() {
        final int count = mCardList.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                mCardList.get(i).disable();
                mCardList.get(i).bringToFront();
            }
            mCardList.get(count - 1).enable();
        }
    }
    public int getCardViewSize() {
        return mCardList.size();
    }

    public int getIndex() {
        return mIndex;
    }
    /**
     * Stores the value as given and notifies the listener; the cards are not reordered.
     */
    public void setIndex(int i) {
        mIndex = i;
        if (mListener != null)
            mListener.onSwitchCard();
    }
	/**
	 * Holds one listener; a new one replaces the previous.
	 */
	public void setOnSwitchCardListener(OnSwitchCardListener l) {
		this.mListener = l;
	}
	private final class GestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		/**
		 * Velocities are in px/s; beyond 1000 either way mDrawX is set a third of the card width
		 * from the origin, e.g. 100 px for a 300 px card, before the switch animation. Slower
		 * flings return false so the up handler applies the drag rules.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (mFrontView != null) {
				ItemCardView view = mFrontView;
				view.destroyDrawingCache();
				if (!view.isAnimating()){
					if (velocityX > 1000){
						mDrawX = mCardOriginX + mCardWidth / 3;
					}else if(velocityX < -1000){
						mDrawX = mCardOriginX - mCardWidth / 3;
					}else{
						return false;
					}
                    animateFrontView(true);
                    if (mListener != null) {
                        // 向前滑动一张
                        mListener.onSwitchCard();
                    }
				}
			}
			// Also true with no front card or while it animates, which skips the up branch for
			// that release.
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

	}
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// The bitmap is painted after each child, so it lies above every card, at the card's
		// original top.
		boolean result = super.drawChild(canvas, child, drawingTime);
		canvas.save();
		if (mDidMoveBitmap != null && !mDidMoveBitmap.isRecycled()) {
			canvas.drawBitmap(mDidMoveBitmap, mDrawX, mCardOriginY, null);
		}
		canvas.restore();
		return result;
	}
	/**
	 * Package-private and true by default; touch gestures are ignored until it is set to false.
	 */
	boolean disableTouch = true;
}
