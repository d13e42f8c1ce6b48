/*
 * Runs the settings screen: the about page, a two-way language toggle, Facebook and Twitter login
 * or logout, and clearing downloaded videos. onCreate sets up the Twitter client and the layout
 * and records this class with the application. findViews sets the button labels from the saved
 * language and both login states, and setupListeners wires each button's action. Clearing runs on
 * a background thread that always reports back through postClearDownloadContentResult, which
 * updates the UI on the tab activity's handler. Orientation changes are turned off.
 */
package com.gt.youth.activity.base.setting;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.gt.facebook.FacebookManager;
import com.gt.lib.twitter.OnTimeoutListener;
import com.gt.lib.twitter.TwitterApp;
import com.gt.lib.twitter.TwitterListener;
import com.gt.youth.Constants;
import com.gt.youth.R;
import com.gt.youth.activity.base.TemplateActivity;
import com.gt.youth.activity.phone.setting.PhoneSettingAboutActivity;
import com.gt.youth.activity.phone.setting.PhoneSettingActivity;
import com.gt.youth.ga.GaManager;
import com.gt.youth.item.ItemTextView;
import com.gt.youth.service.core.VideoManager;
import com.gt.youth.util.CommonUtil;
import com.gt.youth.util.GTWidgets;
import com.gt.youth.util.IOUtil;

import java.io.File;

/*
 * 设置界面
 * 
 */
public class BaseSettingActivity extends TemplateActivity {

	private static final String TAG = "BaseSettingActivity";
	private Button about_btn = null;
	private Button languageOnBtn = null;
	private Button facebookBtn = null;
	private ItemTextView mLanguageSelect;
	private Button mClearContentBtn;
	private ItemTextView mClearContentText;
	private View mVersionLayout;
	private Button mTwitterBtn;
	/**
	 * Created in onCreate; both findViews and the Twitter click handler read its access token.
	 */
	private TwitterApp mTwitterApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String TWITTER_KEY="YOUR_TWITTER_CONSUMER_KEY"; 
        String TWITTER_SECRET="YOUR_TWITTER_CONSUMER_SECRET"; 

		mTwitterApp = new TwitterApp(this, TWITTER_KEY, TWITTER_SECRET);
		mTwitterApp.setQuietMode(true);
		mTwitterApp.setTimeout(60);
		Typeface mTf = Typeface.createFromAsset(getAssets(), "fonts/DroidSans.ttf");
		mTwitterApp.setTypeface(mTf);
		
		
		 // On a Twitter timeout, a network exception dialog is shown through the main looper.
		 mTwitterApp.setOnTimeoutListener( new OnTimeoutListener() {
			@Override
			public void onTimeout() {
				 CommonUtil.showConnectNetWorkExceptionDialog(BaseSettingActivity.this.getMainLooper(), BaseSettingActivity.this, null);
			}
		 });
		
		setContentView(R.layout.page_setting);
		GaManager.trackPageSetting();

