/*
 * Phone screen for hot videos, built on the shared video activity. It supplies the hot layouts for
 * each orientation and the hot list read from the application database reader. It logs a hot page
 * view on creation. It keeps the selected card index through the application: the index is saved
 * on pause and handed back through getLastSelection.
 */
package com.gt.youth.activity.phone.hot;

import android.os.Bundle;

import com.gt.common.util.Log;
import com.gt.youth.R;
import com.gt.youth.activity.base.hot_latest.BaseVideoActivity;
import com.gt.youth.ga.GaManager;
import com.gt.youth.pojo.data.VideoVO;

import java.util.List;

public class PhoneHotActivity extends BaseVideoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needs GaManager.onCreate to have run first, because the tracker is used without a null
		// check.
		GaManager.trackPageHot();
	}
	
	@Override
	public void findViews() {
		super.findViews();
	}
	
	@Override
	protected int getPortraitLayout() {
		return R.layout.page_hot_portrait;
	}
	
	@Override
	protected int getLandscapeLayout() {
		return R.layout.page_hot_landscape;
	}
	
	@Override
	public void onPortrait() {
		super.onPortrait();

	}
	
	@Override
	public void onLandscape() {
		super.onLandscape();

		// The landscape title view may be absent from the layout, so it is checked before setting
		// the hot tab label.
		if (mLandscapeModuleTitle != null) {
			Log.d("what", "" + getResources().getString(R.string.tab_hot));
			mLandscapeModuleTitle.setText(R.string.tab_hot);
		}
	}

	@Override
	protected List<VideoVO> getVideoList() {
		return getYouthApplication().getDBReader().readHotVideos();
	}
	
	@Override
	protected void onPause() {
		
		// Stores the container's current index before the base pause runs, and only when the
		// container exists.
		if (mCardViewContainer != null) {
			getYouthApplication().setLastPositionOfHot(mCardViewContainer.getIndex());
		}
		
		super.onPause();
	}
	
	@Override
	protected int getLastSelection() {
		// Returns the index kept by the application for the hot page, so the base class can
		// restore the selection.
		return getYouthApplication().getLastPositionOfHot();
	}
	
}
