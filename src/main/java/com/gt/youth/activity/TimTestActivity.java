/*
 * Debug screen that reads the first project's code through the application's DBReader, then that
 * project's categories, and appends both as text to a white TextView inside a ScrollView.
 */
package com.gt.youth.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gt.youth.YouthApplication;
import com.gt.youth.pojo.data.CategoryVO;
import com.gt.youth.service.db.DBReader;

import java.util.List;

public class TimTestActivity extends Activity {

	private TextView mResult;

	private ScrollView mScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mResult = new TextView(this);
		mScrollView = new ScrollView(this);

		mResult.setTextColor(Color.WHITE);

		mScrollView.addView(mResult);

		this.setContentView(mScrollView);

		testGetCategories();
		
	}

	private void testGetCategories() {
		
		DBReader db = getYouthApplication().getDBReader();
		
		// The query runs on the main thread in onCreate and uses the first project only.
		String projectCode = db.readProjects().get(0).getCode();
		showResult("projectCode >>> " + projectCode);
		
		List<CategoryVO> categoryVOs = db.readCategoriesByProjectCode(projectCode);
		
		showResult(categoryVOs);
		
	}

	private void showResult(Object obj) {
		// Each result is appended on a new line using its string form, so the list shows as its
		// toString output.
		mResult.setText(mResult.getText() + "\n" + obj);
	}

	private YouthApplication getYouthApplication() {
		return (YouthApplication) getApplication();
	}

}
