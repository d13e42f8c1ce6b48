/*
 * Pages horizontally through an adapter's items, each page as wide as the view, wrapping from the
 * last item back to the first. With two or more items it keeps three children (previous, current
 * and next pages) in left-to-right order. onLayout builds them once after a reset or data change,
 * fillView chooses and recycles them, and layoutItems places them around mCurrentX.
 * onInterceptTouchEvent claims horizontal drags. onTouchEvent follows the finger and picks a
 * direction by drag distance or fling speed. On release scrollPage moves the index, animates the
 * Scroller from the finger position to the new page, swaps the far child to the opposite side and
 * notifies the listener, and computeScroll drives the animation.
 */
package com.gt.youth.item;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

public class CycleHorizontalListView extends AdapterView<ListAdapter> {

	/**
	 * onPrepare fires after children are first built in onLayout; onPageChange fires after every
	 * scrollPage with the resulting index, even when the page did not change.
	 */
	public static interface PageChangeListener {
		public void onPrepare();

		public void onPageChange(int currentPageIndex);
	}

	private static final String TAG = "CycleHorizontalListView";
	/**
	 * A view removed by fillView is offered here and polled straight back as the convertView for
	 * the replacement page.
	 */
	private LinkedList<View> mRemovedViewQueue = new LinkedList<View>();
	private boolean mDataChanged = false;
	private VelocityTracker mVelocityTracker;
	private PageChangeListener pageChangeListener;
	/**
	 * onChanged only sets a flag, and the next onLayout drops and rebuilds all children;
	 * onInvalidated resets position and index entirely.
	 */
	private DataSetObserver mDataObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			synchronized (CycleHorizontalListView.this) {
				mDataChanged = true;
			}
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
			invalidate();
			requestLayout();

		}

	};

	protected ListAdapter mAdapter;
	/**
	 * Scroll x at which the current page rests. It moves by one view width per page turn and is
	 * never wrapped, so it keeps growing or shrinking as pages turn one way.
	 */
	private int mCurrentX = 0;
	private int mNextX = 0;
	private int mCurrentShowIndex = 0;
	private int mTouchDownX = 0;
	/**
	 * Live scroll x during a drag or animation; scrollPage animates from here to the new
	 * mCurrentX.
	 */
	private int mCurrentMoveX = 0;
	private int edge = 0;
	private boolean isFirst = false;
	/**
	 * Set false on touch down when only one child exists. It then stays false until reset,
	 * clamping drags and skipping child recycling.
	 */
	private boolean mEnableCycle = true;
	private static final int TOUCH_ACTION_CYCLE_POSITION_NONE = 0;
	private static final int TOUCH_ACTION_CYCLE_POSITION_LEFT = 1;
	private static final int TOUCH_ACTION_CYCLE_POSITION_RIGHT = 2;
	/**
	 * Pending direction read by scrollPage and consumed by fillView. RIGHT moves to the next index
	 * and LEFT to the previous.
	 */
	private int mTouchAction = TOUCH_ACTION_CYCLE_POSITION_NONE;

	protected static final int TOUCH_STATE_REST = 0;
	protected static final int TOUCH_STATE_SCROLLING = 1;
	protected static final int TOUCH_STATE_SCROLL_ANI = 2;
	protected static final int TOUCH_STATE_FLING = 3;
	protected Scroller mScroller;
	protected int mTouchState = TOUCH_STATE_REST;

	public CycleHorizontalListView(Context context) {
		super(context);
		init();

	}

	@Override
	protected void onDetachedFromWindow() {
		Log.d(TAG, "onDetachedFromWindow");
		super.onDetachedFromWindow();
	}

	/**
	 * Counts onLayout passes since the last reset; 0 starts the delayed relayout runnable and 3
	 * triggers one extra layoutItems.
	 */
	private int layoutTime = 0;

	public CycleHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CycleHorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mScroller = new Scroller(getContext());
		setWillNotDraw(false);
		reset();
	}

	private void reset() {
		Log.d(TAG, "reset");
		layoutTime = 0;
		isFirst = false;
		mEnableCycle = true;
		mCurrentX = 0;
		mNextX = 0;
		mCurrentShowIndex = 0;
		mTouchDownX = 0;
		mCurrentMoveX = 0;
		removeAllViewsInLayout();
		requestLayout();
	}

	/**
	 * viewPos -1 appends and 0 inserts at the front, keeping child order equal to on-screen
	 * left-to-right order, which layoutItems relies on.
	 */
	private void addAndMeasureChild(final View child, int viewPos) {
		Log.i(TAG, "addAndMeasureChild!!");

		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		}
		child.measure(MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.AT_MOST));
		addViewInLayout(child, viewPos, params, true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * With more than two children the first starts one width left of mCurrentX, so the second
	 * (current) page sits at mCurrentX. With width 1080 and mCurrentX 2160 the lefts are 1080,
	 * 2160 and 3240. With one or two children the first starts at mCurrentX.
	 */
	private synchronized void layoutItems() {
		Log.v(TAG, "child count :" + getChildCount());
		if (getChildCount() > 0) {
			int left = mCurrentX;
			if (getChildCount() > 2) {
				left = mCurrentX - getMeasuredWidth();
			} else {
				left = mCurrentX;
			}
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int childWidth = getMeasuredWidth();
				child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
				left += childWidth;
			}
		}
		
		requestLayout();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mDataObserver);
		reset();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		Log.i(TAG, "position:" + position + " ");
		// Out-of-range positions are ignored. Clearing the children makes scrollPage's fillView
		// rebuild all pages around the new index, with a 20 ms snap to mCurrentX.
		if (mAdapter != null && (position >= 0 && position <= mAdapter.getCount() - 1)) {
			mCurrentShowIndex = position;
			mTouchAction = TOUCH_ACTION_CYCLE_POSITION_NONE;
			removeAllViewsInLayout();
			scrollPage(20);
		}
	}

	/**
	 * Wraps around: with 5 items and index 0 it returns 4. With 2 items it returns the other
	 * index, so previous and next match. It returns -2 for fewer than two items or no adapter.
	 */
	private int getPreviousIndex() {
		int tmpIndex = 1;
		if (mAdapter != null && mAdapter.getCount() > 1) {
			int size = mAdapter.getCount();
			if (size == 2) {
				tmpIndex = mCurrentShowIndex == 0 ? 1 : 0;
			} else {
				tmpIndex = mCurrentShowIndex - 1;
				if (tmpIndex < 0) {
					tmpIndex = size - 1;
				}
			}
		} else {
			tmpIndex = -2;
		}
		return tmpIndex;
	}

	/**
	 * Wraps forward: with 5 items and index 4 it returns 0; otherwise it mirrors getPreviousIndex.
	 */
	private int getNextIndex() {
		int tmpIndex = 1;
		if (mAdapter != null && mAdapter.getCount() > 1) {
			int size = mAdapter.getCount();
			if (size == 2) {
				tmpIndex = mCurrentShowIndex == 0 ? 1 : 0;
			} else {
				tmpIndex = mCurrentShowIndex + 1;
				if (tmpIndex > size - 1) {
					tmpIndex = 0;
				}
			}
		} else {
			tmpIndex = -2;
		}
		return tmpIndex;
	}

	@Override
	protected synchronized void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		Log.v(TAG, "onLayout:" + mCurrentShowIndex + " getChildCount:" + getChildCount());
		if (mAdapter == null) {
			Log.v(TAG, "adapter == null");
			return;
		} else {
			// Only the first pass after a reset posts this runnable. It lays the children out 500
			// ms later and reposts itself every 300 ms only while layoutTime is still 1 when it
			// runs.
			if (layoutTime == 0) {
				postDelayed(new Runnable() {
					public void run() {
						layoutItems();
						if (layoutTime == 1) {
							postDelayed(this, 300);
						}
					}
				}, 500);
			}
			// The children are built on the first layout after a reset, and again after the data
			// changed.
			if (mDataChanged) {
				mDataChanged = false;
				removeAllViewsInLayout();
				isFirst = false;
			}
			// Children are built once, and the listener's onPrepare runs before they are
			// positioned.
			if (!isFirst) {
				isFirst = true;
				fillView();
				if (pageChangeListener != null) {
					pageChangeListener.onPrepare();
				}
				layoutItems();
			}
			layoutTime++;
			if (layoutTime == 3) {
				layoutItems();
			}
		}
	}

	private void resetChildSize() {
		if (getChildCount() > 0) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				ViewGroup.LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				}
				child.measure(MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.AT_MOST));
			}
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// While the animation runs, mCurrentMoveX tracks the scroller, so a drag that interrupts
		// it continues from the visible position; once finished, the state returns to rest and
		// children are re-laid out.
		if (mScroller.computeScrollOffset() && mTouchState == TOUCH_STATE_SCROLL_ANI) {
			mCurrentMoveX = mScroller.getCurrX();
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mTouchState == TOUCH_STATE_SCROLL_ANI) {
			mTouchState = TOUCH_STATE_REST;
			layoutItems();
		}
	}

	/**
	 * mCurrentX is advanced to mNextX before fillView, so the recycled child is placed relative to
	 * the new current page.
	 */
	private synchronized void scrollPage(int time) {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		if (mTouchAction == TOUCH_ACTION_CYCLE_POSITION_RIGHT) {
			mNextX = mCurrentX + getMeasuredWidth();
			mCurrentShowIndex++;
			if (mCurrentShowIndex > mAdapter.getCount() - 1) {
				mCurrentShowIndex = 0;
			}
			Log.e(TAG, "scroll right");
		} else if (mTouchAction == TOUCH_ACTION_CYCLE_POSITION_LEFT) {
			mCurrentShowIndex--;
			mNextX = mCurrentX - getMeasuredWidth();
			if (mCurrentShowIndex < 0) {
				mCurrentShowIndex = mAdapter.getCount() - 1;
			}
			Log.e(TAG, "scroll left");
		} else {
			// Any other action snaps back to the current page without changing the index.
			mTouchAction = TOUCH_ACTION_CYCLE_POSITION_NONE;
			mNextX = mCurrentX;
			Log.e(TAG, "scroll none");
		}
		// A negative time is derived from the remaining distance. With width 1080, mCurrentX 0 and
		// mCurrentMoveX 540 it gives 500 ms, and anything under 400 ms is raised to 400.
		if (time < 0) {
			time = Math.abs(mCurrentX - mCurrentMoveX) * 1000 / getMeasuredWidth();
			if (time < 400) {
				time = 400;
			}
		}
		mScroller.startScroll(mCurrentMoveX, 0, mNextX - mCurrentMoveX, 0, time);
		mTouchState = TOUCH_STATE_SCROLL_ANI;
		Log.e(TAG, " mCurrentX:" + mCurrentX + " mNextX:" + mNextX + " mCurrentMoveX:" + mCurrentMoveX);
		mCurrentX = mNextX;
		fillView();
		layoutItems();
		if (pageChangeListener != null) {
			pageChangeListener.onPageChange(mCurrentShowIndex);
		}
		postInvalidate();
	}

	/**
	 * Turns to the previous index with a fixed 500 ms animation; scrollRight below does the same
	 * toward the next index.
	 */
	public synchronized void scrollLeft() {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		this.mTouchAction = TOUCH_ACTION_CYCLE_POSITION_LEFT;
		scrollPage(500);
	}

	public synchronized void scrollRight() {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		this.mTouchAction = TOUCH_ACTION_CYCLE_POSITION_RIGHT;
		scrollPage(500);
	}

	public int getVisibilityPosition() {
		return mCurrentShowIndex;
	}

	protected void onAttachedToWindow() {
		Log.d(TAG, "onAttachedToWindow");
		super.onAttachedToWindow();
	}

	/**
	 * The indexes are read after scrollPage has already moved mCurrentShowIndex, so index[2] or
	 * index[0] is the new neighbour page.
	 */
	private synchronized void fillView() {
		Log.i(TAG, "fillView");
		int previousIndex = getPreviousIndex();
		int nextIndex = getNextIndex();
		int[] index = { previousIndex, mCurrentShowIndex, nextIndex };
		Log.e(TAG, "index:" + index[0] + "|" + index[1] + "|" + index[2] + " position:" + mTouchAction);
		// An empty adapter gets no children.
		if (mAdapter != null && mAdapter.getCount() > 0) {
			// The old previous page (first child) is reused for the new next index and placed one
			// width right of the already-advanced mCurrentX.
			if (mTouchAction == TOUCH_ACTION_CYCLE_POSITION_RIGHT) {
				if (mEnableCycle) {
					mRemovedViewQueue.offer(getChildAt(0));
					removeViewInLayout(getChildAt(0));
					View child = mAdapter.getView(index[2], mRemovedViewQueue.poll(), this);
					addAndMeasureChild(child, -1);
					child.layout(mCurrentX + getMeasuredWidth(), 0, mCurrentX + getMeasuredWidth() + getMeasuredWidth(), child.getMeasuredHeight());
				}
				// The action is cleared even when cycling is disabled, so it is never applied
				// twice.
				mTouchAction = TOUCH_ACTION_CYCLE_POSITION_NONE;
			} else if (mTouchAction == TOUCH_ACTION_CYCLE_POSITION_LEFT) {
				// Mirror of the RIGHT case: the last child is reused for the new previous index
				// and inserted at the front.
				if (mEnableCycle) {
					mRemovedViewQueue.offer(getChildAt(getChildCount() - 1));
					removeViewInLayout(getChildAt(getChildCount() - 1));
					View child = mAdapter.getView(index[0], mRemovedViewQueue.poll(), this);
					addAndMeasureChild(child, 0);
					child.layout(mCurrentX - getMeasuredWidth(), 0, mCurrentX, getMeasuredHeight());
				}
				mTouchAction = TOUCH_ACTION_CYCLE_POSITION_NONE;
			} else {
				// With children already present and no direction pending, nothing changes. Only an
				// empty view is filled here.
				if (getChildCount() == 0) {
					// Both neighbours are -2 only when the adapter has one item, so a single
					// full-size page is built.
					if (previousIndex < 0 && nextIndex < 0) {
						View child = mAdapter.getView(0, mRemovedViewQueue.poll(), this);
						addAndMeasureChild(child, -1);
						child.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
					} else if (previousIndex == nextIndex && nextIndex >= 0) {
						for (int i = 0; i < index.length; i++) {
							View child = mAdapter.getView(index[i], mRemovedViewQueue.poll(), this);
							addAndMeasureChild(child, -1);
						}
					} else {
						for (int i = 0; i < index.length; i++) {
							View child = mAdapter.getView(index[i], mRemovedViewQueue.poll(), this);
							addAndMeasureChild(child, -1);
						}
					}
				}
			}
		}
	}

	public void setPageChangeListener(PageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}

	private int lastX;
	private int lastY;
	private int currentX;
	private int currentY;
	private boolean scrollHorizontal = false;
	private boolean enableScroll = false;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int x = (int) ev.getX();
		final int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;
			layoutItems();
			mTouchDownX = x;
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
				Log.i(TAG, "mScroller cancel!");
			}
			// Stops the running animation so the drag starts from the current scroll position.
			if (getChildCount() == 1) {
				mEnableCycle = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			Log.d(TAG, "intercept ACTION_MOVE");
			currentX = x;
			currentY = y;
			int dx = Math.abs(lastX - currentX);
			int dy = Math.abs(lastY - currentY);
			Log.i(TAG, "dx:" + dx + "dy:" + dy);
			// The first axis to pass 20 px decides the gesture. Vertical is checked first, so it
			// wins when both pass at once.
			if (!enableScroll) {
				if (dy > 20) {
					enableScroll = true;
					scrollHorizontal = false;
				} else if (dx > 20) {
					enableScroll = true;
					scrollHorizontal = true;
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			Log.e(TAG, "intercept ACTION_UP");
			scrollHorizontal = false;
			enableScroll = false;
			// Releases seen here also settle the page, using whatever direction is pending.
			scrollPage(-1);
			break;
		}
		Log.i(TAG, "enableScroll:" + enableScroll + " scrollHorizontal:" + scrollHorizontal);
		// intercept only once a horizontal drag has been detected
		return enableScroll ? scrollHorizontal : enableScroll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int x = (int) ev.getX();
		final int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.e(TAG, "touch ACTION_DOWN");
			break;
		case MotionEvent.ACTION_MOVE:
			// Follows the finger: a 200 px drag to the left from a rest at 1080 gives 1280.
			mCurrentMoveX = (int) (mCurrentX + mTouchDownX - ev.getX());
			if (!mEnableCycle) {
				// Without cycling, the drag is kept between -0.6 width and (count - 1 + 0.6)
				// widths. With one item and width 1000 that is -600 to 600.
				mCurrentMoveX = (int) Math.max(Math.min(mCurrentMoveX, getMeasuredWidth() * (mAdapter.getCount() - 1) + getMeasuredWidth() * 0.6), -getMeasuredWidth() * 0.6);
			} else {
				int distance = (int) (mTouchDownX - ev.getX());
				// A drag longer than a third of the width picks the direction. Finger moving right
				// (negative distance) means the previous page; with width 900, a 301 px drag left
				// means RIGHT.
				if (Math.abs(distance) > getMeasuredWidth() / 3) {
					if (distance < 0) {
						mTouchAction = TOUCH_ACTION_CYCLE_POSITION_LEFT;
					} else {
						mTouchAction = TOUCH_ACTION_CYCLE_POSITION_RIGHT;
					}
				} else {
					mTouchAction = TOUCH_ACTION_CYCLE_POSITION_NONE;
				}
				if (mVelocityTracker == null) {
					mVelocityTracker = VelocityTracker.obtain();
				}
				mVelocityTracker.addMovement(ev);
			}
			scrollTo(mCurrentMoveX, 0);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			Log.e(TAG, "touch ACTION_UP");
			if (!mEnableCycle) {
				mTouchAction = TOUCH_ACTION_CYCLE_POSITION_NONE;
			} else {
				// A fling is checked only when no distance threshold was met. Speed is in px per
				// second, so with width 1080 it must exceed 540, and a positive speed (finger
				// moving right) turns to the previous page.
				if (mTouchAction == TOUCH_ACTION_CYCLE_POSITION_NONE) {
					if (mVelocityTracker == null) {
						mVelocityTracker = VelocityTracker.obtain();
					}
					final VelocityTracker velocityTracker = mVelocityTracker;
					velocityTracker.computeCurrentVelocity(1000);
					int velocityX = (int) velocityTracker.getXVelocity();
					Log.e(TAG, "velocityX:" + velocityX);
					if (Math.abs(velocityX) > getMeasuredWidth() / 2) {
						if (velocityX > 0) {
							mTouchAction = TOUCH_ACTION_CYCLE_POSITION_LEFT;
						} else {
							mTouchAction = TOUCH_ACTION_CYCLE_POSITION_RIGHT;
						}
					} else {
						mTouchAction = TOUCH_ACTION_CYCLE_POSITION_NONE;
					}
					// recycle velocity tracker.
					if (mVelocityTracker != null) {
						mVelocityTracker.recycle();
						mVelocityTracker = null;
					}
				}
			}
			scrollHorizontal = false;
			enableScroll = false;
			// Passing -1 makes the animation length follow the remaining distance.
			scrollPage(-1);
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		long drawingTime = getDrawingTime();
		int count = getChildCount();
		// Children are drawn in child order, which matches their left-to-right placement.
		for (int i = 0; i < count; i++) {
			drawChild(canvas, getChildAt(i), drawingTime);
		}
	}

	/**
	 * After unregistering, later changes to the old adapter no longer trigger layouts; reset
	 * clears position, index and children.
	 */
	public void release() {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
			mAdapter = null;
		}
		mRemovedViewQueue.clear();
		reset();
	}

}
