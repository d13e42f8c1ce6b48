/*
 * Phone settings screen; all behaviour comes from the base settings activity.
 */
package com.gt.youth.activity.phone.setting;

import android.os.Bundle;

import com.gt.youth.activity.base.setting.BaseSettingActivity;

public class PhoneSettingActivity extends BaseSettingActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		
	}
}
