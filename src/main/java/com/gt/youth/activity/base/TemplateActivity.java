/*
 * Base ActivityGroup for pages hosted inside the tab activity. Subclasses supply findViews and
 * setupListeners, which run after every setContentView variant once the content is attached. The
 * two-layout variant inflates a portrait and a landscape view, shows the portrait one, and keeps
 * both for getViewByOrientation. Helpers walk the parent chain to find the top activity or the
 * enclosing TabActivity. Resources follow the language chosen in the application settings, both on
 * create and on every configuration change.
 */
package com.gt.youth.activity.base;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gt.common.util.Log;
import com.gt.youth.YouthApplication;
import com.gt.youth.activity.TabActivity;
import com.gt.youth.util.ImageCache;

import java.util.Locale;

public abstract class TemplateActivity extends ActivityGroup {

	private View mPortraitView, mLandscapeView;
	private TabActivity mTabActivity;
	private final String TAG = "TemplateActivity";

	/**
	 * find all views
	 */
	public abstract void findViews();

	/**
	 * setup all listeners
	 */
	public abstract void setupListeners();

	/**
	 * 手机模式
	 */
	public abstract void onPortrait();

	/**
	 * 横屏模式
	 */
	public abstract void onLandscape();

	public void beforePortrait(){};

	public void beforeLandscape(){};
	
	/**
	 * allow to change orientation
	 * 
	 * @return true - allow, otherwise, false
	 */
	public abstract boolean allowChangeOrientation();

	/**
	 * Get top activity object.
	 * 
	 * @return top activity object.
	 */
	public Activity getTopActivity() {
		// Starts from the parent when embedded and climbs until it reaches an activity that is not
		// a child. A standalone page returns itself.
		Activity topActivity = this;
		if (isChild()) {
			topActivity = getParent();
		}
		while (topActivity.isChild()) {
			topActivity = topActivity.getParent();
		}
		return topActivity;
	}

	/**
	 * 获取tab activity
	 * 
	 * @return tab activity
	 */
	public TabActivity getTabActivity() {
		// The walk stops at the first TabActivity or at the root; this page counts if it is one
		// itself. A hit is cached, but a miss leaves null, so the walk repeats on the next call.
		if (mTabActivity == null) {
			Activity parent = this;
			while (parent.isChild() && !(parent instanceof TabActivity)) {
				parent = parent.getParent();
			}
			if (parent instanceof TabActivity) {
				mTabActivity = (TabActivity) parent;
			}
		}
		return mTabActivity;
	}

	/**
	 * set content view
	 * 
	 * @param portraitLayoutId
	 *            手机模式layout文件
	 * @param landscapeLayoutId
	 *            横屏模式layout文件
	 */
	protected void setContentView(int portraitLayoutId, int landscapeLayoutId) {
		LayoutInflater inflater = getLayoutInflater();
		mPortraitView = inflater.inflate(portraitLayoutId, null);
		mLandscapeView = inflater.inflate(landscapeLayoutId, null);
		// Only the portrait view is attached; the landscape view is kept for subclasses to switch
		// to.
		super.setContentView(mPortraitView);

		// Runs after the content is set so findViewById can resolve views. Exceptions are printed
		// rather than thrown, so setupListeners is skipped if findViews fails, and creation
		// continues either way.
		try {
			findViews();
			setupListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// This variant leaves mLandscapeView unchanged, so getViewByOrientation(false) may return
		// null.
		mPortraitView = getLayoutInflater().inflate(layoutResID, null);
		super.setContentView(mPortraitView);

		try {
			findViews();
			setupListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);

		try {
			findViews();
			setupListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);

		try {
			findViews();
			setupListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public View getViewByOrientation(boolean isPortrait) {
		return isPortrait ? mPortraitView : mLandscapeView;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * A page has resources of its own: they take the application's configuration, so its strings
	 * are in the language chosen in the settings.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getResources().updateConfiguration(getApplication().getResources().getConfiguration(), null);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "<-- onDestroy -->");
		// Drops the view and tab references so they are not held past destruction.
		mTabActivity = null;
		mPortraitView = null;
		mLandscapeView = null;
		ImageCache.getInstance().clearAll();
		super.onDestroy();
	}

	public YouthApplication getYouthApplication() {
		return (YouthApplication) getApplication();
	}

	public void onFacebookLogin() {

	}

	public void onFacebookLogout() {

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		// Replaces the incoming locale with the one from settings before passing the configuration
		// on, so a change of system language does not switch the app's language. It also becomes
		// the JVM default locale.
		newConfig.locale = ((YouthApplication)getApplication()).getSettingService().getCurrentLocale();
		Locale.setDefault(newConfig.locale);
		((YouthApplication)getApplication()).updateConfiguration();
		super.onConfigurationChanged(newConfig);
	}
}
