/*
 * Shows the full details of one highlight inside a frame, using a layout chosen by the caller. The
 * constructor inflates that layout and finds its label rows, thumbnail, more-info button and call
 * view once. setData then fills them from a HighlightVO and installs the two click handlers. The
 * more-info handler opens the highlight's web link with ACTION_VIEW, and the call view hands the
 * phone number to CommonPhoneCallDialog. release drops the thumbnail bitmap and the context.
 */
package com.gt.youth.item;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gt.youth.Constants;
import com.gt.youth.R;
import com.gt.youth.pojo.data.HighlightVO;

public class ItemHighlightDetail extends FrameLayout {
	
	private final String TAG = "ItemHighlightDetail";
	
	private Context mContext;
	
	private ItemTextView mCategoryText;
	private ItemTextView mCategory;
	
	private ItemTextView mDateText;
	private ItemTextView mDate;
	
	private ItemTextView mVenueText;
	private ItemTextView mVenue;
	
	private ItemTextView mTicketPriceText;
	private ItemTextView mTicketPrice;
	
	private ItemTextView mTicketPriceOfficeText;
	private ItemTextView mTicketPriceOffice;
	
	private ItemImageView mThumb;
	private Button mMoreInfo;
	private View mCallPhone;
	
	/**
	 * rId must name a layout that contains every id looked up in initComponent, because the call
	 * view and the thumbnail are used there without a null check.
	 */
	public ItemHighlightDetail(Context context,int rId) {
		super(context);
		mContext = context;
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's views as children, which is what
		// lets findViewById in initComponent find them.
		layoutInflater.inflate(rId, this);
		
		initComponent();
	}
	
	private void initComponent(){
		mCategoryText = (ItemTextView)findViewById(R.id.item_highlight_detail_category_text);
		mCategory = (ItemTextView)findViewById(R.id.item_highlight_detail_category);
		
		mDateText = (ItemTextView)findViewById(R.id.item_highlight_detail_date_text);
		mDate = (ItemTextView)findViewById(R.id.item_highlight_detail_date);
		
		mVenueText = (ItemTextView)findViewById(R.id.item_highlight_detail_venue_text);
		mVenue = (ItemTextView)findViewById(R.id.item_highlight_detail_venue);
		
		mTicketPriceText = (ItemTextView)findViewById(R.id.item_highlight_detail_ticket_price_text);
		mTicketPrice = (ItemTextView)findViewById(R.id.item_highlight_detail_ticket_price);
		
		mTicketPriceOfficeText = (ItemTextView)findViewById(R.id.item_highlight_detail_ticket_price_office_text);
		mTicketPriceOffice = (ItemTextView)findViewById(R.id.item_highlight_detail_ticket_price_office);
		
		mMoreInfo = (Button)findViewById(R.id.item_highlight_detail_more_info);
		
		mCallPhone = findViewById(R.id.item_highlight_detail_call_phone);	
		// On a tablet the call view is made INVISIBLE rather than GONE, so it keeps its space in
		// the layout.
		mCallPhone.setVisibility(Constants.isPad ? View.INVISIBLE : View.VISIBLE);
		
		mThumb = (ItemImageView)findViewById(R.id.item_highlight_detail_thumb);	
		mThumb.setScaleType(ImageView.ScaleType.FIT_START);
	}
	
	/**
	 * A null highlight leaves every view as it was, including listeners from an earlier call.
	 */
	public void setData(final HighlightVO highlight){
		
		if(highlight != null){
			
			mCategoryText.setText(R.string.highlights_detail_category);
			mCategory.setText(highlight.getCategory());
			
			mDateText.setText(R.string.highlights_detail_date);
			mDate.setText(highlight.getDateContent());
			
			mVenueText.setText(R.string.highlights_detail_venue);
			mVenue.setText(highlight.getVenue());
			
			mTicketPriceText.setText(R.string.highlights_detail_ticket_price);
			mTicketPrice.setText(highlight.getTicketPrice());
			
			mTicketPriceOfficeText.setText(R.string.highlights_detail_ticket_price_office);
			mTicketPriceOffice.setText(highlight.getEnrollment());
			
			mMoreInfo.setText(R.string.highlights_detail_more_info);
			
			
			String imageUrl = highlight.getImage();
			if(imageUrl != null){
				// The cache file name is the text after the last slash, so "img/a.jpg" gives
				// "a.jpg". A URL with no slash gives lastIndexOf -1, and the whole string is used.
				String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
				mThumb.setFileName(imageUrl, fileName, null, 200);
				mThumb.loadImageFromFileName();
			}else{
				mThumb.setDefalutBitmap();
			}
			
			// The listener captures the final highlight and reads getWebLink only when clicked, so
			// a later setData replaces it with one bound to the new highlight.
			mMoreInfo.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent webLinkIntent = new Intent();
					webLinkIntent.setAction(Intent.ACTION_VIEW); 
					Uri webLinkUri = Uri.parse(highlight.getWebLink());
					webLinkIntent.setData(webLinkUri);
					mContext.startActivity(webLinkIntent);
				}
			});
			
			mCallPhone.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CommonPhoneCallDialog.showShit(mContext, highlight.getPhoneNumber());
				}
			});
		}
		
	}
	
	/**
	 * After this, mThumb and mContext are null, so setData and the click handlers it installed
	 * must not run again on this view.
	 */
	public void release(){
		if(mThumb!=null){
			mThumb.setImageBitmap(null);
		}
		
		mThumb=null;
		
		mContext=null;
	}


}
