/*
 * Shows a full-screen splash with a centered logo, then runs a background task that registers for
 * push messages and exports and checks the database before opening TabActivity. If no SD card is
 * mounted, a dialog is shown whose button ends the process. On each resume, older devices with
 * account background data turned off are asked to open sync settings. Choosing cancel on that
 * prompt, or skipping the prompt, starts the task through onPrepare. When the task finishes, the
 * splash stays up one more second, then TabActivity is launched and the splash closes.
 */
package com.gt.youth.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import com.gt.common.util.Log;
import com.gt.youth.R;
import com.gt.youth.YouthApplication;
import com.gt.youth.util.CommonUtil;
import com.gt.youth.util.DebugUtil;
import com.gt.youth.util.GTWidgets;

public class SplashActivity extends Activity {
	private final String TAG = SplashActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "Splash activity onCreate");

		FrameLayout splashLayout = new FrameLayout(this);
		splashLayout.setBackgroundResource(R.drawable.splash_bg);
		ImageView splashImage = new ImageView(this);
        // Tablets get a 623x159 dip logo and other devices a 200x51 dip one; both are about
        // 3.92:1, converted to pixels by dip2px and truncated to int.
        if (getYouthApplication().isPad()) {
            splashImage.setLayoutParams(new LayoutParams((int) CommonUtil.dip2px(this, 623), (int) CommonUtil.dip2px(this, 159), Gravity.CENTER));
        } else {
            splashImage.setLayoutParams(new LayoutParams((int) CommonUtil.dip2px(this, 200), (int) CommonUtil.dip2px(this, 51), Gravity.CENTER));
        }

		splashImage.setBackgroundResource(R.drawable.splashs_logo);
		splashLayout.addView(splashImage);
		setContentView(splashLayout);

		// The alert's only button exits the VM and then kills the process.
		if(! CommonUtil.hasMountSDCard()) {
			GTWidgets.getAlertDialog(this, 0, R.string.tip_sdcard_not_exist, R.string.common_ok, new OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					System.exit(0);
					Process.killProcess(Process.myPid());
				}
			}).show();
		}
	}
	
	@Override
	protected void onPause() {
		Log.d(TAG, "Splash activity onPause");
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		Log.d(TAG, "Splash activity onResume");
		super.onResume();
		
		// Checked on every resume, at API level 15 or lower. Choosing settings leaves the task
		// unstarted, so coming back to this screen runs onResume and this check again.
		if(CommonUtil.getAPILevel(getApplication()) <= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !CommonUtil.isEnableAccountsBackgroundData(getApplication())) {
			GTWidgets.getConfirmDialog(this, 0, R.string.tip_please_enable_account_background_data, R.string.common_setting, new Dialog.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS); 
					startActivity(intent);
				}
			}, R.string.common_cancel, new Dialog.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					onPrepare();
				}
			}).show();
		} else {
			onPrepare();
		}
	}
	
	@Override
	protected void onDestroy() {
		Log.d(TAG, "Splash activity onDestroy");
		super.onDestroy();
	}
	
	/**
	 * Null until the first onPrepare and never cleared afterwards.
	 */
	private CheckVersionTask mCheckVersionTask;

	/**
	 * Only the first call starts the task; a later resume leaves it running.
	 */
	private void onPrepare() {
		if (mCheckVersionTask == null) {
			mCheckVersionTask = new CheckVersionTask();
			mCheckVersionTask.execute();
		}
	}
	
	private class CheckVersionTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
            // register server with push message
			CommonUtil.registerServerWithPushMessage(getYouthApplication());

			// Failures here are only logged, so the splash still moves on to TabActivity. A failed
			// export does not skip the database check.
			try {
				DebugUtil.exportDatabase(SplashActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				getYouthApplication().checkDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			Log.e(TAG, "onPostExecute");
			super.onPostExecute(result);
			try{
			    // This sleep blocks the UI thread, holding the splash on screen for one extra
			    // second.
			    Thread.sleep(1000);
			}catch(InterruptedException e){
			    e.printStackTrace();
			} 

			Intent intent = new Intent(SplashActivity.this, TabActivity.class);
			// If a TabActivity is already in the task, it is reused and the activities above it
			// are removed, so no second copy is stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			startActivity(intent);
			// Removes the splash from the back stack, so pressing Back in TabActivity does not
			// return here.
			SplashActivity.this.finish();
		}
	}

	/**
	 * The cast throws ClassCastException unless the application object is a YouthApplication.
	 */
	private YouthApplication getYouthApplication() {
		return (YouthApplication) getApplication();
	}
}