		// getClass() records the runtime class, so a subclass registers itself rather than this
		// base class.
		getYouthApplication().setLastSettingsClass(BaseSettingActivity.this.getClass());
	}

	@Override
	public void findViews() {
		getYouthApplication().updateConfiguration();
		mLanguageSelect = (ItemTextView) findViewById(R.id.page_setting_language_select_txv);
		mClearContentText = (ItemTextView) findViewById(R.id.page_setting_clear_content_txv);
		about_btn = (Button) findViewById(R.id.page_setting_about_btn);
		languageOnBtn = (Button) findViewById(R.id.page_setting_language_on_btn);
		facebookBtn = (Button) findViewById(R.id.page_setting_facebook_login_btn);
		mClearContentBtn = (Button) findViewById(R.id.page_setting_clear_btn);
		mVersionLayout = findViewById(R.id.page_setting_version_layout);
		// Button labels reflect the saved state: the language from the setting service, Facebook
		// from FacebookManager, and Twitter from whether an access token is stored.
		updateLanguageBarStatue(getYouthApplication().getSettingService().getLanguage());
		updateFacebookStatus();
		mTwitterBtn = (Button) findViewById(R.id.page_setting_twitter_login_btn);
		if (mTwitterApp.hasAccessToken()) {
			mTwitterBtn.setText(R.string.common_logout);
		} else {
			mTwitterBtn.setText(R.string.common_login);
		}

		about_btn.setText(R.string.setting_about_us);
		mClearContentText.setText(R.string.clear_content);
		mClearContentBtn.setText(R.string.clear);
		mLanguageSelect.setText(R.string.language_select);
		// The version layout is hidden when present; it is null when the layout does not contain
		// it.
		if (mVersionLayout != null) {
			mVersionLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void setupListeners() {
		about_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getTabActivity().accessNextActivity(PhoneSettingAboutActivity.class);
			}
		});

		languageOnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any language other than English switches to English, and English switches to
				// Traditional Chinese. Push registration is repeated after either change, and then
				// the tab language is updated and PhoneSettingActivity is opened with the true
				// flag.
				Constants.LANGUAGE language = getYouthApplication().getSettingService().getLanguage();
				if (!language.equals(Constants.LANGUAGE.English)) {
					getYouthApplication().getSettingService().saveLanguage(Constants.LANGUAGE.English);
					CommonUtil.registerServerWithPushMessage(getYouthApplication());
				} else {
					getYouthApplication().getSettingService().saveLanguage(Constants.LANGUAGE.Traditional_Chinese);
					CommonUtil.registerServerWithPushMessage(getYouthApplication());
				}
				getTabActivity().updateLanguage();
				getTabActivity().accessNextActivity(PhoneSettingActivity.class, true);
			}
		});

		// Facebook
		facebookBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public synchronized void onClick(View v) {
				if (FacebookManager.getInstance().isLogin()) {
					facebookBtn.setText(R.string.common_logout);
					getTabActivity().FaceBookLogout();
					GaManager.trackEventSettingsLogoutFacebook();
				} else {
					facebookBtn.setText(R.string.common_login);
					getTabActivity().FacebookLogin();
					GaManager.trackEventSettingsLoginFacebook();
				}
			}
		});

		// Clear downloaded content
		mClearContentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GaManager.trackEventSettingsDownloadClear();
				GTWidgets.getConfirmDialog(BaseSettingActivity.this, 0, R.string.tip_clear_content,
						R.string.common_confirm, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The wait dialog stays up until postClearDownloadContentResult
								// hides it, which the finally block always triggers.
								getTabActivity().showWaitDialog(R.string.tip_waiting_string);
								new Thread(new Runnable() {

									@Override
									public void run() {
										boolean result = false;
										try {
											VideoManager.getInstance().destroyDownloader();// clear
																							// folder
																							// need
																							// stop
																							// downloader
											String deviceType;
											// The folder cleared is PATH_LOCAL_VIDEO_LIBRARY
											// followed by "pad" or "phone", depending on the
											// device type.
											if (getYouthApplication().isPad()) {
												deviceType = "pad";
											} else {
												deviceType = "phone";
											}
											File dir = new File(Constants.PATH_LOCAL_VIDEO_LIBRARY + deviceType);
											if (!dir.exists()) {
												// The folder is created if missing, so list() then
												// returns an empty array and nothing is deleted.
												dir.mkdirs();
											}
											String[] files = dir.list();
											if (files != null) {
												for (String fileName : files) {
													// Example: "a.temp" gives index 1 and is kept, and
													// "x.temp.mp4" is also kept; a name that is exactly
													// ".temp" gives index 0 and is removed.
													if (fileName.lastIndexOf(".temp") > 0) { // keep
																								// temp
																								// files
														continue;
													}
													IOUtil.remove(new File(dir, fileName));
												}
											}

											// Reached only if every removal finished without an
											// exception; otherwise result stays false and the
											// failure toast is shown.
											result = true;
										} catch (Exception e) {

										} finally {
											postClearDownloadContentResult(result);
										}

									}
								}).start();
							}
						}).show();
			}
		});
		
		
		// Twitter
		mTwitterBtn.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            // With a stored token, logout just resets it; login first checks the network and
	            // does nothing further when offline.
	            if (mTwitterApp.hasAccessToken()) {
	                mTwitterApp.resetAccessToken();
	                mTwitterBtn.setText(R.string.common_login);
					GaManager.trackEventSettingsLogoutTwitter();
	            } else {
	            		if (FacebookManager.checkNetworkAndPromptIfOffline(BaseSettingActivity.this)) {
	            			GaManager.trackEventSettingsLoginTwitter();
	            			// The listener is set before authorize() so that the success or
	            			// failure callbacks reach this screen.
	            			mTwitterApp.setTwitterListener(new TwitterListener() {
	            				@Override
	            				public void onAuthorizeSuccess() {
	            					getTabActivity().getUIHandler().post(new Runnable() {
	            						@Override
	            						public void run() {

	                                    GTWidgets.getAlertDialog(BaseSettingActivity.this, 0,
	                                            R.string.common_login_successful, R.string.common_ok, null).show();
	                            }
	            				    });
	        			    
	            					mTwitterBtn.setText(R.string.common_logout);
	            				}
	        			    
	            				@Override
	            				public void onAuthorizeFail() {
	            					 CommonUtil.showConnectNetWorkExceptionDialog(BaseSettingActivity.this.getMainLooper(), BaseSettingActivity.this, null);
	            				}
	        			    });
	            			mTwitterApp.authorize();
		            }
	            	}
	            }
	    });
	    
	}// End setupListener

	/* 清除下载完成 */
	private void postClearDownloadContentResult(final boolean result) {
		// Called from the clearing thread, so all UI work is posted to the handler: it hides the
		// wait dialog, then shows a success alert or a long failure toast.
		getTabActivity().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				getTabActivity().hideWaitDialog();
				if (result) {
					getTabActivity().getUIHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            GTWidgets.getAlertDialog(BaseSettingActivity.this, 
                                    0, 
                                    R.string.tip_clear_content_success,
                                    R.string.common_confirm, 
                                    null).show();
                    }
    			    });
				} else {
				    Toast.makeText(BaseSettingActivity.this, R.string.tip_clear_content_fail, Toast.LENGTH_LONG).show();
				}
			}
		});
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

	public void updateLanguageBarStatue(Constants.LANGUAGE language) {

		// English marks the button selected, with its label on the left and left padding; any
		// other language unselects it, with its label on the right and right padding.
		if (language.equals(Constants.LANGUAGE.English)) {
			languageOnBtn.setSelected(true);
			languageOnBtn.setText(R.string.language_english);
			languageOnBtn.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			languageOnBtn.setPadding(
					getResources().getDimensionPixelSize(R.dimen.setting_language_select_btn_marginLeft), 0, 0, 0);
		} else {
			languageOnBtn.setSelected(false);
			languageOnBtn.setText(R.string.language_chinese);
			languageOnBtn.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			languageOnBtn.setPadding(0, 0,
					getResources().getDimensionPixelSize(R.dimen.setting_language_select_btn_marginRight), 0);

		}
	}

	@Override
	public void onFacebookLogin() {
        // The success alert is posted to the UI handler; the button label is updated before the
        // superclass handler runs.
        getTabActivity().getUIHandler().post(new Runnable() {
            @Override
            public void run() {

                GTWidgets.getAlertDialog(BaseSettingActivity.this, 0, R.string.common_login_successful,
                        R.string.common_ok, null).show();
        }
	    });
	    
		updateFacebookStatus();
		super.onFacebookLogin();
	}

	@Override
	public void onFacebookLogout() {
		updateFacebookStatus();
		super.onFacebookLogout();
	}

	private void updateFacebookStatus() {
		Log.i(TAG, "updateFacebookStatus-->facebook isLogin:" + FacebookManager.getInstance().isLogin());
		// The label offers the opposite action: logout while logged in, login otherwise.
		if (FacebookManager.getInstance().isLogin()) {
			facebookBtn.setText(R.string.common_logout);
		} else {
			facebookBtn.setText(R.string.common_login);
		}
	}

}
