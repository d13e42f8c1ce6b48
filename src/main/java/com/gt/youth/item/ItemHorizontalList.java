/*
 * Two-row grid that scrolls sideways. Each child is measured mChildWidth wide and half the view's
 * height, then placed column by column, alternating top and bottom rows. onLayout works out the
 * widest scroll and whether scrolling is possible at all from the column count and the screen
 * width. Drags scroll directly through scrollBy, and flings start a Scroller animation that
 * computeScroll advances. Each scroll goes through the clamped scrollTo(int, int).
 */
package com.gt.youth.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.gt.youth.R;
import com.gt.youth.util.CommonUtil;

import java.util.List;

public class ItemHorizontalList extends ViewGroup implements GestureDetector.OnGestureListener,
										View.OnClickListener{
	
	private final String TAG = "ItemHorizontalList";
	
	private Scroller mScroller;
	private GestureDetector mGestureDetector;
	private float mTouchX;
	private int mMaxScrollX;
	private boolean mScrollable;

	/**
	 * This comes from the child_width attribute and defaults to 0. setChildWidth changes it
	 * without requesting a layout.
	 */
	private int mChildWidth;
	
	public ItemHorizontalList(Context context) {
		this(context,null);
	}
	
	public ItemHorizontalList(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	public ItemHorizontalList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HorizontalList);
		
		mChildWidth = (int) ta.getDimension(R.styleable.HorizontalList_child_width, 0);
		
		ta.recycle();
		
		initComponent();
	}
	
	
	private void initComponent(){
		mScroller = new Scroller(getContext());
		// This instance receives the detector's callbacks, of which only onFling scrolls.
		mGestureDetector = new GestureDetector(this);
	}
	
	
	public void setChildWidth(final int widthInPixel){
		this.mChildWidth = widthInPixel;
	}
	
    @Override    
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

  		// super.onMeasure sizes this view; children are then forced to exact sizes. A height of
  		// 301 gives two 150-pixel rows and leaves 1 pixel unused.
  		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

   		final int divideHeight = getMeasuredHeight() / 2;
        final int count = getChildCount();
        
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(mChildWidth, MeasureSpec.EXACTLY);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(divideHeight, MeasureSpec.EXACTLY);

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);       
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);	  	
        }
    }
    
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
        final int count = getChildCount();
        final int divideHeight = getMeasuredHeight() / 2;
        
        // Children fill two rows, column by column.
        for (int i = 0; i < count; i++) {
        	
        	View child = getChildAt(i);
        	
        	// For example, i = 5 goes to column 2 (left = 2 × mChildWidth) in the bottom row.
        	int left = (i / 2) * mChildWidth;
        	int top = i % 2 == 0 ? 0 : divideHeight;
        	
        	child.layout(left, top, left + mChildWidth, top + divideHeight);
        }    
        
        // The column count rounds up, so 5 children need 3 columns.
        final int displayChildCount = (count + 1) / 2;
        // The limit is measured against the screen width, not this view's width. For example, 3
        // columns of 200 on a 480-pixel screen give 120. Narrower content gives a negative value,
        // but mScrollable is then false.
        mMaxScrollX = displayChildCount * mChildWidth - CommonUtil.getScreenWidth(getContext());
        
        mScrollable = displayChildCount * mChildWidth > CommonUtil.getScreenWidth(getContext());
        
	}
	
    @Override
    public void computeScroll() { 
    	// computeScrollOffset is true while a fling runs. Each frame scrolls through the clamped
    	// scrollTo and posts another invalidate until the Scroller finishes.
    	if (mScroller.computeScrollOffset()) {        
    		scrollTo(mScroller.getCurrX(), mScroller.getCurrY());        
    		postInvalidate();        
    	}        
    	super.computeScroll(); 
    }
    
    /**
     * The distance is -velX / 5 and the duration is |velX / 5| ms. A velocity of -1000 gives a
     * 200-pixel scroll to the right over 200 ms. A target past mMaxScrollX is clamped on each
     * frame.
     */
    private void scrollTo(final float velX){
		mScroller.startScroll(getScrollX(), 0, (int) (-velX / 5), 0, (int) Math.abs(velX / 5));
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// When the content fits, touches get default handling and neither drags nor flings scroll.
		if(!mScrollable){
			return super.onTouchEvent(event);
		}
		
		float x = event.getX();
		
		// The detector sees every event first, so it can report a fling on ACTION_UP.
		mGestureDetector.onTouchEvent(event);
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
	 		// A new touch stops a running fling so the finger takes over.
	 		if (!mScroller.isFinished()) {        
	    		mScroller.abortAnimation();        
	    	} 
			
			mTouchX = x;
			
			break;
		case MotionEvent.ACTION_MOVE:
			
			// Moving the finger left lowers x, which gives a positive scrollX and moves the
			// content left.
			int scrollX = (int) (mTouchX - x);
			
			this.scrollBy(scrollX, 0);
			invalidate();
			
			mTouchX = x;
			
			break;
		}
		
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
	
    @Override
    public void scrollBy(int x, int y) { 
    	int toX = getScrollX() + x;
    	scrollTo(toX, y); 
    }

	@Override
    public void scrollTo(int toX, int toY) { 
		// The value is held between 0 and mMaxScrollX, with the lower bound checked first.
		if (toX <= 0) {        
    		toX = 0;        
    	}else if(toX > mMaxScrollX){
    		toX = mMaxScrollX;
    	}        
		
    	super.scrollTo(toX, toY); 
    }
    
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		// This calls the private float overload, which starts the Scroller animation.
		scrollTo(velocityX);
		
		postInvalidate();
		
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onClick(View v) {
		
		
	}
	
    /**
     * Views are added in list order, so even positions fall in the top row. requestLayout makes
     * onLayout recompute mMaxScrollX and mScrollable.
     */
    public void addViews(final List<? extends View> addViews) {

		if (addViews != null) {
			for (int i = 0, size = addViews.size(); i < size; i++) {
				View view = addViews.get(i);
				this.addView(view);
			}

			this.requestLayout();
			this.invalidate();
		}
	}
}
