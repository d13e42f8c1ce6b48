/*
 * Searches the local video database and shows the matching videos in a list. Search text comes
 * from the launching intent or from typing; typing is debounced through mSearchHandler so one
 * lookup runs 500 ms after the last change, and an intent can instead ask for videos related to a
 * given video code. Row thumbnails load only after scrolling has settled, found by a background
 * poll over the visible-range fields. While resumed, a local broadcast receiver refreshes download
 * icons on visible rows, and the activity stays registered with a null listener in the
 * application's orientation map until onDestroy.
 */
package com.gt.youth.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gt.common.util.Log;
import com.gt.youth.R;
import com.gt.youth.YouthApplication;
import com.gt.youth.adapter.VideoListAdatper;
import com.gt.youth.ga.GaManager;
import com.gt.youth.item.ItemCategoriesChild;
import com.gt.youth.item.ItemShareDialog;
import com.gt.youth.item.ItemTextView;
import com.gt.youth.pojo.data.VideoVO;
import com.gt.youth.service.core.VideoManagerListener;
import com.gt.youth.service.core.VideoManagerReceiver;
import com.gt.youth.service.db.DBReader;
import com.gt.youth.util.CommonUtil;
import com.gt.youth.util.ImageCache;

import java.util.List;

public class SearchActivity extends Activity implements VideoManagerListener {
    private final String TAG = "SearchActivity";

    private VideoListAdatper mAdapter;

    private EditText mSearchInput;
    private ItemTextView mRelatedText;
    private ItemTextView mSearchResultText;
    private ListView mResultList;
    private DBReader mDBReader;

    private VideoManagerReceiver mVideoManagerReceiver;

    // for list view loading image
    private int mLastFirstVisibleItem;
    private int mLastVisibleItemCount;
    private int mFirstVisibleItem;
    private int mVisibleItemCount;

