/*
 * One highlight's bubble on the map. The constructor inflates item_map_message_box, keeps the
 * root, download and thumbnail views, then calls setData. setData sets the download icon from
 * VideoManager's state, loads the thumbnail, sets the name, and hides download and play for
 * events. Clicks on the box or its buttons reach onClick, which first selects mIndex in the
 * activity and then plays, shares, downloads or opens the detail view. select and deselect swap
 * the bubble background between blue and black.
 */
package com.gt.youth.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gt.common.util.Log;
import com.gt.youth.R;
import com.gt.youth.activity.base.highlight.HighlightActivity;
import com.gt.youth.pojo.data.HighlightVO;
import com.gt.youth.service.core.VideoManager;
import com.gt.youth.util.GTWidgets;
import com.gt.youth.util.ImageCache;

public class ItemHighlightMessageBox extends LinearLayout implements View.OnClickListener{
	
	private final String TAG = "ItemHighlightMessageBox";
	
	private HighlightActivity mHighlightActivity;
	
	private HighlightVO mHighlight;

	private int mIndex;
	
	private ViewGroup mRootLayout;
	private ImageView mDownloadButton;
	private ImageView mThumbImage;
	
	/**
	 * data must not be null, since setData calls mHighlight.getImage without a check.
	 */
	public ItemHighlightMessageBox(HighlightActivity context, HighlightVO data){
		super(context);
		mHighlightActivity = context;
		this.mHighlight = data;
		
		setClickable(true);

		LayoutInflater layoutInflater = (LayoutInflater)mHighlightActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.item_map_message_box, this);
		
		mRootLayout = (ViewGroup) findViewById(R.id.item_map_message_box_layout);
		mDownloadButton = (ImageView)findViewById(R.id.item_map_message_box_download);
		mThumbImage = (ImageView)findViewById(R.id.item_map_message_box_thumb);
		
		
		setData();
	}

	private void setData(){
		
		// This must run after the constructor has found mDownloadButton, which it passes to
		// GTWidgets.
		updateDownloadIcon();
		
		ItemTextView nameView = (ItemTextView) findViewById(R.id.item_map_message_box_name);
		ImageView shareView = (ImageView) findViewById(R.id.item_map_message_box_share);
		ImageView downloadView = (ImageView) findViewById(R.id.item_map_message_box_download);
		Button playView = (Button) findViewById(R.id.item_map_message_box_play);
		ItemImageView thumbView = (ItemImageView) findViewById(R.id.item_map_message_box_thumb);

		String imageUrl = mHighlight.getImage();
		if (imageUrl != null) {
			// The file name is the text after the last slash, so "img/b.png" becomes "b.png".
			String fileName = imageUrl
					.substring(imageUrl.lastIndexOf("/") + 1);

			ImageCache.Options option = new ImageCache.Options();
			// The thumbnail options take the highlight_thumb_width and highlight_thumb_height
			// dimensions in pixels.
			option.width = getResources().getDimensionPixelSize(R.dimen.highlight_thumb_width);
			option.height = getResources().getDimensionPixelSize(R.dimen.highlight_thumb_height);

			thumbView.setFileName(imageUrl, fileName, option, 100);
			thumbView.loadImageFromFileName();
		} else {
			thumbView.setDefalutBitmap();
		}

		nameView.setText(mHighlight.getName());
		
		String type = mHighlight.getType();
		// A null type leaves download and play as the layout defines them.
		if(type!=null){
			// This test ignores case and surrounding spaces, so " Event " matches. The "video"
			// test in onClick is exact.
			if(type.toLowerCase().trim().equals("event")){
				// Events can't be downloaded or played.
				downloadView.setVisibility(View.GONE);
				playView.setVisibility(View.GONE);
			}else{
				downloadView.setVisibility(View.VISIBLE);
				playView.setVisibility(View.VISIBLE);
			}			
		}

		shareView.setOnClickListener(this);
		downloadView.setOnClickListener(this);
		downloadView.setOnClickListener(this);

		playView.setOnClickListener(this);

		// The whole box also listens. onClick tells a box click from a button click with
		// instanceof.
		this.setOnClickListener(this);
		
	}
	
	/**
	 * mIndex is the position passed to changeSelected and showDetailView, and it stays 0 until
	 * set.
	 */
	public void setIndex(int index){
		mIndex = index;
	}
	public int getIndex(){
		return mIndex;
	}
	
	public void select(){
		if(mRootLayout!=null){
			mRootLayout.setBackgroundResource(R.drawable.bubble_blue);
		}
	}
	
	public void deselect(){
		if(mRootLayout!=null){
			mRootLayout.setBackgroundResource(R.drawable.bubble_black);
		}

	}
	
	/**
	 * This looks the view up again by the same id that mDownloadButton came from.
	 */
	public ImageView getDownloadButton(){
		return (ImageView)findViewById(R.id.item_map_message_box_download);
	}
	
	public void release(){
		mThumbImage.setImageBitmap(null);
		mRootLayout=null;
		mHighlightActivity=null;
		removeAllViews();
	}
	
	
	
	public void updateDownloadIcon(){
		// The state is fetched even when mHighlight is null. It is stored only on a non-null
		// highlight, but the icon is always updated.
		int state = VideoManager.getInstance().getDownloadState(mHighlight);
		Log.d(TAG, "Highlight box >> updateDownloadIcon "+state);
		if(mHighlight!=null){
			mHighlight.setDownloadState(state);
		}
		GTWidgets.changeDownloadIconByState(mDownloadButton, state);
	}
	

	@Override
	public void onClick(View v) {
		
		// Every click changes the activity's selection before the chosen action runs.
		mHighlightActivity.changeSelected(mIndex);
		
		if(v instanceof ItemHighlightMessageBox){
			// Only a type of exactly "video" plays. Any other type, including null, opens the
			// detail view.
			if (mHighlight!=null && "video".equals(mHighlight.getType())){
				VideoManager.getInstance().playVideo(mHighlightActivity, mHighlight);
			}else{
				mHighlightActivity.showDetailView(mIndex);
			}						
		}else{	
			switch(v.getId()){
			case R.id.item_map_message_box_thumb:
			case R.id.item_map_message_box_name:
				mHighlightActivity.showDetailView(mIndex);
				break;
			case R.id.item_map_message_box_play:		
				VideoManager.getInstance().playVideo(mHighlightActivity, mHighlight);
				break;
			case R.id.item_map_message_box_share:
				VideoManager.getInstance().share(mHighlightActivity, mHighlight);
				break;
			case R.id.item_map_message_box_download:
				// The icon is not refreshed here; updateDownloadIcon does that when called.
				VideoManager.getInstance().download(mHighlight);
				break;
			}			
		}
	}


}
