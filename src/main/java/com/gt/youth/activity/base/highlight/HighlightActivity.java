/*
 * Shows highlight locations on a Google map together with a marker for the device's position,
 * inside an activity hosted by a TabActivity parent. On resume it registers a local broadcast
 * receiver for download status changes and starts location updates from the best enabled provider.
 * It then either rebuilds one message box per highlight and moves the map, or reselects the box
 * chosen earlier. Location fixes pass through OnLocationListener into updateMyLocation, which
 * replaces the map overlays with a one-item MyLocationOverlay and stores the point in
 * mLocationPoint. onPause saves that point to shared preferences so a later resume can fall back
 * on it, and onDestroy releases the boxes, overlay, detail view and cached images.
 */
package com.gt.youth.activity.base.highlight;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.gt.common.util.Log;
import com.gt.youth.Constants;
import com.gt.youth.R;
import com.gt.youth.YouthApplication;
import com.gt.youth.activity.TabActivity;
import com.gt.youth.ga.GaManager;
import com.gt.youth.item.CommonPhoneCallDialog;
import com.gt.youth.item.ItemHighlightDetailContainer;
import com.gt.youth.item.ItemHighlightMessageBox;
import com.gt.youth.item.ItemTextView;
import com.gt.youth.pojo.data.HighlightVO;
import com.gt.youth.service.core.VideoManagerListener;
import com.gt.youth.service.core.VideoManagerReceiver;
import com.gt.youth.util.CommonUtil;
import com.gt.youth.util.GTWidgets;
import com.gt.youth.util.ImageCache;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HighlightActivity extends MapActivity implements VideoManagerListener {

	private static final String TAG = "HighlightActivity";
	/**
	 * Lets the anonymous listeners and helper objects reach this activity; onDestroy sets it to
	 * null.
	 */
	private HighlightActivity self;
	public Button mLocateMeButton;
	/**
	 * Loaded from the application's DB reader in initOverlays; position i in this list matches the
	 * index given to message box i.
	 */
	public List<HighlightVO> mHighlights;
	private MapController mMapController;
	private MyLocationOverlay mLocationOverlay;
	private ItemHighlightDetailContainer mDetailView;
	/**
	 * Holds one box per highlight, with index i matching position i in mHighlights; it is null
	 * before initHighlightEvents runs and after destroyHighlightEvents.
	 */
	private List<ItemHighlightMessageBox> mMessageBoxes;
	private LocationManager mLocationManager;
	/**
	 * Keeps the listener strongly reachable while it is registered, so mLocationListenerRef.get()
	 * still returns it when onPause unregisters it; both fields are nulled together.
	 */
	private OnLocationListener mLocationListener;
	private VideoManagerReceiver mVideoManagerReceiver;

	private WeakReference<OnLocationListener> mLocationListenerRef;

	private ViewGroup mRootLayout;
	private View mArrowUp;
	public MapView mGoogleMapView;
	private View hideView;

	private Dialog mGPSAvailableDialog;

	/**
	 * Latest point accepted by updateMyLocation or read by locateMe, in microdegrees; onPause
	 * persists it.
	 */
	private GeoPoint mLocationPoint;
	/**
	 * A value of -1 means no box has been chosen; onResume uses it to choose between reselecting a
	 * box and rebuilding the overlays.
	 */
	private int mLastSelection = -1;

	@Override
	protected void onCreate(Bundle icicle) {
		Log.d(TAG, "onCreate");
		super.onCreate(icicle);
		self = this;
		setContentView(R.layout.page_map_view);
		initComponent();
	}

	private void initComponent() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mRootLayout = (ViewGroup) findViewById(R.id.page_map_view_root_layout);
		mGoogleMapView = (MapView) findViewById(R.id.page_map_view_map);
		mLocateMeButton = (Button) findViewById(R.id.page_map_view_locate_me_button);
		mArrowUp = findViewById(R.id.page_map_highlight_btn);
		hideView = findViewById(R.id.page_map_highlight_bar);

		mMapController = mGoogleMapView.getController();
		mGoogleMapView.setClickable(true);
		mGoogleMapView.setStreetView(true);
		mGoogleMapView.setBuiltInZoomControls(false);

		// A touch listener only fires while its view is enabled, so disabling the bar on the first
		// event keeps destoryHighlight from running again for the rest of the gesture. The cast
		// requires the parent activity to be a TabActivity.
		hideView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				GTWidgets.changeViewState(mArrowUp, event);
				hideView.setEnabled(false);
				((TabActivity) getParent()).destoryHighlight();
				return true;
			}
		});

		// ***** Button Listener Start ***** //
		mLocateMeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG, "onClick locate me!");
				// Without an available location service the button only shows a toast and leaves
				// the map where it is.
				if (!CommonUtil.isGPSAvailable(self)) {
					Toast.makeText(self, R.string.tip_please_enable_location_service, Toast.LENGTH_SHORT).show();
					return;
				}
				locateMe();
			}
		});
		// ***** Button Listener End ***** //
		locateMe();
	}

	/**
	 * Does nothing when no detail view has been shown yet.
	 */
	public void hideHighlightDetailBeforeOrientation() {
		if (mDetailView != null) {
			mDetailView.setDataVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Clears every overlay first, including the position marker, then loads the highlights and
	 * builds their boxes. It finds the nearest highlight by comparing distances. On a pad with a
	 * known position it zooms to level 16 on the device. On other devices it fits the device and
	 * the nearest highlight on screen. Without a position it centers on the first highlight. With
	 * no highlights it only redraws the position marker.
	 */
	private void initOverlays() {
		mGoogleMapView.getOverlays().clear();

		mHighlights = getYouthApplication().getDBReader().getHighlights();
		if (mHighlights != null && mHighlights.size() > 0) {
			final int SIZE = mHighlights.size();
			boolean isEnabledMyLocation = false;
			GeoPoint myLocation = getLastKnownPoint();
			if (myLocation != null) {
				isEnabledMyLocation = true;
			}
			int myLatitude = 0;
			int myLongitude = 0;
			int nearestIndex = 0;
			float[] result = null;
			float distance = 0;
			if (isEnabledMyLocation) {
				// distanceBetween writes the distance in metres to result[0]; the E6 integers are
				// divided by 1E6 to give degrees.
				result = new float[3];
				myLatitude = myLocation.getLatitudeE6();
				myLongitude = myLocation.getLongitudeE6();
				Log.d(TAG, "My Point >>>> " + myLatitude + " , " + myLongitude);
				// 1. first we calculate distance
				Location.distanceBetween(myLatitude / 1E6, myLongitude / 1E6, mHighlights.get(0).getLatitude() / 1E6, mHighlights.get(0).getLongitude() / 1E6, result);
				// Seeds the minimum with highlight 0, so the loop only replaces it on a strictly
				// smaller distance and a tie keeps the earlier index.
				distance = result[0];
			}

			HighlightVO highlight;
			initHighlightEvents(mHighlights);
			Log.d(TAG, "onCalculate distance");
			for (int i = 0; i < SIZE; i++) {
				highlight = mHighlights.get(i);
				if (isEnabledMyLocation) {
					Location.distanceBetween(myLatitude / 1E6, myLongitude / 1E6, highlight.getLatitude() / 1E6, highlight.getLongitude() / 1E6, result);
					if (result[0] < distance) {
						distance = result[0];
						nearestIndex = i;
					}
				}
			}

			if (Constants.isPad && isEnabledMyLocation) {
				mMapController.setZoom(16);
				mMapController.animateTo(myLocation);
				return;
			}

			if (isEnabledMyLocation) {
				HighlightVO theNearestHighlight = mHighlights.get(nearestIndex);
				// Both spans are in microdegrees; for example, the device at (10000000, 20000000)
				// and the nearest highlight at (10002000, 20004000) give spans of 2000 and 4000.
				mMapController.zoomToSpan(Math.abs((myLatitude - theNearestHighlight.getLatitude())), Math.abs((myLongitude - theNearestHighlight.getLongitude())));
				// Integer midpoint of the two points; with the example above it is (10001000,
				// 20002000). Microdegree sums stay within int range because latitude and longitude
				// are bounded by 180 degrees.
				mMapController.animateTo(new GeoPoint(
						(theNearestHighlight.getLatitude() + myLatitude) / 2,
						(theNearestHighlight.getLongitude() + myLongitude) / 2));
				updateMyLocation(myLocation);
				return;
			}

			GeoPoint point = new GeoPoint(mHighlights.get(0).getLatitude(), mHighlights.get(0).getLongitude());
			mMapController.animateTo(point);
		}
		else {
			updateMyLocation(getLastKnownPoint());
		}
	}

	@SuppressWarnings("deprecation")
	private String getProvider() {
		Criteria criteria = new Criteria();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
			criteria.setAccuracy(Criteria.NO_REQUIREMENT);
		}
		else {
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
		}
		return mLocationManager.getBestProvider(criteria, true);
	}

	private void registerLocationChangedListener() {
		// Asks for updates every 1000 ms with no minimum distance, and only when a provider name
		// comes back. The listener is created once and reused until onPause discards it. The last
		// known point is drawn at once, without waiting for the first update.
		String provider = getProvider();
		Log.d(TAG, "Register location listener with provider -> " + provider);
		if (!CommonUtil.isNull(provider)) {
			if (mLocationListener == null) {
				mLocationListener = new OnLocationListener(this);
				mLocationListenerRef = new WeakReference<HighlightActivity.OnLocationListener>(mLocationListener);
			}
			mLocationManager.requestLocationUpdates(provider, 1000, 0, mLocationListenerRef.get());
			updateMyLocation(getLastKnownPoint());
		}
	}

	/**
	 * Returns null when no provider is enabled or when the provider has no cached fix.
	 */
	private GeoPoint getLastKnownPoint() {
		Location lastKnowLocation;
		GeoPoint lastKnownPoint = null;
		String provider = getProvider();
		if (provider != null) {
			lastKnowLocation = mLocationManager.getLastKnownLocation(provider);
			if (lastKnowLocation != null) {
				lastKnownPoint = getCurrentPoint(lastKnowLocation);
			}
			else {
				Log.e(TAG, "lastKnowLocation is null");
			}
		}
		return lastKnownPoint;
	}

	private GeoPoint getCurrentPoint(Location location) {
		// Degrees are scaled by 1e6 and truncated toward zero; for example, 51.5074567 becomes
		// 51507456.
		return new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
	}

	private void locateMe() {
		// Queries the provider only when nothing is cached; updateMyLocation keeps mLocationPoint
		// at the latest accepted fix.
		if (mLocationPoint == null) {
			mLocationPoint = getLastKnownPoint();
		}
		if (mLocationPoint != null) {
			mMapController.animateTo(mLocationPoint);
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause ...");
		// Unregisters the receiver created in onResume before releasing it, so no broadcast
		// reaches it afterwards.
		LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(mVideoManagerReceiver);
		if (mVideoManagerReceiver != null) {
			mVideoManagerReceiver.onDestroy();
			mVideoManagerReceiver = null;
		}

		// Stores the point as two microdegree ints, which onResume reads back with -1 as the
		// missing value; commit writes them before onPause continues.
		if (mLocationPoint != null) {
			int myLatitudeE6 = mLocationPoint.getLatitudeE6();
			int myLongitudeE6 = mLocationPoint.getLongitudeE6();

			SharedPreferences sPreferences = getYouthApplication().getDefaultSharePreferences();
			SharedPreferences.Editor editor = sPreferences.edit();
			editor.putInt("sp_key_my_last_latitude", myLatitudeE6);
			editor.putInt("sp_key_my_last_longitude", myLongitudeE6);
			editor.commit();
		}
		if (mLocationListener != null) {
			// Removes the same object that was registered, then clears its back reference so any
			// callback still in flight finds no activity to update.
			mLocationManager.removeUpdates(mLocationListenerRef.get());
			mLocationListener.release();
			mLocationListener = null;
			mLocationListenerRef = null;
		}
		mGoogleMapView.setVisibility(View.VISIBLE);
		mLocateMeButton.setVisibility(View.VISIBLE);
		super.onPause();
	}

	/**
	 * Dismisses any earlier dialog before building a new one, so at most one is held. Its confirm
	 * button opens the system location source settings.
	 */
	private void checkGPSAndNetwordAvailable() {
		if (!CommonUtil.isGPSAvailable(this)) {
			if (mGPSAvailableDialog != null) {
				mGPSAvailableDialog.dismiss();
				mGPSAvailableDialog = null;
			}
			mGPSAvailableDialog = GTWidgets.getConfirmDialog(this, 0,
					R.string.tip_please_enable_location_service,
					R.string.common_setting,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(intent);
						}
					});
			mGPSAvailableDialog.show();
		}
	}

	@Override
	protected void onResume() {

		Log.d(TAG, "onResume");

		mVideoManagerReceiver = new VideoManagerReceiver(this);
		LocalBroadcastManager.getInstance(getYouthApplication()).registerReceiver(mVideoManagerReceiver, new IntentFilter("com.gt.youth.broadcast.download_status_change"));

		getYouthApplication().updateConfiguration();
		changeUIByOrientation();

		GaManager.trackPageEventHighlights();

		checkGPSAndNetwordAvailable();
		ItemTextView highlightBarText = (ItemTextView) findViewById(R.id.page_map_highlight_bar_text);
		if (highlightBarText != null) {
			String text = getString(R.string.highlights_title);
			highlightBarText.setText(text);
		}

		registerLocationChangedListener();

		// Reselecting works on the existing mMessageBoxes and does not reload highlights; when
		// that list is null, changeSelected only records the index.
		if (mLastSelection != -1) {
			Log.d(TAG, "playing video >> " + mLastSelection);
			changeSelected(mLastSelection);
		}
		else {
			initOverlays();
		}

		// The saved position stands in only when the provider has no last known one.
		if (CommonUtil.isGPSAvailable(self) && getLastKnownPoint() == null) {
			SharedPreferences sPreferences = getYouthApplication().getDefaultSharePreferences();
			// The -1 default marks a missing key, and both coordinates must be present before the
			// saved point is drawn.
			int myLastLatitudeE6 = sPreferences.getInt("sp_key_my_last_latitude", -1);
			int myLastLongitudeE6 = sPreferences.getInt("sp_key_my_last_longitude", -1);
			Log.d(TAG, "My last location in Share Preference: " + myLastLatitudeE6 + "," + myLastLongitudeE6);
			if (myLastLatitudeE6 != -1 && myLastLongitudeE6 != -1) {
				GeoPoint myLastPoint = new GeoPoint(myLastLatitudeE6, myLastLongitudeE6);
				updateMyLocation(myLastPoint);
			}

		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy ..");

		destroyHighlightEvents();
		if (mLocationOverlay != null) {
			mLocationOverlay.release();
			mLocationOverlay = null;
		}

		if (mGPSAvailableDialog != null) {
			mGPSAvailableDialog.dismiss();
			mGPSAvailableDialog = null;
		}
		if (mGoogleMapView != null) {
			mGoogleMapView.getOverlays().clear();
			mGoogleMapView.removeAllViews();
		}

		if (mDetailView != null) {
			mDetailView.release();
			ViewGroup parent = (ViewGroup) mDetailView.getParent();
			if (parent != null) {
				parent.removeView(mDetailView);
			}
			mDetailView = null;
		}
		if (mHighlights != null) {
			mHighlights.clear();
			mHighlights = null;
		}
		destroyMapActivity();
		CommonPhoneCallDialog.destroy();
		this.self = null;
		if (mRootLayout != null) {
			mRootLayout.removeAllViews();
			mRootLayout.setBackgroundDrawable(null);
		}
		// The image cache is a process-wide singleton, so this clears images for every screen, not
		// just this one.
		ImageCache.getInstance().clearAll();
		System.gc();
		super.onDestroy();
	}

	// Clears the context held by MapActivity's private config to avoid leaking this activity
	private void destroyMapActivity() {
		try {
			// Reads the private mConfig field declared on MapActivity and then its context field.
			// Any exception, such as a missing field, is swallowed and the step is skipped.
			Field mConfigField = MapActivity.class.getDeclaredField("mConfig");
			mConfigField.setAccessible(true);
			Object mConfig = mConfigField.get(this);
			if (mConfig != null) {
				Field mConfigContextField = mConfig.getClass().getDeclaredField("context");
				mConfigContextField.setAccessible(true);
				mConfigContextField.set(mConfig, null);
			}
		}
		catch (Exception e) {
		}
	}

	public YouthApplication getYouthApplication() {
		return (YouthApplication) this.getApplication();
	}

	/**
	 * Records the index even when no boxes exist, so a later onResume can reselect it. Boxes are
	 * matched by their own index, not by list position. Every other box is deselected, and the
	 * match is selected and brought to front so it draws above overlapping boxes; with no match,
	 * all boxes end up deselected.
	 */
	public void changeSelected(int i) {
		mLastSelection = i;
		List<ItemHighlightMessageBox> messageBoxList = mMessageBoxes;
		if (messageBoxList == null) {
			return;
		}
		int count = messageBoxList.size();
		ItemHighlightMessageBox highlightMessage = null;
		ItemHighlightMessageBox targetMessageBox = null;
		for (int index = 0; index < count; index++) {
			highlightMessage = messageBoxList.get(index);
			if (i == highlightMessage.getIndex()) {
				targetMessageBox = highlightMessage;
			}
			else {
				highlightMessage.deselect();
			}
		}
		if (targetMessageBox != null) {
			targetMessageBox.select();
			targetMessageBox.bringToFront();
		}
	}

	/**
	 * Each box is added hidden, with a width from a dimension resource, wrap-content height, a
	 * null point and a bottom-center anchor. Its point is then set to the highlight's coordinates
	 * before it is shown. If the NullPointerException is caught, that box stays hidden but remains
	 * in the list.
	 */
	private void initHighlightEvents(List<HighlightVO> events) {
		int size;
		ItemHighlightMessageBox itemMessage;
		HighlightVO currentHighlight;
		if (events != null && (size = events.size()) != 0) {
			// Releases the previous boxes and takes them off the map before building a new list.
			destroyHighlightEvents();
			mMessageBoxes = new ArrayList<ItemHighlightMessageBox>(events.size());
			for (int i = 0; i < size; i++) {
				currentHighlight = events.get(i);
				itemMessage = new ItemHighlightMessageBox(self, currentHighlight);
				itemMessage.setVisibility(View.GONE);
				itemMessage.setIndex(i);

				mGoogleMapView.addView(itemMessage, new MapView.LayoutParams(getResources()
						.getDimensionPixelSize(R.dimen.item_map_message_box_width),
						ViewGroup.LayoutParams.WRAP_CONTENT, null,
						MapView.LayoutParams.BOTTOM_CENTER));
				mMessageBoxes.add(itemMessage);
				try {
					MapView.LayoutParams params = (MapView.LayoutParams) itemMessage.getLayoutParams();
					params.point = new GeoPoint(currentHighlight.getLatitude(), currentHighlight.getLongitude());
					mGoogleMapView.updateViewLayout(itemMessage, params);
					itemMessage.setVisibility(View.VISIBLE);
				}
				catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Releases each box and removes it from the map, then nulls the list so changeSelected and
	 * onDownloadStatusChanged skip it until the boxes are rebuilt.
	 */
	private void destroyHighlightEvents() {
		List<ItemHighlightMessageBox> messageBoxList = mMessageBoxes;
		if (messageBoxList != null) {
			for (ItemHighlightMessageBox messageBox : messageBoxList) {
				messageBox.release();
				mGoogleMapView.removeView(messageBox);
			}
			messageBoxList.clear();
			mMessageBoxes = null;
		}
	}

	/**
	 * Replaces any existing detail view with a new container for videoIndex. The container is laid
	 * out for the current orientation and added over the whole content area.
	 */
	public void showDetailView(int videoIndex) {
		((YouthApplication) getApplication()).updateConfiguration();
		if (mDetailView != null) {
			mDetailView.release();
			ViewGroup parent = (ViewGroup) mDetailView.getParent();
			if (parent != null) {
				parent.removeView(mDetailView);
			}
			mDetailView = null;
		}
		mDetailView = new ItemHighlightDetailContainer(self, videoIndex);

		mDetailView.layout(getYouthApplication().getCurrentOrientation());

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		addContentView(mDetailView, lp);
	}

	/**
	 * Applies the locale from the settings service both to the resources and as the JVM default,
	 * so later string lookups use it.
	 */
	public void updateConfiguration() {
		Configuration config = getResources().getConfiguration();
		config.locale = getYouthApplication().getSettingService().getCurrentLocale();
		Locale.setDefault(config.locale);
		getResources().updateConfiguration(config, null);
	}

	public void changeUIByOrientation() {
		Log.d(TAG, "changeUIByOrientation");
		changeUIByOrientation(getYouthApplication().getCurrentOrientation());
	}

	/**
	 * Even orientation values hide the landscape title, use the plain green background and show
	 * the highlight bar; odd values, for example 1, do the reverse and use the landscape
	 * background.
	 */
	public void changeUIByOrientation(int orientation) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		if (mDetailView != null) {
			mDetailView.layout(orientation);
		}

		View highlightTitleInLandscape = findViewById(R.id.page_map_view_highlight_title);
		if (orientation % 2 == 0) {
			if (highlightTitleInLandscape != null) {
				highlightTitleInLandscape.setVisibility(View.GONE);
			}
			if (mRootLayout != null) {
				mRootLayout.setBackgroundResource(R.drawable.content_bg_green);
			}
			if (hideView != null) {
				hideView.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (highlightTitleInLandscape != null) {
				highlightTitleInLandscape.setVisibility(View.VISIBLE);
			}
			if (mRootLayout != null) {
				Log.d(TAG, "setBackGround");
				mRootLayout.setBackgroundResource(R.drawable.content_bg_green_landscape);
			}
			if (hideView != null) {
				hideView.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Ignores a null point or an unavailable location service. Otherwise it clears all overlays
	 * and adds a fresh one-item overlay at the point. postInvalidate lets this run from a non-UI
	 * thread, and synchronized serializes callers.
	 */
	private synchronized void updateMyLocation(GeoPoint point) {
		if (point != null && CommonUtil.isGPSAvailable(self)) {
			mLocationPoint = point;
			mGoogleMapView.getOverlays().clear();
			mLocationOverlay = new MyLocationOverlay(getResources().getDrawable(R.drawable.ico_position_blue));
			OverlayItem item = new OverlayItem(point, null, null);
			mLocationOverlay.setMyLocationOverlayItem(item);
			mGoogleMapView.getOverlays().add(mLocationOverlay);
			mGoogleMapView.postInvalidate();
		}
	}

	public MapController getMapViewControler() {
		return mMapController;
	}

	/**
	 * Static, so it reaches the activity only through its field, which release clears.
	 * onLocationChanged converts to microdegrees the same way getCurrentPoint does.
	 */
	private static final class OnLocationListener implements LocationListener {
		private HighlightActivity mHighlightActivity;

		public OnLocationListener(HighlightActivity mapActivity) {
			Log.d(TAG, "OnLocationListener onCreate.");
			mHighlightActivity = mapActivity;
		}

		@Override
		public void onLocationChanged(Location location) {
			Log.d(TAG, "<-- onLocationChanged -->");
			if (location != null) {
				int lat = (int) (location.getLatitude() * 1e6);
				int lng = (int) (location.getLongitude() * 1e6);
				GeoPoint point = new GeoPoint(lat, lng);
				if (mHighlightActivity != null) {
					mHighlightActivity.updateMyLocation(point);
				}
			}
			else {
				Log.e(TAG, "Can not get current location.");
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void release() {
			this.mHighlightActivity = null;
		}

		@Override
		protected void finalize() throws Throwable {
			Log.d(TAG, "OnLocationListener finalize.");
			super.finalize();
		}

	}

	/**
	 * Holds exactly one item: size is fixed at 1, so the overlay asks createItem only for index 0.
	 * boundCenter centers the marker drawable on the point.
	 */
	private class MyLocationOverlay extends ItemizedOverlay<OverlayItem> {
		private OverlayItem mLocationOverlayItem;

		public MyLocationOverlay(Drawable defaultMarker) {
			super(boundCenter(defaultMarker));
			Log.d(TAG, "MyLocationOverlay constructor");
		}

		@Override
		protected OverlayItem createItem(int index) {
			return mLocationOverlayItem;
		}

		@Override
		public int size() {
			return 1;
		}

		/**
		 * populate must follow each change of the item, because ItemizedOverlay reads items
		 * through createItem only when populate runs.
		 */
		public void setMyLocationOverlayItem(OverlayItem overlay) {
			mLocationOverlayItem = overlay;
			populate();
		}

		public void release() {
			this.mLocationOverlayItem = null;
		}

	}

	@Override
	public void onDownloadStatusChanged() {
		List<ItemHighlightMessageBox> messageBoxList = mMessageBoxes;
		if (messageBoxList != null && messageBoxList.size() > 0) {
			for (ItemHighlightMessageBox itemMessageBox : messageBoxList) {
				itemMessageBox.updateDownloadIcon();
			}
		}
	}
}
