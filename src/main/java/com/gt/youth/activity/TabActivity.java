/*
 * Hosts the app's main screen as an ActivityGroup: a bottom tab bar picks one child activity,
 * which the LocalActivityManager starts and whose window decor view fills the tab content area,
 * while a highlight child slides down over it in its own container. Tab clicks go from
 * onClickTabItem to accessNextActivity, createIntent and changeTab, which clears the old children
 * before starting the new one. Orientation reports from the application listener, onResume and the
 * end of each slide animation all go to onOrientationChanged, which lays out the highlight or the
 * current TemplateActivity again. isAnimating defers that work, and mOrientationInAnimation
 * replays it once the animation ends. Facebook login and logout results come back through a
 * Handler.
 */
package com.gt.youth.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.gt.common.util.Log;
import com.gt.facebook.FacebookManager;
import com.gt.youth.R;
import com.gt.youth.YouthApplication;
import com.gt.youth.activity.base.TemplateActivity;
import com.gt.youth.activity.base.highlight.HighlightActivity;
import com.gt.youth.activity.phone.categories.PhoneCategoriesActivity;
import com.gt.youth.activity.phone.hot.PhoneHotActivity;
import com.gt.youth.activity.phone.latest.PhoneLatestActivity;
import com.gt.youth.activity.phone.setting.PhoneSettingAboutActivity;
import com.gt.youth.activity.phone.setting.PhoneSettingActivity;
import com.gt.youth.ga.GaManager;
import com.gt.youth.item.CommonPhoneCallDialog;
import com.gt.youth.item.ItemAdvertView;
import com.gt.youth.item.ItemShareDialog;
import com.gt.youth.item.ItemTabBottomBar;
import com.gt.youth.item.ItemTabHeader;
import com.gt.youth.item.ItemTextView;
import com.gt.youth.pojo.sys.ActivityInfo;
import com.gt.youth.service.core.VideoManager;
import com.gt.youth.util.CommonUtil;
import com.gt.youth.util.DebugUtil;
import com.gt.youth.util.ExceptionReportor;
import com.gt.youth.util.GTWidgets;
import com.gt.youth.util.ImageCache;

import java.util.Locale;

/**
 * 主页面
 * 
 */
