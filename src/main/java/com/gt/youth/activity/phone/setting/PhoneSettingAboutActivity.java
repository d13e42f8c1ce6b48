/*
 * Static "about" page in the phone settings tab. Creating it shows a fixed layout, logs an
 * about-us page view and records this class in the application as the last settings screen. Back
 * moves the tab activity to the main settings screen. Orientation changes are refused, so the
 * orientation hooks stay empty.
 */
package com.gt.youth.activity.phone.setting;

import android.os.Bundle;
import android.view.KeyEvent;

import com.gt.common.util.Log;
import com.gt.youth.R;
import com.gt.youth.activity.base.TemplateActivity;
import com.gt.youth.ga.GaManager;

public class PhoneSettingAboutActivity extends TemplateActivity {

	private final String TAG = "PhoneSettingAboutActivity";
	
	public PhoneSettingAboutActivity() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_setting_about);
		GaManager.trackPageAboutUs();
		
		getYouthApplication().setLastSettingsClass(this.getClass());
	}
	
	@Override
	public void findViews() {
		
	}
	
	@Override
	public void setupListeners() {
		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyUp");
		boolean consumed = true;
		switch(keyCode) {

		// Back switches the tab to the settings screen. It then returns false, so the key is
		// reported as not consumed.
		case KeyEvent.KEYCODE_BACK:
			Log.d(TAG, "onAccessPhoeSettingActivity");
			getTabActivity().accessNextActivity(PhoneSettingActivity.class);
			consumed = false;
			break;
		// Every other key is handled by the base class, and its result is returned.
		default :
			consumed = super.onKeyUp(keyCode, event);
			break;
		}
		
		return consumed;
	}
	
	@Override
	public boolean allowChangeOrientation() {
		return false;
	}
	
	@Override
	public void onPortrait() {
		
	}
	
	@Override
	public void onLandscape() {
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
