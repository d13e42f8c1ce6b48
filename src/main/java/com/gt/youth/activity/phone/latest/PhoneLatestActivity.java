/*
 * Phone screen for latest videos, the counterpart of the hot screen. It supplies the latest
 * layouts and the latest list from the database reader, and logs a latest page view on creation.
 * On pause it saves the selected card index in the application, and getLastSelection returns it to
 * the base class.
 */
package com.gt.youth.activity.phone.latest;

import android.os.Bundle;

import com.gt.youth.R;
import com.gt.youth.activity.base.hot_latest.BaseVideoActivity;
import com.gt.youth.ga.GaManager;
import com.gt.youth.pojo.data.VideoVO;

import java.util.List;

public class PhoneLatestActivity extends BaseVideoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		GaManager.trackPageLatest();
	}
	
	@Override
	protected int getPortraitLayout() {
		return R.layout.page_latest_portrait;
	}
	
	@Override
	protected int getLandscapeLayout() {
		return R.layout.page_latest_landscape;
	}
	
	@Override
	public void onPortrait() {
		super.onPortrait();

	}

	@Override
	public void onLandscape() {
		super.onLandscape();

		// Only set the title when the landscape layout provides this view.
		if (mLandscapeModuleTitle != null) {
			mLandscapeModuleTitle.setText(R.string.tab_latest);
		}
	}
	
	@Override
	protected List<VideoVO> getVideoList() {
		return getYouthApplication().getDBReader().readLatestVideos();
	}
	
	@Override
	protected void onPause() {

		// The index is saved only when the card container exists, and before the base pause runs.
		if (mCardViewContainer != null) {
			getYouthApplication().setLastPositionOfLatest(mCardViewContainer.getIndex());
		}
		
		super.onPause();
	}
	
	@Override
	protected int getLastSelection() {
		return getYouthApplication().getLastPositionOfLatest();
	}
	
}
