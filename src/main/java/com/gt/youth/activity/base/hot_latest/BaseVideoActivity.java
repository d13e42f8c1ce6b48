/*
 * Shows a list of videos in two layouts: a stack of card views in portrait and a horizontal list
 * in landscape. Subclasses supply the videos, the last selected index and the two layout ids. The
 * portrait cards are built on the first onPortrait call and only re-rendered on later calls, while
 * onLandscape sets a fresh adapter each time. A local broadcast receiver lives from onResume to
 * onPause and sends download status changes to onDownloadStatusChanged. That method refreshes the
 * card container or the horizontal list, depending on the tab activity's current mode.
 */
package com.gt.youth.activity.base.hot_latest;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RelativeLayout;

import com.gt.common.util.Log;
import com.gt.youth.R;
import com.gt.youth.activity.base.TemplateActivity;
import com.gt.youth.adapter.HorizontalListAdapter;
import com.gt.youth.item.ItemCardView;
import com.gt.youth.item.ItemCardViewContainer;
import com.gt.youth.item.ItemCardViewIndicator;
import com.gt.youth.item.ItemHorizontalListView;
import com.gt.youth.item.ItemTextView;
import com.gt.youth.pojo.data.VideoVO;
import com.gt.youth.service.core.VideoManagerListener;
import com.gt.youth.service.core.VideoManagerReceiver;
import com.gt.youth.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表页面的基类,可以进行横竖屏切换
 * 
 */
public abstract class BaseVideoActivity extends TemplateActivity implements VideoManagerListener {

    private final String TAG = BaseVideoActivity.class.getSimpleName();

