/*
 * Full-screen pager over the highlight events shown on the map activity. The constructor reads the
 * event list from the DB reader and turns the tapped position in the activity's mHighlights into a
 * position in that event list. layout(orientation) inflates the portrait or landscape page and
 * builds a HighlightDetailListAdapter over the events. It wires the CycleHorizontalListView and
 * keeps it hidden until onPrepare moves it to mSelection. onPageChange keeps mCurrentHighlight,
 * the title and the activity's selection in step, and close restores the map and calls release.
 */
package com.gt.youth.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.maps.GeoPoint;
import com.gt.common.util.Log;
import com.gt.youth.R;
import com.gt.youth.activity.base.highlight.HighlightActivity;
import com.gt.youth.adapter.HighlightDetailListAdapter;
import com.gt.youth.ga.GaManager;
import com.gt.youth.pojo.data.HighlightVO;
import com.gt.youth.service.core.VideoManager;

import java.util.List;

public class ItemHighlightDetailContainer extends RelativeLayout 
		  implements View.OnClickListener,
		  			 CycleHorizontalListView.PageChangeListener{

	private final String TAG = "ItemHighlightDetailContainer";

	private HighlightActivity mHighlightActivity;
	
	private int mSelection ;
	
	private List<HighlightVO> mHighlightEvents ;
	
	private CycleHorizontalListView mCycleListView;
	private HighlightDetailListAdapter mAdapter;
	private HighlightVO mCurrentHighlight;
	
	private ImageView mSildeLeftBtn;
	private ImageView mSildeRightBtn;
	
	private ItemTextView mTitleName;
	


	/**
	 * selection indexes mHighlightActivity.mHighlights. If that highlight has no event with the
	 * same code, mSelection starts at -1.
	 */
	public ItemHighlightDetailContainer(HighlightActivity highlightActivity,final int selection) {
		super(highlightActivity);
		
		this.mHighlightActivity = highlightActivity;
		
		mHighlightEvents = mHighlightActivity.getYouthApplication().getDBReader().getHighlightsEvent();
		// The boxes count every highlight, the pager only the events: it opens at the tapped one.
		this.mSelection = indexOf(mHighlightEvents, mHighlightActivity.mHighlights.get(selection));
	}

	// The position of the highlight with the same code in the list, or -1.
	private static int indexOf(List<HighlightVO> highlights, HighlightVO highlight) {
		// The loop condition also checks the target, so a null highlight returns -1 without
		// touching the list. Codes are compared with equals, and the first match wins when codes
		// repeat.
		for (int i = 0; highlight != null && i < highlights.size(); i++) {
			if (highlights.get(i).getCode().equals(highlight.getCode())) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Each call discards the current children and builds a new adapter over the same
	 * mHighlightEvents. mSelection is kept across calls.
	 */
	public void layout(final int orientation){
		Log.d(TAG, "onLayout >>> " + orientation);
		removeAllViews();
		
		// After release the activity reference is null, so layout only leaves the container empty.
		if (mHighlightActivity != null) {

			LayoutInflater layoutInflater = (LayoutInflater) mHighlightActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			layoutInflater.inflate(isPortraitMode(orientation) ?  R.layout.page_highlight_detail_portrait : R.layout.page_highlight_detail_landscape, this);
			
			mCycleListView = (CycleHorizontalListView) this.findViewById(R.id.page_highlight_detail_cycle_list);
			// The list stays INVISIBLE until onPrepare has set its selection and made it VISIBLE.
			mCycleListView.setVisibility(View.INVISIBLE);
			
			mTitleName = (ItemTextView)this.findViewById(R.id.page_highlight_detail_name);
			
			mSildeLeftBtn = (ImageView)this.findViewById(R.id.page_highlight_detail_srcll_left);
			mSildeRightBtn = (ImageView)this.findViewById(R.id.page_highlight_detail_srcll_right);
			
			
			mAdapter = new HighlightDetailListAdapter(mHighlightActivity, mHighlightEvents);
			mAdapter.setOrientation(orientation);
			
			mCycleListView.setPageChangeListener(this);
			mCycleListView.setAdapter(mAdapter);
			
			
			this.findViewById(R.id.page_highlight_detail_share).setOnClickListener(this);
			this.findViewById(R.id.page_highlight_detail_close).setOnClickListener(this);

			mSildeLeftBtn.setOnClickListener(this);
			mSildeRightBtn.setOnClickListener(this);

		}
	}
	
	// Even orientation values are treated as portrait.
	private boolean isPortraitMode(final int orientation){

		// For example, 0 and 2 give portrait and 1 gives landscape. A negative odd value gives -1
		// from %, so it counts as landscape.
		return  (orientation % 2 == 0);
	}
	
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.page_highlight_detail_share:
			VideoManager.getInstance().share(mHighlightActivity, mCurrentHighlight);
			break;
		case R.id.page_highlight_detail_close:
			
			// mCurrentHighlight is read for animateTo before release, because clearData sets it to
			// null. The parent must be a ViewGroup for the cast on removeView.
			this.setVisibility(View.GONE);
			mHighlightActivity.mGoogleMapView.setVisibility(View.VISIBLE);
			mHighlightActivity.mLocateMeButton.setVisibility(View.VISIBLE);
			
			if(mCurrentHighlight!=null){
				mHighlightActivity.getMapViewControler().animateTo(new GeoPoint(mCurrentHighlight.getLatitude(),
																				mCurrentHighlight.getLongitude()));
			}		
		
			((ViewGroup)getParent()).removeView(this);
			release();
			break;		
		case R.id.page_highlight_detail_srcll_left:
			mCycleListView.scrollLeft();
			break;
		case R.id.page_highlight_detail_srcll_right:
			mCycleListView.scrollRight();
			break;
		}
	}

	@Override
	public void onPageChange(int currentShowPosition) {
		Log.d(TAG, "onPageChange .."); 		
		mSelection = currentShowPosition;
		
		if(mAdapter!=null){
			mCurrentHighlight = mAdapter.getHighlight(currentShowPosition);
		}
		
		if(mHighlightActivity!=null){
			// Pager positions index the event list, but changeSelected takes an index into
			// mHighlights, so the highlight is matched again by code. It gives -1 when nothing
			// matches or the current highlight is null.
			mHighlightActivity.changeSelected(indexOf(mHighlightActivity.mHighlights, mCurrentHighlight));
		}
		
		if(mCurrentHighlight!=null){
			mTitleName.setText(mCurrentHighlight.getName());
		}
	}

	@Override
	public void onPrepare() {
		Log.d(TAG, "onPrepare .."+"select:"+mSelection); 
		// mSelection is either the starting position from the constructor or the last page
		// reported by onPageChange.
		mCycleListView.setSelection(mSelection);
		
		if(mAdapter!=null){
			mCurrentHighlight = mAdapter.getHighlight(mSelection);
		}
		
		if(mCurrentHighlight!=null){
			mTitleName.setText(mCurrentHighlight.getName());
			// The view event is tracked only here, not on each page change.
			GaManager.trackEventHighlightsViewEvent(mCurrentHighlight.getCode(), mCurrentHighlight.getName());
		}
		
		// These bind the same listeners that layout already set.
		this.findViewById(R.id.page_highlight_detail_share).setOnClickListener(this);
		this.findViewById(R.id.page_highlight_detail_close).setOnClickListener(this);
		
		mCycleListView.setVisibility(View.VISIBLE);
		
	}
	
	
	public void setDataVisibility(final int visibility){
		if(mCycleListView!=null){
			mCycleListView.setVisibility(visibility);
		}
	}
	
	public void clearData(){
		if(mCycleListView!=null){
			// Only children that are ItemHighlightDetail are released. Other child views are left
			// to mCycleListView.release.
			int childCount = mCycleListView.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = mCycleListView.getChildAt(i);
				if(child instanceof ItemHighlightDetail){
					((ItemHighlightDetail)child).release();
				}
			}
			
			mCycleListView.release();
		}
		
		if(mHighlightEvents!=null){
			// clear empties the list object returned by getHighlightsEvent before the reference is
			// dropped.
			mHighlightEvents.clear();
			mHighlightEvents=null;
		}
		
		mCurrentHighlight=null;
		
		if(mAdapter!=null){
			mAdapter.release();
			mAdapter=null;
		}

	}
	
	
	public void release(){
		clearData();
		// With the activity gone, a later layout call does nothing.
		mHighlightActivity=null;
	}

}
