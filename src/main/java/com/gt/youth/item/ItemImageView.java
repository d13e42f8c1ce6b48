/*
 * Shows a list item's image through the shared ImageCache singleton. setFileName records the url,
 * cache file name, options and delay, and a later load call reads those fields. A load sets a
 * cached bitmap at once, or shows a default bitmap while a background AsyncTask waits, fetches
 * through the cache and swaps the result in. The view is also the cache's listener, so
 * onDownLoadSuccess reloads its current file name.
 */
package com.gt.youth.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.gt.common.util.Log;
import com.gt.youth.util.ImageCache;
import com.gt.youth.util.ImageCache.ImageCacheListener;
import com.gt.youth.util.ImageCache.Options;

public class ItemImageView extends ImageView implements ImageCacheListener {

	private String fileName = "";
	private String url = "";
	private int delay = 0;
	private Options options;

	private String title = "";

	public ItemImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ItemImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ItemImageView(Context context) {
		super(context);
	}

	private static final String TAG = "ItemImageView";

	/**
	 * Only the most recent delayed load is kept, so the cancel calls in setFileName and the
	 * default-bitmap setters reach just that task.
	 */
	private AsyncTask<Integer, Void, Bitmap> loadBitmapAsyn;

	public void setFileName(String url, String fileName, Options options,
			int delay) {
		// A running task is cancelled only when a different file name arrives, so a reused view
		// does not later paint its previous item's image; the same name lets the task continue.
		if (fileName != null) {
			if (this.fileName != null)
				if (loadBitmapAsyn != null)
					if (!this.fileName.equals(fileName))
						if (loadBitmapAsyn.getStatus().equals(
								AsyncTask.Status.RUNNING))
							loadBitmapAsyn.cancel(true);
		}
		this.url = url;
		this.fileName = fileName;
		this.options = options;
		this.delay = delay;
	}

	public void setImageFromCache() {
		this.setImageBitmap(ImageCache.getInstance()
				.loadImageFromCacheWithDefault(fileName, options));
	}

	/**
	 * Passes this view as listener and sets whatever the cache returns right away, with no
	 * background task.
	 */
	public void loadImageFromFileNameNoDelay() {
		Bitmap map = ImageCache.getInstance().loadImageWithDefault(url,
				fileName, options, this);

		this.setImageBitmap(map);
	}

	public void loadImageFromFileName() {
		loadImageFromFileNameWithDelay(this);
	}

	public void loadImageFromFileNameForCategory() {
		loadImageFromFileNameWithDelay(this,true);
	}
	public void loadImageFromFileNameWithDelay(
			final ImageCacheListener listener) {
		loadImageFromFileNameWithDelay(listener, false);
	}

	public void loadImageFromFileNameWithDelay(
			final ImageCacheListener listener, final boolean isForCategory) {
		Bitmap map = ImageCache.getInstance().loadImageFromCache(fileName,
				options);
		// On a cache hit no task starts and the bitmap is set at the end.
		if (map == null) {
			loadBitmapAsyn = new AsyncTask<Integer, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Integer... params) {
					int dTime = delay;
					Log.i(TAG, "delay Time:"+delay);
					// The wait is never shorter than 30 ms: a delay of 0 sleeps 30 ms, a delay of
					// 200 sleeps 200 ms.
					if (dTime < 30)
						dTime = 30;
					SystemClock.sleep(dTime);
					 Bitmap result; 
					 if(isForCategory){
						 result = ImageCache
								.getInstance().loadImageWithDefaultForCategory(
										url, fileName, options, listener);
					 }else{
					 result = ImageCache
							.getInstance().loadImageWithDefault(
									url, fileName, options, listener);
					 }
					 return result;
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					// Runs on the UI thread and replaces the default bitmap set at the end of the
					// outer method.
					ItemImageView.this.setImageBitmap(result);
					super.onPostExecute(result);
				}
			};
			loadBitmapAsyn.execute((Integer) null);
			if(isForCategory){
				map = ImageCache.getInstance().getDefaultBitmapForCategory();
			}else{
				map = ImageCache.getInstance().getDefaultBitmap();
			}
		}
		this.setImageBitmap(map);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Reloads using this view's own fileName rather than the parameter, with a null listener so no
	 * further callback is registered.
	 */
	public void onDownLoadSuccess(String fileName, Options options) {
		this.setImageBitmap(ImageCache.getInstance().loadImageWithDefault(url,
				this.fileName, options, null));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	/**
	 * Cancels a running delayed load first so it cannot later overwrite the default bitmap.
	 */
	public void setDefalutBitmap(){
		if (loadBitmapAsyn != null)
			if (loadBitmapAsyn.getStatus().equals(
					AsyncTask.Status.RUNNING))
				loadBitmapAsyn.cancel(true);
		this.setImageBitmap(ImageCache.getInstance().getDefaultBitmap());
	}
    public void setDefaultBitmapForCategoryListItem(){
    	if (loadBitmapAsyn != null)
			if (loadBitmapAsyn.getStatus().equals(
					AsyncTask.Status.RUNNING))
				loadBitmapAsyn.cancel(true);
    	this.setImageBitmap(ImageCache.getInstance().getDefaultBitmapForCategory());
    }
}