    protected ItemCardViewContainer mCardViewContainer;
    /**
     * Read from the launching intent and passed to every card except the one at the last selection
     * when the portrait cards are built.
     */
    private boolean isFirstLoad;
    private ItemCardViewIndicator mCardViewIndicator;
    /**
     * Set after the first portrait build, so later onPortrait calls re-render the existing cards
     * instead of adding a second set to the container.
     */
    private boolean mHasRenderInPortrait;
    private boolean mHasRenderInLandscape;
    private ItemHorizontalListView mHorizontalList;
    protected ItemTextView mLandscapeModuleTitle;
    /**
     * Created in onResume and nulled in onPause, so it exists only while the activity is resumed;
     * onPause relies on onResume having run first.
     */
    private VideoManagerReceiver mVideoManagerReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // UI has two layouts - Horizontal and Portrait.
        Log.d(TAG, "<-- Screen -->");
        Log.d(TAG, CommonUtil.getScreenWidth(this) + "x" + CommonUtil.getScreenHeight(this));
        // Both layout ids come from the subclass, so one activity can serve either orientation.
        setContentView(getPortraitLayout(), getLandscapeLayout());
        // get load type from intent, default false.
        isFirstLoad = getIntent().getBooleanExtra("extra_first_load", false);
    }

    @Override
    public void findViews() {
        Log.d(TAG, "findViews");
        // Views missing from the current layout come back null from findViewById, which is why
        // later methods check these fields before use.
        mCardViewContainer = (ItemCardViewContainer) findViewById(R.id.page_hot_portrait_card_view_container);
        mCardViewIndicator = (ItemCardViewIndicator) findViewById(R.id.page_hot_portrait_card_view_indicator);
        mHorizontalList = (ItemHorizontalListView) findViewById(R.id.item_base_landscape_horizontal_list);
        mLandscapeModuleTitle = (ItemTextView) findViewById(R.id.item_base_landscape_header_title);
    }

    @Override
    public void setupListeners() {
        if (mCardViewContainer != null && mCardViewIndicator != null) {
            // The indicator is linked only when both portrait views were found.
            mCardViewIndicator.setCardViewContainer(mCardViewContainer);
        }
    }

    @Override
    public boolean allowChangeOrientation() {
        return true;
    }

    @Override
    public void onPortrait() {
        Log.d(TAG, "onPortrait >> " + mHasRenderInPortrait);
        if (!mHasRenderInPortrait) {
            List<VideoVO> mVideoList = getVideoList();
            int size = mVideoList.size();
            List<ItemCardView> mCardViewList = new ArrayList<ItemCardView>(size);

            // One LayoutParams object is shared by every card: a fixed width from resources, full
            // parent height, centred in the parent.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.card_view_width), RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            // cards are added in reverse order
            for (int i = size - 1; i >= 0; i--) {
                VideoVO video = mVideoList.get(i);
                ItemCardView cardView = new ItemCardView(this);
                cardView.setLayoutParams(lp);
                if (i == getLastSelection()) {
                    cardView.setData(video, false, false);
                } else {
                    cardView.setData(video, isFirstLoad);
                }
                mCardViewList.add(cardView);
            }

            if (mCardViewContainer != null) {
                mCardViewContainer.addCardViews(mCardViewList);
            }

            mHasRenderInPortrait = true;
        } else {
            // Later portrait switches reuse the cards already in the container.
            mCardViewContainer.reRender();
        }
    }

    @Override
    public void beforePortrait() {
        // Frees the landscape adapter and list before the portrait cards are shown.
        if (mHorizontalList != null) {
            HorizontalListAdapter adapter = (HorizontalListAdapter) mHorizontalList.getAdapter();
            if (adapter != null) {
                adapter.release();
            }
            mHorizontalList.release();
        }
    }

    @Override
    public void onLandscape() {

        getYouthApplication().updateConfiguration();
        // Looks up the title again so the field points into the layout that is now showing.
        mLandscapeModuleTitle = (ItemTextView) findViewById(R.id.item_base_landscape_header_title);
        if (mHorizontalList != null) {
            List<VideoVO> mVideoList = getVideoList();
            if (mVideoList == null) {
                mVideoList = getVideoList();
            }
            // A new adapter is built over the current video list on every landscape switch.
            HorizontalListAdapter adapter = new HorizontalListAdapter(this, mVideoList);
            mHorizontalList.setAdapter(adapter);
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "Video onpause");
        super.onPause();
        // The receiver is unregistered before its onDestroy runs, so no broadcast reaches it
        // afterwards; onResume creates a new one.
        LocalBroadcastManager.getInstance(getYouthApplication()).unregisterReceiver(mVideoManagerReceiver);
        mVideoManagerReceiver.onDestroy();
        mVideoManagerReceiver = null;
        if (mCardViewContainer != null) {
            Log.d(TAG, "onRelease");
            mCardViewContainer.release();
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume >> " + mCardViewContainer);
        super.onResume();
        mVideoManagerReceiver = new VideoManagerReceiver(this);
        LocalBroadcastManager.getInstance(getApplication()).registerReceiver(mVideoManagerReceiver,
                new IntentFilter("com.gt.youth.broadcast.download_status_change"));
        if (mCardViewContainer != null) {
            // Restores the container to the subclass's last selection, then reloads and re-renders
            // it.
            mCardViewContainer.setIndex(getLastSelection());
            mCardViewContainer.reload();
            mCardViewContainer.reRender();
        }
    }

    @Override
    protected void onDestroy() {
        if (mCardViewContainer != null) {
            // Uses the release(true) overload here, while onPause calls release() with no
            // argument.
            mCardViewContainer.release(true);
        }

        if (mHorizontalList != null) {
            HorizontalListAdapter adapter = (HorizontalListAdapter) mHorizontalList.getAdapter();
            if (adapter != null) {
                adapter.release();
            }
        }

        super.onDestroy();
    }

    /**
     * Must not return null, because onPortrait calls size() on the result directly.
     */
    protected abstract List<VideoVO> getVideoList();

    protected abstract int getLastSelection();

    protected abstract int getPortraitLayout();

    protected abstract int getLandscapeLayout();

    @Override
    public void onDownloadStatusChanged() {
        Log.d(TAG, "onDownloadStatusChanged");
        // Only the view for the current mode is refreshed; the other one is rebuilt when the
        // orientation changes.
        if (getTabActivity().isPortraitMode()) {
            if (mCardViewContainer != null) {
                mCardViewContainer.updateDownloadState();
            }
        } else {
            if (mHorizontalList != null) {
                mHorizontalList.updateDownloadState();
            }
        }
    }
}
