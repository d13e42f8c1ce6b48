/*
 * One row of the category list: it inflates its layout and shows a VideoVO's thumbnail, name,
 * duration, size, up to two labels and download state. The share, download, thumbnail and play
 * buttons pass the current video to VideoManager, and visible label buttons open SearchActivity
 * with their text. Until setData runs, the buttons act on a null video. The information bar is
 * painted blue when mUniformColor is set, otherwise in the video project's colour.
 */
package com.gt.youth.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gt.youth.R;
import com.gt.youth.activity.SearchActivity;
import com.gt.youth.pojo.data.VideoVO;
import com.gt.youth.service.core.VideoManager;
import com.gt.youth.util.GTWidgets;
import com.gt.youth.util.ImageCache;

/** 分类页面child item */
public class ItemCategoriesChild extends RelativeLayout {
	private final static String TAG = "ItemCategoriesChild";
	private boolean mUniformColor;
	private ItemImageView icon;
	private ItemTextView descriptionTxt;
	private ItemTextView videoSize;
	private ItemTextView videoTime;
	private ItemTextView keywork1;
	private ItemTextView keywork2;
	private ImageView downloadBtn;
	private ImageView shareBtn;
	private VideoVO vo;
	private LinearLayout keyworkPanel;
	private LinearLayout videoInformationLayout;
	private ImageView playBtn;
	/**
	 * Image options shared by every thumbnail this row loads; the width comes from the portrait
	 * thumbnail dimension.
	 */
	private ImageCache.Options options;
    public ItemCategoriesChild(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews();
    }

    public ItemCategoriesChild(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public ItemCategoriesChild(Context context) {
        super(context);
        setupViews();
    }
    /**
     * Sets the colour flag after setupViews; the other constructors leave it false.
     */
    public ItemCategoriesChild(Context context, boolean uniformColor) {
        super(context);
        setupViews();
        mUniformColor = uniformColor;
    }
    /**
     * Inflates into this layout, so the found views are its descendants.
     */
    private void setupViews() {
    	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	inflater.inflate(R.layout.item_categories_child, this);
    	keyworkPanel = (LinearLayout)findViewById(R.id.item_categories_child_keyword_panel);
    	shareBtn = (ImageView)findViewById(R.id.item_categories_child_share_btn);
    	playBtn = (ImageView)findViewById(R.id.item_categories_child_play_btn);
    	icon = (ItemImageView)findViewById(R.id.item_categories_child_icon);
    	descriptionTxt = (ItemTextView)findViewById(R.id.item_categories_child_description);
    	downloadBtn = (ImageView)findViewById(R.id.item_categories_child_download_btn);
    	videoInformationLayout = (LinearLayout)findViewById(R.id.item_categories_child_video_information);
    	videoTime = (ItemTextView)findViewById(R.id.item_categories_child_video_time);
    	videoSize = (ItemTextView)findViewById(R.id.item_categories_child_video_size);
    	keywork1 = (ItemTextView)findViewById(R.id.item_categories_child_keywork1);
    	keywork2 = (ItemTextView)findViewById(R.id.item_categories_child_keywork2);
    	options = new ImageCache.Options();
		options.width = getResources().getDimension(R.dimen.item_categories_child_video_thumnail_w_portrait);
    	setupListener();
    }
    private void setupListener() {
    	shareBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "shareBtn onClick");
				// The row's context must be an Activity for this cast and the play casts below.
				VideoManager.getInstance().share((Activity) getContext(), vo);
			}
		});
    	downloadBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoManager.getInstance().download(vo);
			}
		});
    	icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoManager.getInstance().playVideo((Activity)getContext(), vo);
			}
		});
    	keywork1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label's text is kept as its tag, which is what is searched.
				if(v.getVisibility() == View.VISIBLE) {
					search((String) v.getTag());
				}
			}
		});
		keywork2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.getVisibility() == View.VISIBLE) {
					search((String) v.getTag());
				}
			}
		});
		playBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoManager.getInstance().playVideo((Activity)getContext(), vo);
			}
		});
    }


	/**
	 * Passes the keyword under "extra_search_keyword" and starts the screen from the row's
	 * context.
	 */
	private void search(String search) {
		Intent i = new Intent(getContext(), SearchActivity.class);
		i.putExtra("extra_search_keyword", search);
		getContext().startActivity(i);
	}


	public void loadImage() {
		icon.loadImageFromFileNameForCategory();
	}
    public void loadDefalutImage() {
    	icon.setDefaultBitmapForCategoryListItem();
    }
    public void loadImageNoDelay(){
		icon.loadImageFromFileNameNoDelay();
	}

    /**
     * A null vo leaves the previous video and views in place; only the background step below still
     * runs.
     */
    public void setData(VideoVO vo) {
    	if (vo != null) {
    		this.vo = vo;
    		// Runs first so the video carries its current download state.
    		updateDownloadIcon();
    		String url = vo.getCategoriesListImage();
    		if (url != null) {
    			// Takes the text after the last '/', e.g. "x/y/a.jpg" gives "a.jpg"; a URL without
    			// '/' is used whole.
    			String filename = url.substring(url.lastIndexOf("/") + 1);
    			icon.setFileName(url, filename, options, 0);
				icon.setScaleType(ImageView.ScaleType.FIT_XY);;
			}
    		// Runs even when the video has no image URL.
    		loadImage();
    		descriptionTxt.setText(vo.getName());
    		videoTime.setText(vo.getDuration());
    		videoSize.setText(vo.getSize());
    		// No labels hide both buttons, one shows only the first, and two or more show the
    		// first two.
    		int size = vo.getLabels().size();
    		if (size == 0) {
    			keywork1.setVisibility(View.GONE);
    			keywork2.setVisibility(View.GONE);
    		}else if (size == 1) {
    			keywork2.setVisibility(View.GONE);
    			keywork1.setVisibility(View.VISIBLE);
        		keywork1.setText(vo.getLabels().get(0));
				keywork1.setTag(vo.getLabels().get(0));
			}else{
				keywork1.setVisibility(View.VISIBLE);
    			keywork2.setVisibility(View.VISIBLE);
    			keywork1.setText(vo.getLabels().get(0));
    			keywork2.setText(vo.getLabels().get(1));
				keywork2.setTag(vo.getLabels().get(1));
				keywork1.setTag(vo.getLabels().get(0));
    		}
    	}
    	// When neither branch applies the background is left as it was.
    	if (mUniformColor) {
			videoInformationLayout.setBackgroundResource(R.drawable.video_summary_bg_blue);
		}else if (vo != null && vo.getProject() != null){
			videoInformationLayout.setBackgroundColor(vo.getProject().getColorOfCategoryBar());
		}
    }

	/**
	 * Asks VideoManager for the state of the current video, stores it on the video when there is
	 * one, and switches the button icon to match.
	 */
	public synchronized void updateDownloadIcon() {
		int state = VideoManager.getInstance().getDownloadState(vo);
		Log.d(TAG, "ItemCategoriesChild -> updateDownloadIcon "+state);
        if (vo != null)
            vo.setDownloadState(state);
		GTWidgets.changeDownloadIconByState(downloadBtn, state);
	}

}