    /**
     * True while a settle poll is running, so only one poll task exists at a time; cleared once
     * icons are loaded or reset.
     */
    private boolean isScrolling;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_search);
        initComponent();
        searchFrom(getIntent());
        GaManager.trackPageSearch();
        ((YouthApplication)(getApplication())).registerOrientationListener(this, null);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        // Runs searchFrom again for a new intent delivered to this existing instance.
        Log.d(TAG, "onNewIntent");
        searchFrom(intent);
        super.onNewIntent(intent);
    }
    
    private void initComponent() {
        mSearchInput = (EditText)findViewById(R.id.page_search_bar);
        mRelatedText = (ItemTextView)findViewById(R.id.page_search_related_video_txt);
        mResultList = (ListView)findViewById(R.id.page_search_listview);
        mSearchResultText = (ItemTextView)findViewById(R.id.page_search_result_txt);
        
        mAdapter = new VideoListAdatper(this, true);
        mDBReader = ((YouthApplication)getApplication()).getDBReader();
        
        mResultList.setAdapter(mAdapter);
        // for image loading
        mResultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                loadImage(firstVisibleItem, visibleItemCount);
            }
        });
        
        mSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit cancels the pending search message and posts a new one 500 ms later,
                // so typing "cat" quickly runs one search for "cat" instead of three.
                Message msg = new Message();
                msg.what = ACTION_SEARCH;
                msg.obj = s.toString();
                if (mSearchHandler.hasMessages(ACTION_SEARCH)) {
                    mSearchHandler.removeMessages(ACTION_SEARCH);
                }
                mSearchHandler.sendMessageDelayed(msg, 500);
            }
        });
        
        mSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == ACTION_SEARCH) {
                    doSearch(mSearchInput.getText().toString());
                }
                return false;
            }
        });
    }
    
    /**
     * A keyword extra that CommonUtil.isNull accepts takes precedence: setting it as the input
     * text fires the text watcher, so the search runs through the delayed handler. Otherwise, when
     * related-video mode is requested, the input is hidden and the related videos are shown at
     * once; with no video code the list is left as it was.
     */
    private void searchFrom(Intent intent) {
        if (intent == null) {
            return;
        }
        
        String keyword = intent.getStringExtra("extra_search_keyword");
        
        if (!CommonUtil.isNull(keyword)) {
            GaManager.trackEventContentDetailClickTag(keyword);
            mSearchInput.setText(keyword);
            mSearchInput.setSelection(keyword.length());
            mSearchInput.setVisibility(View.VISIBLE);
            mRelatedText.setVisibility(View.INVISIBLE);
        }
        else {
            boolean isSearchRelatedVideo = intent.getBooleanExtra("extra_search_related_video", false);
            if (isSearchRelatedVideo) {
                
                String videoCode = intent.getStringExtra("extra_video_code");
                
                mSearchInput.setVisibility(View.INVISIBLE);
                mRelatedText.setVisibility(View.VISIBLE);
                if (!CommonUtil.isNull(videoCode)) {
                    VideoVO video = mDBReader.readVideoByVideoCode(videoCode);
                    List<VideoVO> videos = mDBReader.readRelatedVideos(video);
                    showResult(videos);
                }
                
            }
        }
    }

    // delayed search while typing
    private final int ACTION_SEARCH = 222;
    /**
     * Created while the activity is built on the main thread, so doSearch and its view updates run
     * on the UI thread.
     */
    private final Handler mSearchHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            doSearch((String)msg.obj);
            super.handleMessage(msg);
        }
    };

    // for image loading
    private void loadImage(int firstVisibleItem, int visibleItemCount) {
        // Records the latest range and, if it differs from the polled one and no poll is running,
        // starts a task that checks every 250 ms until two checks in a row see the same range. For
        // example, scrolling from rows 0-5 to 3-8 keeps the poll going; once onScroll stops
        // changing the range, the next tick breaks out and icons load for the settled rows.
        mLastFirstVisibleItem = firstVisibleItem;
        mLastVisibleItemCount = visibleItemCount;

        if ((mLastFirstVisibleItem != mFirstVisibleItem || mLastVisibleItemCount != mVisibleItemCount)) {
            if (!isScrolling) {

                isScrolling = true;

                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        // The loop also ends when isScrolling is cleared elsewhere, for example by
                        // resetListViewChildIcon.
                        while (isScrolling) {
                            try {
                                Thread.sleep(250);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            if (mLastFirstVisibleItem == mFirstVisibleItem && mLastVisibleItemCount == mVisibleItemCount) {
                                break;
                            } else {
                                // Copying the latest range makes the next tick compare against it,
                                // so a range still changing keeps the loop alive.
                                mFirstVisibleItem = mLastFirstVisibleItem;
                                mVisibleItemCount = mLastVisibleItemCount;
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {

                        // onPostExecute runs on the UI thread, so touching list children here is
                        // allowed.
                        setListViewChildIcon();

                        super.onPostExecute(result);
                    }

                }.execute((Void) null);
            }
        }
    }

    // for image loading
    private void setListViewChildIcon() {
        // Uses the polled count; getChildAt returns null past the last child and null fails
        // instanceof, and a count of -1 runs no iterations.
        for (int i = 0; i < mVisibleItemCount; i++) {
            if (mResultList.getChildAt(i) instanceof ItemCategoriesChild) {
                ItemCategoriesChild item = (ItemCategoriesChild)mResultList.getChildAt(i);
                item.loadImage();
            }
        }
        isScrolling = false;
    }

    // for image loading
    private void resetListViewChildIcon() {
        // Puts default images back on the visible rows and ends any running poll by clearing
        // isScrolling.
        for (int i = 0; i < mVisibleItemCount; i++) {
            if (mResultList.getChildAt(i) instanceof ItemCategoriesChild) {
                ItemCategoriesChild item = (ItemCategoriesChild)mResultList.getChildAt(i);
                item.loadDefalutImage();
            }
        }
        isScrolling = false;
    }

    private void resetData(){
        // -1 differs from any position or count onScroll reports, so the first scroll after new
        // results always starts a poll and loads icons.
        mLastFirstVisibleItem = -1;
        mLastVisibleItemCount = -1;
        mFirstVisibleItem = -1;
        mVisibleItemCount = -1;
    }

    private void doSearch(String keyword) {

        // An empty keyword, as judged by CommonUtil.isNull, clears the list and shows a prompt
        // instead of querying.
        if (CommonUtil.isNull(keyword)) {
            mSearchResultText.setVisibility(View.VISIBLE);
            mSearchResultText.setText(R.string.search_please_enter_keyword);
            mAdapter.setData(null);
            return;
        }

        List<VideoVO> videos = mDBReader.readVideosByKeyword(keyword);
        showResult(videos);
    }
    
    private void showResult(List<VideoVO> videos) {
        // Scroll tracking is reset first so icons load for the new rows; a null or empty list
        // shows the no-result text and clears the adapter.
        resetData();
        
        if(videos == null || videos.size() == 0) {
            mSearchResultText.setVisibility(View.VISIBLE);
            mSearchResultText.setText(R.string.search_no_related_video);
            mAdapter.setData(null);
        }
        else {
            mSearchResultText.setVisibility(View.INVISIBLE);
            mAdapter.setData(videos);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver is made on each resume with this activity as its listener and
        // registered for download status broadcasts.
        mVideoManagerReceiver = new VideoManagerReceiver(this);
        LocalBroadcastManager.getInstance(getApplication()).registerReceiver(mVideoManagerReceiver,
                new IntentFilter("com.gt.youth.broadcast.download_status_change"));
    }

    @Override
    protected void onPause() {
        // Pending debounced searches are dropped so none runs while the activity is paused.
        mSearchHandler.removeMessages(ACTION_SEARCH);
        super.onPause();
        // Unregistered before onDestroy is called on it, then the reference is dropped so onResume
        // builds a new one.
        LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(mVideoManagerReceiver);
        if(mVideoManagerReceiver != null) {
            mVideoManagerReceiver.onDestroy();
            mVideoManagerReceiver = null;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores default icons, then clears the application-wide image cache, not only this
        // screen's images; mAdapter is null afterwards and must not be used.
        resetListViewChildIcon();        
        ImageCache.getInstance().clearAll();
        mAdapter.release();
        mAdapter = null;
        ((YouthApplication)(getApplication())).unregisterOrientationListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The open share dialog, if any, is rebuilt for the new configuration.
        ItemShareDialog.recreateCurrentItemShareDialog();
    }


    @Override
    public void onDownloadStatusChanged() {
        updateListViewItemState();
    }
    
    private void updateListViewItemState() {
        // Only attached child views are touched; rows not on screen are left to the adapter.
        ListView listView = mResultList;
        if(listView != null) {
            int count = listView.getChildCount();
            for(int i = 0; i < count; ++i) {
                View item = listView.getChildAt(i);
                if(item instanceof ItemCategoriesChild) {
                    ((ItemCategoriesChild)item).updateDownloadIcon();
                }
            }
        }
    }
}
