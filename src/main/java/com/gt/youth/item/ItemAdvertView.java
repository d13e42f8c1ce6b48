/*
 * Shows a single advertising banner image that is scaled to the screen width, plays a show
 * animation, and hides itself again after five seconds. show reads the banner record from the
 * database and keeps it. It then frees any bitmap still held and asks ImageCache for the image. A
 * non-null result is applied at once; the download callback is the other path that applies it.
 * Both paths go through setBannerImage, which owns mBitmap and arms the timed hide; hide animates
 * the banner out, while hideAnimation removes it at once. Tapping the banner opens its link in
 * whatever app handles the link.
 */
package com.gt.youth.item;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gt.youth.R;
import com.gt.youth.YouthApplication;
import com.gt.youth.activity.TabActivity;
import com.gt.youth.pojo.data.BannerVO;
import com.gt.youth.service.db.DBReader;
import com.gt.youth.util.CommonUtil;
import com.gt.youth.util.ImageCache;

public class ItemAdvertView extends ImageView {
	
	public ItemAdvertView(Context context) {
		super(context);
		init();
	}
	
	public ItemAdvertView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		init();
	}
	
	/**
	 * Every banner is loaded from and evicted from the cache under this one name.
	 */
	private final static String imageName = "banner.png";
	
	/**
	 * Milliseconds a banner stays up before the runnable calls hide.
	 */
	private final static int showTime = 5000;
	
	/**
	 * Read from the database on the first show and reused by later calls; while it stays null,
	 * each show reads the database again.
	 */
	private BannerVO mBannerVO;
	
	/**
	 * The scaled copy now on screen; only setBannerImage sets it, and show, hide and hideAnimation
	 * recycle it.
	 */
	private Bitmap mBitmap;
	
	private Runnable runnable;
	
	private void init() {
		
		runnable = new Runnable() {
			
			@Override
			public void run() {
				
				hide();
			}
		};
		
		setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (mBannerVO != null && mBannerVO.getLink() != null) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(mBannerVO.getLink());
					intent.setData(content_url);
					// A link that no installed app opens does nothing.
					try {
						getContext().startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * The activity's application must be a YouthApplication or the cast fails; if the database
	 * gives no banner, the view is left untouched.
	 */
	public void show(final TabActivity activity, RelativeLayout.LayoutParams lp) {
		
		if (mBannerVO == null) {
			YouthApplication application = (YouthApplication)activity.getApplication();
			DBReader dbReader = application.getDBReader();
			mBannerVO = dbReader.readBanner();
		}
		
		if (mBannerVO != null) {
			
			// The old bitmap is detached from the view before it is recycled, so the view is not
			// left holding a recycled bitmap; any error here is only logged.
			if (mBitmap != null) {
				try {
					clearAnimation();
					setImageBitmap(null);
					mBitmap.recycle();
					mBitmap = null;
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			setLayoutParams(lp);
			Bitmap bitmap = ImageCache.getInstance().loadImage(mBannerVO.getImageLink(), imageName, new ImageCache.ImageCacheListener() {
				
				@Override
				public void onDownLoadSuccess(String fileName, ImageCache.Options options) {
					// Null listener, so this reload cannot trigger another download callback. A file
					// that gives no bitmap shows nothing.
					Bitmap loaded = ImageCache.getInstance().loadImage(mBannerVO.getImageLink(), imageName, null);
					if (loaded != null) {
						setBannerImage(loaded);
					}
				}
			});
			
			// The listener above is the only path that shows the image when this call returns
			// null.
			if (bitmap != null) {
				setBannerImage(bitmap);
			}
		}
	}
	
	private void hide()  {
		
		// The view is set GONE right after the animation starts; the bitmap is released only when
		// the animation ends.
		Animation scaleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.hide_banner);
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				setImageBitmap(null);
				
				if (mBitmap != null && !mBitmap.isRecycled()) {
					
					mBitmap.recycle();
					mBitmap = null;
				}
			}
		});
		
		startAnimation(scaleAnimation);
		setVisibility(View.GONE);
	}
	
	/**
	 * Hides at once with no animation and cancels a pending timed hide, so that hide cannot fire
	 * later; the view lets go of the bitmap before the bitmap is recycled.
	 */
	public void hideAnimation()  {
		
		if (runnable != null) {
			removeCallbacks(runnable);
		}
		
		setVisibility(View.GONE);
		clearAnimation();
		
		Bitmap bitmap = mBitmap;
		setImageBitmap(null);
		if (bitmap != null && !bitmap.isRecycled()) {
			
			bitmap.recycle();
		}
	}
	
	/**
	 * Scales uniformly so the width fills the screen: a 540-pixel-wide image on a 1080-pixel
	 * screen gets scale 2.0, and its height doubles too.
	 */
	private void setBannerImage(Bitmap bitmap) {
		
		int screenWidth = CommonUtil.getMetricsWidth(getContext());
		int bitmapWidth = bitmap.getWidth();
		
		float scale = (float)screenWidth / bitmapWidth;
		Matrix matrix = getImageMatrix();
		matrix.setScale(scale, scale);
		
		mBitmap = Bitmap.createBitmap(
			bitmap, 
			0, 0, 
			bitmap.getWidth(), bitmap.getHeight(), 
			matrix, 
			true
		);
		
		// createBitmap may hand back the source itself when no scaling is needed
		if (mBitmap != bitmap) {
			bitmap.recycle();
		}
		
		setImageBitmap(mBitmap);
		// Drops the banner's source from the cache, which may have recycled it, and leaves the
		// other images and their queued downloads alone.
		ImageCache.getInstance().removeBitmap(imageName);
		setVisibility(View.VISIBLE);
		
		Animation scaleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.show_banner);
		startAnimation(scaleAnimation);
		
		// An earlier timed hide is replaced, so each banner gets its full time.
		removeCallbacks(runnable);
		postDelayed(runnable, showTime);
	}
}