public class TabActivity extends ActivityGroup implements YouthApplication.OnOrientationChangeListener,
		ItemTabBottomBar.OnClickTabItemListener, DialogInterface.OnDismissListener {

	/**
	 * True from the start of a highlight slide animation until the delayed runnable after its end;
	 * while set, onOrientationChanged only records the rotation and the Back key is ignored.
	 */
	private boolean isAnimating;
	private final String TAG = "TabActivity";
	public ItemTabBottomBar mTabBottomBar;
	private ViewGroup mHighlightBar;
	private FrameLayout mHighlightContainer;
	private ItemAdvertView mBannerView;
	private View mSlideDownArrow;
	private Animation mPushDownAnim, mPushUpAnim;
	private ViewGroup mTabContent;
	private ItemTabHeader mTabHeader;
	/**
	 * Resource id of the selected tab, -1 before any; being static it is shared by every instance,
	 * and onClickTabItem skips a click on the id stored here unless told otherwise.
	 */
	private static int CurrentTabItem = -1;
	private ProgressDialog pDialog;
	/**
	 * Last rotation actually applied; getOrientation returns it, -1 until onResume or the first
	 * change.
	 */
	private int mLastOrientation = -1;
	/**
	 * Latest rotation reported, even during an animation; when it differs from mLastOrientation
	 * after an animation, the animation listeners replay it.
	 */
	private int mOrientationInAnimation = -1;
	/**
	 * Shared match-parent params reused for every tab view changeTab adds.
	 */
	private final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	/**
	 * Set by onKeyDown so onKeyUp acts on Back only after a press seen by this activity.
	 */
	private boolean isOnKeyDown;
	private boolean isFirst = false;
	/**
	 * True until the first slide-down animation ends; while true createIntent adds
	 * extra_first_load and onOrientationChanged takes its first-launch paths.
	 */
	private boolean isFirstLanuch = true;

	/**
	 * Class of the current tab's child; pushUpLisnter starts it again after the highlight closes.
	 */
	private Class<?> mLastActivity = null;

	/**
	 * Id of the latest highlight child; isShowingHighlight compares the manager's current id with
	 * it.
	 */
	String hightlightID = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installed before anything else so exceptions on any thread of the process reach
		// ExceptionReportor.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionReportor(this));

		// Runs before setContentView, so the layout is inflated after the configuration is
		// updated.
		getYouthApplication().updateConfiguration();

		setContentView(R.layout.page_tab);

		findViews();
		setupListeners();

		// 默认选中HOT标签
		mTabBottomBar.select(R.id.tab_item_hot);
		onClickTabItem(R.id.tab_item_hot);

		// The highlight opens 100 ms later, after the first tab has been set up.
		new Handler(getMainLooper()).postDelayed(new Runnable() {

			@Override
			public void run() {
				showHighlight();
			}
		}, 100);
	}

	private void findViews() {
		mTabHeader = (ItemTabHeader) findViewById(R.id.page_tab_header);
		mTabContent = (ViewGroup) findViewById(R.id.page_tab_content);
		mTabBottomBar = (ItemTabBottomBar) findViewById(R.id.page_tab_bottom_bar);
		mHighlightBar = (ViewGroup) findViewById(R.id.page_tab_highlight_bar);
		mHighlightContainer = (FrameLayout) findViewById(R.id.page_tab_highlight_container);
		mBannerView = (ItemAdvertView) findViewById(R.id.page_tab_banner_view);
		mSlideDownArrow = findViewById(R.id.page_tab_slidedown_arrow);
		mPushDownAnim = AnimationUtils.loadAnimation(this, R.anim.push_down);
		mPushUpAnim = AnimationUtils.loadAnimation(this, R.anim.push_up);
	}

	private void setupListeners() {
		mTabBottomBar.setOnClickTabItemListener(this);
		// Each touch updates the arrow's pressed state, opens a highlight and disables the bar
		// until pushUpLisnter enables it again; returning false leaves the event unconsumed.
		mHighlightBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				GTWidgets.changeViewState(mSlideDownArrow, event);

				showHighlight();
				mHighlightBar.setEnabled(false);
				return false;
			}
		});

		// onDestroy unregisters this listener.
		getYouthApplication().registerOrientationListener(this, this);
	}

	public void showHighlight() {
		Intent i = new Intent(this, HighlightActivity.class);
		// The elapsed-time suffix, e.g. 123456 giving "Highlight_activity123456", gives starts
		// made at different milliseconds distinct ids.
		hightlightID = "Highlight_activity" + SystemClock.elapsedRealtime();
		Window w = getLocalActivityManager().startActivity(hightlightID, i);
		// The container holds only the newest highlight window.
		mHighlightContainer.removeAllViews();
		mHighlightContainer.addView(w.getDecorView(), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mTabHeader.hideSearchIcon();
		// The same Animation objects are reused, so the listener is set before every start.
		mPushDownAnim.setAnimationListener(pushDownLisnter);
		mHighlightContainer.startAnimation(mPushDownAnim);
		mHighlightContainer.setVisibility(View.VISIBLE);

	}

	/**
	 * Starts the slide-up only once a highlight has been started; pushUpLisnter then removes the
	 * view and destroys the child.
	 */
	public void destoryHighlight() {
		if (hightlightID != null) {
			mPushUpAnim.setAnimationListener(pushUpLisnter);
			mHighlightContainer.startAnimation(mPushUpAnim);
		}
		if (mSlideDownArrow != null) {
			mSlideDownArrow.setPressed(false);
		}
	}

	/**
	 * 用于跳转到其他的Activity界面 <br>
	 * 会销毁当前的Activity；
	 * 
	 * @param activityClazz
	 */
	public void accessNextActivity(Class<?> activityClazz) {
		accessNextActivity(activityClazz, null);
	}

	/**
	 * 用于跳转到其他的Activity界面<br>
	 * 总是销毁当前的Activity；
	 * 
	 * @param activityClazz
	 * @param destoryCurrentActivity
	 *            未使用
	 */
	public void accessNextActivity(Class<?> activityClazz, boolean destoryCurrentActivity) {
		mLastActivity = activityClazz;
		Intent i = createIntent(activityClazz, null);
		changeTab(i, true);
	}

	/**
	 * 用于跳转到其他的Activity界面<br>
	 * 会销毁当前的Activity；
	 * 
	 * @param activityClazz
	 * @param bundle
	 */
	public void accessNextActivity(Class<?> activityClazz, Bundle bundle) {
		// Recorded so pushUpLisnter can start this tab again; changeTab(i) destroys the current
		// children first.
		mLastActivity = activityClazz;
		Intent i = createIntent(activityClazz, bundle);
		changeTab(i);
	}

	/**
	 * Create the intent of the specified Activity.
	 * 
	 * @param clazz
	 * @param bundle
	 * @return
	 */
	public Intent createIntent(Class<?> clazz, Bundle bundle) {
		// The ActivityInfo extra uses the class name as id; changeTab reads it back as the child
		// id, so an intent built without it is ignored there.
		Intent i = new Intent();
		ActivityInfo info = new ActivityInfo(clazz.getName(), clazz);

		if (bundle == null)
			bundle = new Bundle();
		bundle.putSerializable("extra_tab_activity_id", info);

		// Added only while isFirstLanuch is true, so the extra is present with value true or
		// absent.
		if (isFirstLanuch) {
			bundle.putBoolean("extra_first_load", isFirstLanuch);
		}

		i.putExtras(bundle);
		i.setClass(this, clazz);
		return i;
	}

	public void changeTab(Intent i) {
		changeTab(i, true);
	}

	/**
	 * change the specified tab.
	 * 
	 * @param i
	 */
	public void changeTab(Intent i, boolean destroyCurrentActivity) {
		// Intents without the ActivityInfo extra leave everything unchanged.
		ActivityInfo info = getActivityInfoByIntent(i);
		if (info != null) {
			if (destroyCurrentActivity) {
				// Destroys the current child, then dispatchDestroy and removeAllActivities clear
				// every child the manager holds, so only the new one remains.
				destoryActivity(getCurrentActivityId());
				getLocalActivityManager().dispatchDestroy(true);
				getLocalActivityManager().removeAllActivities();
			}

			Window window = getLocalActivityManager().startActivity(info.id, i);
			if (window == null) {
				Log.e(TAG, "<-- Change tab fail, window is null! -->");
				return;
			}
			final View v = window.getDecorView();

			// The tab content area holds exactly one child view at a time.
			mTabContent.removeAllViews();

			mTabContent.addView(v,lp);

			// Once the new view is attached, a TemplateActivity child looks up its views again.
			Activity act = getCurrentActivity();
			if (act instanceof TemplateActivity) {
				TemplateActivity ta = (TemplateActivity) act;
				ta.findViews();
			}
		}
	}

	/**
	 * 
	 * @param activityId
	 */
	public void destoryActivity(String activityId) {
		// A null id is ignored; any exception from destroyActivity is printed and swallowed, and a
		// collection is requested after a successful destroy.
		Log.d(TAG, "onDestoryActivity >> " + activityId);
		if (activityId != null) {
			try {
				getLocalActivityManager().destroyActivity(activityId, true);
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String getCurrentActivityId() {
		return getLocalActivityManager().getCurrentId();
	}

	@Override
	public Activity getCurrentActivity() {
		return getLocalActivityManager().getCurrentActivity();
	}

	public Activity getActivityById(String id) {
		return getLocalActivityManager().getActivity(id);
	}

	/**
	 * Returns null for a null intent or one without the ActivityInfo extra.
	 */
	public ActivityInfo getActivityInfoByIntent(Intent i) {
		ActivityInfo info = null;
		if (i != null) {
			info = (ActivityInfo) i.getSerializableExtra("extra_tab_activity_id");
		}
		return info;
	}

	public YouthApplication getYouthApplication() {
		return (YouthApplication) getApplication();
	}

	@Override
	protected void onDestroy() {

		// Cleanup runs first because killProcess and System.exit below end the process.
		VideoManager.getInstance().destroyDownloader();

		getLocalActivityManager().dispatchDestroy(true);
		getLocalActivityManager().removeAllActivities();
		getYouthApplication().unregisterOrientationListener(this);
		getYouthApplication().disableOrientationService();

		ImageCache.getInstance().destroy();

		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
		super.onDestroy();
	}

	@Override
	public void onClickTabItem(int rId) {
		onClickTabItem(rId, false);
	}

	/**
	 * @param rId 对应需要切换的标签页id
	 * @param ignoreCheckCurrentTab 是否允许不切换效果执行切换功能
	 */
	public void onClickTabItem(int rId, boolean ignoreCheckCurrentTab) {

		// Example: with CurrentTabItem equal to tab_item_latest, clicking latest with false
		// returns at once, while true reloads the tab.
		if (!ignoreCheckCurrentTab && CurrentTabItem == rId) {
			return;
		}
		mBannerView.hideAnimation();
		CurrentTabItem = rId;

		// Reset so an id not in the switch loads nothing.
		mLastActivity = null;

		if (rId != R.id.tab_item_hot) {
			mBannerView.hideAnimation();
		}

		switch (rId) {
		case R.id.tab_item_hot:
			// The hot tab shows the banner above the bottom bar.
			showBanner(false);
			mLastActivity = PhoneHotActivity.class;
			break;
		case R.id.tab_item_latest:
			mLastActivity = PhoneLatestActivity.class;
			break;
		case R.id.tab_item_categories:
			mLastActivity = PhoneCategoriesActivity.class;
			break;
		case R.id.tab_item_setting:
			// The settings tab opens whichever settings class the application returns.
			mLastActivity = getYouthApplication().getLastSettingsClass();
			Log.d(TAG, "Settings class >> " + mLastActivity);
			break;
		}
		// After loading, the last applied rotation is applied to the new child.
		if (mLastActivity != null) {
			accessNextActivity(mLastActivity);
			onOrientationChanged(getOrientation());
		}
	}

	/**
	 * 显示横幅
	 * 
	 * @param directionIsDown 位置 true=显示在最下面
	 */
	public void showBanner(boolean directionIsDown) {
		// true pins the banner to the parent bottom and tracks the highlight event; false places
		// it above the bottom bar and tracks the hot event; both are full width and wrap height.
		RelativeLayout.LayoutParams params;
		
		if (directionIsDown) {
			
			GaManager.trackEventBannerClickTagInHighlight();
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		} else {
			GaManager.trackEventBannerClickTagInHot();
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ABOVE, mTabBottomBar.getId());
		}
		mBannerView.show(this, params);
	}
	
	/**
	 * True only while the manager's current child is the latest highlight; starting a tab child
	 * through changeTab makes it false.
	 */
	public boolean isShowingHighlight(){
		return (getCurrentActivityId() != null && getCurrentActivityId()
				.equals(hightlightID));
	}

	@Override
	public void onOrientationChanged(final int rotation) {

		// Stored before the isAnimating check so an animation end can replay a rotation that
		// arrived meanwhile.
		mOrientationInAnimation = rotation;

		// The banner animation is hidden in landscape even during an animation.
		if (!isPortraitMode()) {
			// 横屏时隐藏横幅动画
			mBannerView.hideAnimation();
		}

		if (isAnimating)
			return;

		// Reset to sensor each time; settings and about screens lock to sensor portrait further
		// down.
		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		Log.d(TAG, "onOrientationChanged >> " + rotation + " , from >> " + getCurrentActivityId());

		mLastOrientation = rotation;

		// On first launch the highlight is laid out at once with the rotation; later it is done
		// 100 ms later, and landscape also hides the header, highlight bar and bottom bar.
		if (isShowingHighlight()) {
			final HighlightActivity highlightActivity = (HighlightActivity) getCurrentActivity();
			if (isFirstLanuch) {
				mTabHeader.setVisibility(View.VISIBLE);
				highlightActivity.changeUIByOrientation(rotation);
			} else {
				if (isPortraitMode()) {
					getUIHandler().postDelayed(new Runnable() {

						@Override
						public void run() {

							mTabHeader.setVisibility(View.VISIBLE);
							highlightActivity.hideHighlightDetailBeforeOrientation();
							highlightActivity.changeUIByOrientation();

						}
					}, 100);
				} else {
					getUIHandler().postDelayed(new Runnable() {

						@Override
						public void run() {

							mTabHeader.setVisibility(View.GONE);
							setFrameworkVisbility(View.GONE);
							highlightActivity.hideHighlightDetailBeforeOrientation();
							highlightActivity.changeUIByOrientation();

						}
					}, 100);
				}
			}

		} 
		// Runs whether or not a highlight is shown, for whatever child is current.
		Activity act = getCurrentActivity();
		if (act != null && act instanceof TemplateActivity) {

			TemplateActivity ta = ((TemplateActivity) act);

				if(ta instanceof PhoneSettingActivity || ta instanceof PhoneSettingAboutActivity ){
					setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
				// Only children that allow it swap layouts; first launch always uses the portrait
				// view and shows the framework, portrait shows it and reselects the tab, landscape
				// hides it.
				if(ta.allowChangeOrientation()){
					Log.d(TAG, "Template activity onOrientation changed.");

					if (isFirstLanuch) {

						setFrameworkVisbility(View.VISIBLE);
						mTabBottomBar.select(CurrentTabItem);

						ta.setContentView(ta.getViewByOrientation(true));
						ta.onPortrait();

					} else if (isPortraitMode()) {

						Log.d(TAG, "Portrait");

						setFrameworkVisbility(View.VISIBLE);
						mTabBottomBar.select(CurrentTabItem);

						ta.beforePortrait();
						ta.setContentView(ta.getViewByOrientation(isPortraitMode()));
						ta.onPortrait();


					} else {

						Log.d(TAG, "Landscape");
						mBannerView.hideAnimation();
						// 竖屏至横屏切换则隐藏该三个组件
						setFrameworkVisbility(View.GONE);

						ta.beforeLandscape();
						ta.setContentView(ta.getViewByOrientation(isPortraitMode()));
						ta.onLandscape();

					}
					
				}
					
			}
	}
	

	/**
	 * 设置基础框架的可见性
	 * 
	 * @param visibility
	 */
	public void setFrameworkVisbility(int visibility) {
		mTabHeader.setVisibility(visibility);
		mHighlightBar.setVisibility(visibility);
		mTabBottomBar.setVisibility(visibility);
	}

	public int getOrientation() {
		return mLastOrientation;
	}

	public boolean isPortraitMode() {
		return getYouthApplication().isPortraitMode();
	}

	/**
	 * UI更新多语言
	 */
	public void updateLanguage() {
		getYouthApplication().updateConfiguration();
		mTabBottomBar.reRender();
		ItemTextView tv = (ItemTextView) findViewById(R.id.page_tab_highlight_title);
		if (tv != null)
			tv.setText(R.string.highlights_title);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		isOnKeyDown = true;

		// A repeat count above 1, e.g. 2 while Back is held, clears the flag so the following key
		// up does nothing; count 1 keeps it.
		if (event.getRepeatCount() > 1)
			isOnKeyDown = false;

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		boolean result = true;

		// Every key up is passed to the debug hook first.
		DebugUtil.exportDatabaseByClickMenuKey(this, keyCode, event);

		// Back returns true unless the about screen handles it: a portrait highlight closes, the
		// about screen gets the key itself, and any other case asks to confirm exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isOnKeyDown && !isAnimating) {
				isOnKeyDown = false;

				if (isShowingHighlight() && isPortraitMode()) {
					destoryHighlight();
				} else {
					Activity currentActivity = getCurrentActivity();
					if (currentActivity instanceof PhoneSettingAboutActivity) {
						result = currentActivity.onKeyUp(keyCode, event);
					} else {
						GTWidgets.getConfirmDialog(this, R.string.app_name,
								R.string.tip_confrim_exit, R.string.common_confirm,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// On confirm the downloader stops, all children are
										// removed, the image cache is cleared and the process
										// ends.
										VideoManager.getInstance().destroyDownloader();
										destoryAllActivity();
										ImageCache.getInstance().clearAll();
										System.exit(0);
										
										android.os.Process.killProcess(android.os.Process
                                                .myPid());
									}
								}).show();
					}
				}
			}
		} else
			result = super.onKeyUp(keyCode, event);
		return result;
	}

	private void destoryAllActivity() {
		getLocalActivityManager().removeAllActivities();
	}

	/**
	 * Runs only when not logged in; the handler receives the result codes.
	 */
	public void FacebookLogin() {

		if (!FacebookManager.getInstance().isLogin()) {
			FacebookManager.getInstance().setHandler(facebook);
			FacebookManager.setResIdTextLoading(R.string.tip_waiting_string);
			FacebookManager.getInstance().login(this);
		}
	}

	/**
	 * Runs only when logged in; the wait dialog shown here is hidden by the handler's logout and
	 * error cases.
	 */
	public void FaceBookLogout() {
		if (FacebookManager.getInstance().isLogin()) {
			showWaitDialog(R.string.tip_logout_string);
			FacebookManager.getInstance().setHandler(facebook);
			FacebookManager.getInstance().logout();
		}
	}

	/**
	 * The dialog is created once and reused, so textResId matters only on creation; cancelling it
	 * detaches the Facebook handler and drops the dialog; show is posted to the UI handler.
	 */
	public void showWaitDialog(int textResId) {
		if (pDialog == null) {
			pDialog = GTWidgets.getProgressDialog(this, textResId);
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					FacebookManager.getInstance().setHandler(null);
					pDialog = null;
				}
			});
		}
		getUIHandler().post(new Runnable() {

			@Override
			public void run() {
				pDialog.show();
			}
		});
	}

	/**
	 * Nulled after dismiss so the next showWaitDialog creates a new dialog with its own text.
	 */
	public void hideWaitDialog() {
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
	}

	/**
	 * Requires the current child to be a TemplateActivity, as the cast shows.
	 */
	protected void onFacebookLogin() {
		((TemplateActivity) getCurrentActivity()).onFacebookLogin();
	}

	protected void onFacebookLogout() {
		((TemplateActivity) getCurrentActivity()).onFacebookLogout();
	}

	/**
	 * 动画回调
	 */
	private final Animation.AnimationListener pushDownLisnter = new Animation.AnimationListener() {

		// The container is brought to the front so it slides over the tab content.
		@Override
		public void onAnimationStart(Animation animation) {
			isAnimating = true;
			if (mHighlightContainer != null) {
				mHighlightContainer.bringToFront();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// 100 ms after the end: banner at the bottom, tab content and bottom bar invisible,
			// animation flag cleared, and a rotation that arrived meanwhile (e.g. last 0, reported
			// 1) replayed.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {

					showBanner(true);
					mTabContent.setVisibility(View.INVISIBLE);
					mTabBottomBar.setVisibility(View.INVISIBLE);
					isAnimating = false;

					if (mOrientationInAnimation != mLastOrientation) {
						onOrientationChanged(mOrientationInAnimation);
					}

					if (mBannerView != null) {
						mBannerView.bringToFront();
					}

				}
			}, 100);

			// First launch ends here; 300 ms later, after the 100 ms runnable, the application's
			// current orientation is applied on the non-first-launch paths.
			if (isFirstLanuch) {
				isFirstLanuch = false;

				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						onOrientationChanged(getYouthApplication().getCurrentOrientation());
					}
				}, 300);
			}

		}
	};

	private final Animation.AnimationListener pushUpLisnter = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			// The tab content and bars are shown at the start so they are in place under the
			// container as it slides up.
			isAnimating = true;
			mTabContent.setVisibility(View.VISIBLE);
			mTabBottomBar.setVisibility(View.VISIBLE);
			mHighlightBar.setVisibility(View.VISIBLE);
			if (mHighlightContainer != null) {
				mHighlightContainer.bringToFront();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// 100 ms after hiding the container: the highlight view is removed, its child
			// destroyed, the bar re-enabled, and mLastActivity started under its class name, the
			// id createIntent uses.
			mHighlightContainer.setVisibility(View.GONE);
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mHighlightContainer.removeAllViews();
					destoryActivity(hightlightID);
					mTabBottomBar.setVisibility(View.VISIBLE);
					mTabHeader.showSearchIcon();
					mHighlightBar.setEnabled(true);
					if (mLastActivity != null) {
						Intent i = new Intent(TabActivity.this, mLastActivity);
						getLocalActivityManager().startActivity(mLastActivity.getName(), i);
					}

					isAnimating = false;

					if (mOrientationInAnimation != mLastOrientation) {
						onOrientationChanged(mOrientationInAnimation);
					}
				}
			}, 100);
		}
	};

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	@Override
	protected void onResume() {
		// The orientation service is enabled on every resume; the update thread starts once per
		// start cycle, since onStop clears isFirst.
		getYouthApplication().enableOrientationService();

		if (!isFirst) {
			isFirst = true;
			getYouthApplication().startUpdateThread();
		}
		super.onResume();
		mLastOrientation = getYouthApplication().getCurrentOrientation();
		Log.d(TAG, "onResume >>>> mLastOrientation = " + mLastOrientation);
		// The application's current orientation is applied on each resume.
		onOrientationChanged(mLastOrientation);
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		// Cleared so the next onResume starts the update thread again.
		isFirst = false;
		getYouthApplication().stopUpdateThread();
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The locale passed on is replaced with the settings locale and made the default before
		// the configuration update and dialog relayout.
		newConfig.locale = getYouthApplication().getSettingService().getCurrentLocale();
		Locale.setDefault(newConfig.locale);
		getYouthApplication().updateConfiguration();
		ItemShareDialog.recreateCurrentItemShareDialog();
		CommonPhoneCallDialog.relayout();
		super.onConfigurationChanged(newConfig);
	}

	private Handler facebook = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Routes the listed codes: 204 to onFacebookLogin, 404 to onFacebookLogout plus hiding
			// the dialog, 203, 205 and 407 to a network error dialog whose button detaches the
			// handler; other codes only reach super.
			switch (msg.what) {
			case 204:
				onFacebookLogin();
				break;
			case 404:
				onFacebookLogout();
				hideWaitDialog();
				break;
			case 203:
			case 205:
			case 407:
				CommonUtil.showConnectNetWorkExceptionDialog(getMainLooper(),
						TabActivity.this, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								FacebookManager.getInstance().setHandler(null);
							}
						});
				hideWaitDialog();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Created with the activity on the thread that builds it, so getUIHandler posts run on that
	 * thread's looper.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * 获取UI线程的Handler
	 * 
	 * @return
	 */
	public Handler getUIHandler() {
		return mHandler;
	}

}
