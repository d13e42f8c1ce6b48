/*
 * Sets up process-wide services once at startup and holds them for activities to fetch through
 * getters. onCreate builds the preferences, database reader, API and setting services, fills the
 * Facebook and Twitter dialog resources, starts the video manager, image cache, GCM and analytics,
 * and enables the orientation sensor service. checkDatabase compares the local content version
 * with the server's and upgrades the database when they differ; startUpdateThread runs it off the
 * main thread through CheckDataBaseAsyncTask and stopUpdateThread cancels it.
 * onConfigurationChanged reapplies the chosen locale and passes the new orientation, 0 for
 * portrait and 1 otherwise, to listeners registered by activities.
 */
package com.gt.youth;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;

import com.gt.common.util.Log;
import com.gt.facebook.FacebookManager;
import com.gt.gcm.GCMManager;
import com.gt.lib.twitter.TwitterDialog;
import com.gt.youth.activity.phone.setting.PhoneSettingActivity;
import com.gt.youth.ga.GaManager;
import com.gt.youth.item.ItemButton;
import com.gt.youth.item.ItemEditText;
import com.gt.youth.item.ItemTextView;
import com.gt.youth.pojo.data.CategoryVO;
import com.gt.youth.service.api.ApplicationAPIService;
import com.gt.youth.service.core.VideoManager;
import com.gt.youth.service.db.DBReader;
import com.gt.youth.service.sys.SettingService;
import com.gt.youth.service.sys.WindowOrientationServiceForICS;
import com.gt.youth.util.CommonUtil;
import com.gt.youth.util.ImageCache;
import com.gt.youth.util.SQLiteUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class YouthApplication extends Application implements
        WindowOrientationServiceForICS.OnOrientationChangeListener {
    private final String TAG = "YouthApplication";
    private final String SHARE_PREFERENCES_NAME = "YouthSharePreferences";
    private final static String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    
    
    /**
     * Decided once in onCreate from CommonUtil.isPad and copied to Constants.isPad, so code
     * without access to this object can read it too.
     */
    protected boolean mIsPad;

    private SharedPreferences mDefaultSharePreferences;
    private ApplicationAPIService mApplicationAPIService;
    private SettingService mSettingService;
    private DBReader mDBReader;
    
    /**
     * At most one check task is created: startUpdateThread only makes one while this is null and
     * isUpdating is false. The reference is not cleared when the task finishes, so a later
     * startUpdateThread does nothing until stopUpdateThread has been called.
     */
    private CheckDataBaseAsyncTask checkUpdateAsy;
    /**
     * Set and cleared by the task on its background thread around checkDatabase, and also cleared
     * by stopUpdateThread.
     */
    private boolean isUpdating = false;
    
    private WindowOrientationServiceForICS mOrientationService;
    private int mCurrentOritation = -1;

    /**
     * Only the code is kept; getLastCategory reads the category from the database on each call.
     */
    private String mLastCategoryCode;
    
    /**
     * Stored and returned as given; nothing in this class reads these positions.
     */
    private int mLastPositionOfHot;
    private int mLastPositionOfLatest;
    
    /**
     * Starts as PhoneSettingActivity in onCreate until setLastSettingsClass replaces it.
     */
    private Class<?> mLastSettingsClass;
    
    /**
     * Keyed by the registering object, so each owner holds at most one listener and removes it by
     * passing itself; values may be null.
     */
    private Map<Object, OnOrientationChangeListener> mOrientationListenerQueue;//for auto-rotation listener

    public YouthApplication() {
        mOrientationListenerQueue = new HashMap<Object, OnOrientationChangeListener>();
        
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The custom typefaces are set up here, before any activity can inflate views of these
        // item classes.
        ItemTextView.setupCustomTypeface(getApplicationContext());
    	ItemButton.setupCustomTypeface(getApplicationContext());
    	ItemEditText.setupCustomTypeface(getApplicationContext());
    	mIsPad = CommonUtil.isPad(this);
    	
    	Constants.isPad = mIsPad;
    	Log.i(TAG,"mIsPad:"+mIsPad);
        // SQLiteUtil must be initialised before DBReader is built and before getInstance is used
        // to attach the reopen listener.
        SQLiteUtil.init(this);
        mDefaultSharePreferences = getSharedPreferences(
                SHARE_PREFERENCES_NAME, MODE_PRIVATE);
        mDBReader = new DBReader(this);
        // Set reopen listener
        SQLiteUtil.getInstance().setOnDatabaseReopenListener(mDBReader);
 
        mApplicationAPIService = new ApplicationAPIService(this);

        mSettingService = new SettingService(this);

        // Fills the static resource ids the Facebook and Twitter dialogs read, so it runs before
        // FacebookManager is configured below.
        initResources();
        FacebookManager.init(this, FACEBOOK_APP_ID);
        FacebookManager.getInstance().setCheckNetwork(true);
        FacebookManager.getInstance().setUseCustomProgressDialog(true);
        FacebookManager.setResIdTextLoading(R.string.tip_waiting_string);
        
        FacebookManager.getInstance().setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DroidSans.ttf"));
        TwitterDialog.setResIdDialogMessage(R.string.tip_waiting_string);
        
        VideoManager.init(this);
        ImageCache.init(this);
        // Init GCM
        GCMManager.onCreate(this, "YOUR_GCM_SENDER_ID");
        GCMManager.setServerUrlRegister(Constants.URL_PUSH_REGISTRATION);
        // GCM registration is tagged with the language from SettingService, so mSettingService
        // must already exist at this point.
        GCMManager.startByGtHKType(getSettingService().getLanguage().toString());
        GaManager.onCreate(getApplicationContext());
        
        // auto-rotation
        mOrientationService = new WindowOrientationServiceForICS(this);
        // The application itself is the sensor listener; it only records the value and does not
        // forward it to the registered listeners.
        mOrientationService.setOnOrientationChangeListener(this);
        mOrientationService.enable();
        
        mLastSettingsClass = PhoneSettingActivity.class;
    }

    private void initResources() {
        com.gt.facebook.ResourceManager.anim_progressLoading = R.anim.dialog_progress_loading;
        com.gt.facebook.ResourceManager.drawable_close = R.drawable.close;
        com.gt.facebook.ResourceManager.drawable_dialogBackground = R.drawable.dialog_bg;
        com.gt.facebook.ResourceManager.id_dialogIcon = R.id.icon;
        com.gt.facebook.ResourceManager.id_dialogMessage = R.id.message;
        com.gt.facebook.ResourceManager.layout_progressDialog = R.layout.dialog_progress;

        com.gt.lib.twitter.ResourceManager.anim_progressLoading = R.anim.dialog_progress_loading;
        com.gt.lib.twitter.ResourceManager.drawable_close = R.drawable.close;
        com.gt.lib.twitter.ResourceManager.drawable_dialogBackground = R.drawable.dialog_bg;
        com.gt.lib.twitter.ResourceManager.id_dialogIcon = R.id.icon;
        com.gt.lib.twitter.ResourceManager.id_dialogMessage = R.id.message;
        com.gt.lib.twitter.ResourceManager.layout_progressDialog = R.layout.dialog_progress;
    }
    
    /**
     * Overwrites the locale of the shared resource configuration with the one chosen in settings
     * and also makes it the JVM default, so resource lookup and Locale-based formatting both
     * follow the setting.
     */
    public void updateConfiguration() {
        Configuration c = getResources().getConfiguration();
        c.locale = mSettingService.getCurrentLocale();
        Locale.setDefault(c.locale);
        getResources().updateConfiguration(c, null);
    }

    /**
     * Creates the local database if it is absent, then compares the content version stored in it
     * with the latest version from the API service. A null server version ends the check with
     * nothing changed. Any other difference triggers upgradeDatabase, and only a successful
     * upgrade saves the new version under "VersionNumber" in preferences.
     */
    public void checkDatabase() throws Exception {
        SQLiteUtil sqliteUtil = SQLiteUtil.getInstance();
        if (!sqliteUtil.checkDatabaseExist()) {
            sqliteUtil.createLocalDatabase();
        }

        String current = mDBReader.readContentVersion();
        String last = mApplicationAPIService.getLatestVersion();

        Log.d(TAG, "Check version: " + current + " -> " + last);

        if (last == null) {
            Log.e(TAG, "Can not get latest version from server.");
            return;
        }

        // Only the server value is trimmed: a server " 13 " matches a stored "13", while a stored
        // "12" against it starts an upgrade.
        if (!last.trim().equals(current)) {
            if (sqliteUtil.upgradeDatabase()) {
                mDefaultSharePreferences.edit()
                        .putString("VersionNumber", last).commit();
            }else{
                // On a failed upgrade the version is not written to preferences; getDatabase is
                // called instead.
                SQLiteUtil.getInstance().getDatabase();
            }
            
        }
    }

    public ApplicationAPIService getApplicationAPIService() {
        return mApplicationAPIService;
    }

    public SettingService getSettingService() {
        return mSettingService;
    }

    public DBReader getDBReader() {
        return mDBReader;
    }

    public SharedPreferences getDefaultSharePreferences() {
        return mDefaultSharePreferences;
    }

    public boolean isPad() {
        return this.mIsPad;
    }

    /**
     * True only for a non-null model string that equals one fixed device name after trimming.
     */
    public boolean isNexusOne() {
        String model = CommonUtil.getDeviceModel();
        if (model != null && model.trim().equals("Nexus One")) {
            return true;
        }
        return false;
    }

    /**
     * Drops every cached image and shuts down GCM handling before passing the event on to the
     * platform.
     */
    @Override
    public void onLowMemory() {
        Log.e(TAG, "<-- onLowMemory -->");
        ImageCache.getInstance().clearAll();
        GCMManager.onDestroy();
        super.onLowMemory();
    }

    /**
     * Releases what onCreate started: analytics, the orientation sensor service and the image
     * cache.
     */
    @Override
    public void onTerminate() {
        Log.d(TAG, "<-- onTerminate -->");
        GaManager.onDestroy();
        mOrientationService.disable();
        ImageCache.getInstance().destroy();
        super.onTerminate();
    }

    public void startUpdateThread() {
        if (checkUpdateAsy == null && !isUpdating) {
            checkUpdateAsy = new CheckDataBaseAsyncTask();
            checkUpdateAsy.execute();
        }
    }
    
    /**
     * Clearing both fields lets the next startUpdateThread create a fresh task even if the
     * cancelled one is still finishing its work.
     */
    public void stopUpdateThread(){
        if (checkUpdateAsy != null) {
            checkUpdateAsy.cancel(true);    
            isUpdating = false;
            checkUpdateAsy = null;
        }
    }

    /**
     * Exceptions from checkDatabase are printed and swallowed, so a failed check ends with
     * isUpdating false and reports nothing to callers.
     */
    class CheckDataBaseAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            Log.d(TAG, "check & update database");
            isUpdating = true;
            try {
                checkDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
            isUpdating = false;
            return null;
        }
    }

    
    public CategoryVO getLastCategory() {
        return mDBReader.readCategoryByCode(mLastCategoryCode);
    }
    public void setLastCategoryCode(String code) {
        // Copies the string; a null code throws NullPointerException here.
        mLastCategoryCode = new String(code);
    }
    public String getLastCategoryCode() {
        return mLastCategoryCode;
    }
    
    public int getLastPositionOfHot() {
        return mLastPositionOfHot;
    }
    public void setLastPositionOfHot(int mLastPositionOfHot) {
        this.mLastPositionOfHot = mLastPositionOfHot;
    }
    public int getLastPositionOfLatest() {
        return mLastPositionOfLatest;
    }
    public void setLastPositionOfLatest(int mLastPositionOfLatest) {
        this.mLastPositionOfLatest = mLastPositionOfLatest;
    }
    
    /**
     * settings from detail page 
     * @param c
     */
    public void setLastSettingsClass(Class<?> c) {
        mLastSettingsClass = c;
    }
    public Class<?> getLastSettingsClass() {
        return mLastSettingsClass;
    }
    /**
     * Replaces any listener already stored for the same object.
     */
    public void registerOrientationListener(Object object, OnOrientationChangeListener listener) {
        mOrientationListenerQueue.put(object, listener);
    }
    
    public void unregisterOrientationListener(Object object) {
        mOrientationListenerQueue.remove(object);
    }

    
    public void enableOrientationService() {
        mOrientationService.enable();
    }
    
    public void disableOrientationService() {
        mOrientationService.disable();
    }
    
    /**
     * Reads the live resource configuration rather than mCurrentOritation: 0 for portrait, 1 for
     * landscape or any other value.
     */
    public int getCurrentOrientation() {
        return (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) ? 0 : 1;
    }
    
    public void setCurrentOrientation(int orientation) {
        mCurrentOritation = orientation;
    }
    public boolean isPortraitMode() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? true : false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Each configuration change, such as a rotation, re-applies the locale from settings to
        // both the incoming configuration and the resources.
        newConfig.locale = getSettingService().getCurrentLocale();
        Locale.setDefault(newConfig.locale);
        updateConfiguration();
        
        // Orientation is reduced to 0 for portrait and 1 for anything else, then passed to every
        // non-null listener in the map; entries registered with a null listener are skipped.
        mCurrentOritation = (newConfig.orientation ==
                Configuration.ORIENTATION_PORTRAIT) ? 0 : 1;
        for (Object key : mOrientationListenerQueue.keySet()) {
            OnOrientationChangeListener listener = mOrientationListenerQueue.get(key);
            if (listener != null) {
                listener.onOrientationChanged(mCurrentOritation);
            }
        }
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onOrientationChanged(int currentOrientation) {
        // Sensor callback from mOrientationService; it only records the value, and the listeners
        // are notified from onConfigurationChanged instead.
        Log.d(TAG, "onOrientationChanged >> " + currentOrientation);
        this.mCurrentOritation = currentOrientation;
    }
    
    /**
     * Callback stored in mOrientationListenerQueue; when sent from onConfigurationChanged the
     * argument is 0 for portrait and 1 otherwise.
     */
    public interface OnOrientationChangeListener {
         public void onOrientationChanged(int currentOrientation);
    }
    
    public final static boolean TestEmptyDatabase = false;
}
