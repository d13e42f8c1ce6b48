/*
 * Phone screen for categories; it adds nothing of its own and passes creation straight to the base
 * categories activity.
 */
package com.gt.youth.activity.phone.categories;

import android.os.Bundle;

import com.gt.youth.activity.base.categories.BaseCategoriesActivity;

public class PhoneCategoriesActivity extends BaseCategoriesActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
