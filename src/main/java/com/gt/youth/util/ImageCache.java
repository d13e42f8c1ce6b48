/*
 * Loads bitmaps by file name from an in-memory cache, a local image directory or, failing both, a
 * download queue, returning null until a queued download finishes. Decoded bitmaps go into a
 * byte-bounded LRU cache; entries leaving it move into a one-slot soft-reference map that
 * getBitmap checks second. A dispatcher thread started by the constructor polls the queue once a
 * second and hands one task at a time to a DownLoadThread. That thread saves the file and posts
 * the task to mUiHandler, which calls the caller's listener so it can ask loadImage again.
 */
package com.gt.youth.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import com.gt.common.util.Log;
import com.gt.youth.Constants;
import com.gt.youth.R;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class ImageCache {

	private static final String TAG = "ImageCache";

	/**
	 * With the access-ordered map below, holding a second key drops the least recently accessed
	 * one, so at most one soft entry survives.
	 */
	private static final int SOFT_CACHE_CAPACITY = 1;

	// 定义硬缓存中的对象的大小  3M
	private final int hardCachedSize = 3 * 1024 * 1024;

	// 正在下载的线程数
	private static volatile int downloadCount = 0;

	/**
	 * The dispatcher starts a DownLoadThread only while downloadCount is below this, so with 1 the
	 * downloads run strictly one after another.
	 */
	private final int MAX_DOWNLOAD_THREAD = 1;

	private Bitmap defaultBitmap;

	private Bitmap defaultBitmapForCategory;

	private boolean isRunning = false;

	private Context context;

	/**
	 * Shared decode options reused for every file; loadImage resets inSampleSize and
	 * inJustDecodeBounds before each use because the previous decode leaves them changed.
	 */
	private BitmapFactory.Options factory;

	// 下载队列中的任务数量
	private int taskSize;

	private final File imageDir;

	private Debug.MemoryInfo debugMemoryInfo;

	/**
	 * Set once by init; getInstance returns null until init has run.
	 */
	private static ImageCache imageCache;

	public interface TaskFinishListener {
		public void onFinish(Task task);
	}

	public interface ImageCacheListener {
		public void onDownLoadSuccess(String fileName, Options options);
	}

	/**
	 * Handler() binds to the Looper of the thread constructing ImageCache, so listeners run on the
	 * thread that called init and that thread must have a Looper. Only successful tasks reach the
	 * listener; a failed download produces no callback at all.
	 */
	private final Handler mUiHandler = new Handler() {
		@Override
		public synchronized void handleMessage(Message msg) {
			Task task = (Task) msg.obj;
			if (task != null && task.isSuccess) {
				if (task.listener != null) {
					Log.v(TAG, "call back onDownLoadSuccess listener!");
					task.listener.onDownLoadSuccess(task.fileName, task.options);
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Only the first call creates the instance; contexts passed to later calls are ignored.
	 */
	public static void init(Context context) {
		if (imageCache == null) {
			imageCache = new ImageCache(context);
		}
	}

	public static ImageCache getInstance() {
		return imageCache;
	}

	/**
	 * One queued download; isSuccess is written on the download thread before the task is posted,
	 * then read by mUiHandler.
	 */
	private class Task {
		public String url;
		public String fileName;
		public int sizeType = 1;
		public boolean isSuccess = false;
		public ImageCacheListener listener;
		public Options options;
	}

	// 下载队列
	private final LinkedList<Task> downloadQueue;

	/**
	 * Bounded by bytes, since sizeOf returns rowBytes times height: a 480x800 ARGB_8888 bitmap
	 * counts 1920 * 800 = 1,536,000 bytes, so two such images fit in the 3 MB budget.
	 */
	private final LruCache<String, BitmapCache> sHardBitmapCache = new LruCache<String, BitmapCache>(
			hardCachedSize) {

		@Override
		public int sizeOf(String key, BitmapCache value) {
			// 复写sizeOf()
			return value.bitmap.getRowBytes() * value.bitmap.getHeight();
		}

		// Runs whenever an entry leaves the hard cache (eviction, replacement, remove or
		// evictAll), moving the old value into the soft map so getBitmap can still find it until
		// it is collected.
		@Override
		protected void entryRemoved(boolean evicted, String key,
				BitmapCache oldValue, BitmapCache newValue) {
			remove(key);
			sSoftBitmapCache.put(key, new SoftReference<BitmapCache>(oldValue));
		}
	};

	/**
	 * The third constructor argument true makes iteration order follow access, so get moves a key
	 * to the end and the eldest entry is the least recently used.
	 */
	private static final LinkedHashMap<String, SoftReference<BitmapCache>> sSoftBitmapCache = new LinkedHashMap<String, SoftReference<BitmapCache>>(
			SOFT_CACHE_CAPACITY, 0.75f, true) {
		private static final long serialVersionUID = 4780156896636613685L;

		@Override
		protected boolean removeEldestEntry(
				Map.Entry<String, SoftReference<BitmapCache>> eldest) {
			if (size() > SOFT_CACHE_CAPACITY) {
				Log.i(TAG, "Soft Reference limit , purge one");
				if (eldest != null) {
					sSoftBitmapCache.remove(eldest.getKey());
				}
				return true;
			}
			return false;
		}
	};

	/**
	 * Pairs a decoded bitmap with the Options it was decoded for. equals(Options) is an overload,
	 * not Object.equals: it matches when both are null or when width and height are equal, so a
	 * request for a different size misses and decodes again.
	 */
	private class BitmapCache {
		public Bitmap bitmap;
		public Options options;

		public boolean equals(Options o) {
			if ((o == null && this.options == null)
					|| (o != null && this.options != null
							&& o.height == this.options.height && o.width == this.options.width)) {
				return true;
			} else
				return false;
		}
	}

	private ImageCache(Context context) {
		this.context = context;
		this.isRunning = true;
		// The queue must exist before the dispatcher starts, since its loop synchronizes on
		// downloadQueue straight away.
		downloadQueue = new LinkedList<Task>();
		imageDir = new File(Constants.PATH_LOCAL_IMAGE_LIBRARY);
		new ListenerExceutor().start();

		factory = new BitmapFactory.Options();
		factory.inJustDecodeBounds = true;

		defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.thumnail_placeholder);

		defaultBitmapForCategory = BitmapFactory.decodeResource(
				context.getResources(),
				R.drawable.thumnail_placeholder_categories);
		debugMemoryInfo = new Debug.MemoryInfo();

	}

	private boolean putBitmap(String key, BitmapCache bitmap) {
		if (bitmap != null) {
			synchronized (sHardBitmapCache) {
				sHardBitmapCache.put(key, bitmap);
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks the hard cache, then the soft map, dropping any recycled bitmap it finds; a soft hit
	 * is returned without being put back into the hard cache.
	 */
	private BitmapCache getBitmap(String key) {
		synchronized (sHardBitmapCache) {
			// 先从强引用缓存中获取bitmap
			BitmapCache bitmap = sHardBitmapCache.get(key);
			if (bitmap != null && !bitmap.bitmap.isRecycled()) {
				return bitmap;
			} else {
				sHardBitmapCache.remove(key);
			}
		}
		synchronized (sSoftBitmapCache) {
			// 如果硬引用没有被找到，则查找软引用的缓存
			SoftReference<BitmapCache> bitmapReference = sSoftBitmapCache
					.get(key);
			if (bitmapReference != null) {
				// 从软引用中取得图片
				BitmapCache bitmap = bitmapReference.get();
				if (bitmap != null && !bitmap.bitmap.isRecycled())
					return bitmap;
				// 如果找到的图片已经被回收，就从集合中移除它
				else {
					Log.v(TAG, "soft reference 已经被回收");
					sSoftBitmapCache.remove(key);
				}
			}
			return null;
		}
	}

	/**
	 * Removing from the hard cache triggers entryRemoved, so the bitmap moves into the soft map
	 * and getBitmap can still return it.
	 */
	public void removeBitmap(String key) {
		sHardBitmapCache.remove(key);
	}

	/**
	 * 从网络下载图片到本地
	 * 
	 * @param url
	 * @param fileName
	 * @param sizeType
	 * @return 是否下载成功
	 */
	private boolean downloadImage(String url, String fileName, int sizeType) {
		boolean success = false;
		// fileName may contain subdirectory segments, which is why the file's own parent directory
		// is created below as well as imageDir.
		String fileUrl = imageDir.getAbsolutePath() + "/" + fileName;
		File outFile = new File(fileUrl);

		if (!imageDir.exists()) {
			imageDir.mkdirs();
		}

		if (!outFile.getParentFile().exists()) {
			outFile.getParentFile().mkdirs();
		}

		YouthHttpClient youthHttpClient = new YouthHttpClient(url, context);

		InputStream inputStream = null;
		try {
			// Success needs a non-null stream saved without an exception; any exception returns
			// false, and finally still closes the stream.
			inputStream = youthHttpClient.get();
			if (inputStream != null) {
				IOUtil.saveInputStreamAsFile(inputStream, outFile);
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			IOUtil.closeIOStream(inputStream);
		}
		return success;
	}

	/**
	 * A zero-length file counts as absent, so an empty leftover file is queued for download again.
	 */
	private boolean isImageExist(String fileName) {
		File file = new File(imageDir.getAbsoluteFile() + "/" + fileName);
		if (file.exists() && file.length() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the placeholder while the image is not yet loaded; the listener fires later, once a
	 * queued download succeeds.
	 */
	public Bitmap loadImageWithDefault(String url, String fileName,
			ImageCacheListener listener) {
		Bitmap bitmap = loadImage(url, fileName, 1, listener, null);
		if (bitmap == null)
			bitmap = defaultBitmap;
		return bitmap;
	}

	public Bitmap loadImageWithDefault(String url, String fileName,
			Options options, ImageCacheListener listener) {
		Bitmap bitmap = loadImage(url, fileName, 1, listener, options);
		if (bitmap == null)
			bitmap = defaultBitmap;
		return bitmap;
	}

	/**
	 * Same as loadImageWithDefault but falls back to the category placeholder.
	 */
	public Bitmap loadImageWithDefaultForCategory(String url, String fileName,
			Options options, ImageCacheListener listener) {
		Bitmap bitmap = loadImage(url, fileName, 1, listener, options);
		if (bitmap == null)
			bitmap = defaultBitmapForCategory;
		return bitmap;
	}

	public Bitmap loadImage(String url, String filePath,
			ImageCacheListener listener) {
		return loadImage(url, filePath, 1, listener, null);
	}

	public Bitmap loadImage(String url, String filePath, Options options,
			ImageCacheListener listener) {
		return loadImage(url, filePath, 1, listener, options);
	}

	/**
	 * Never decodes or queues anything; a hit also requires the cached options to match.
	 */
	public Bitmap loadImageFromCache(String fileName, Options options) {
		Bitmap bitmap = null;
		if (fileName != null) {
			BitmapCache bitmapCache = getBitmap(fileName);
			if (bitmapCache != null && bitmapCache.equals(options)
					&& !bitmapCache.bitmap.isRecycled())
				bitmap = bitmapCache.bitmap;
		}
		return bitmap;
	}

	/**
	 * Unlike loadImageFromCache, this ignores options and returns any cached bitmap for the name.
	 */
	public Bitmap loadImageFromCacheWithDefault(String fileName, Options options) {
		Bitmap bitmap = null;
		if (fileName == null)
			bitmap = defaultBitmap;
		else {

			BitmapCache bitmapCache = getBitmap(fileName);

			if (bitmapCache != null && !bitmapCache.bitmap.isRecycled()) {
				bitmap = bitmapCache.bitmap;
			} else {
				bitmap = defaultBitmap;
			}
		}
		return bitmap;
	}

	/**
	 * 加载图片,如果缓存和文件系统中都没有,则加入下载队列
	 * 
	 * @param url
	 * @param fileName
	 * @param sizeType
	 * @param listener
	 * @param options
	 * @return
	 */
	public synchronized Bitmap loadImage(String url, String fileName,
			int sizeType, ImageCacheListener listener, Options options) {

		Bitmap result = null;
		if (fileName == null)
			return null;

		// Tries a cached bitmap with matching options first, then decodes the local file, and only
		// when neither works queues a download.
		BitmapCache bitmapCache = getBitmap(fileName);

		if (bitmapCache != null && bitmapCache.equals(options))
			result = bitmapCache.bitmap;
		else if (isImageExist(fileName)) {

			Log.v(TAG, "Load image from file. " + fileName);

			String fileUrl = imageDir.getAbsolutePath() + "/" + fileName;
			// A bounds-only decode fills outWidth, outHeight and outMimeType without allocating
			// pixels.
			factory.inSampleSize = 1;
			factory.inJustDecodeBounds = true;
			synchronized (factory) {

				result = BitmapFactory.decodeFile(fileUrl, factory);
				int outWidth = 0, outHeight = 0;
				if (options != null) {
					Log.d(TAG, options.toString());

					outHeight = 0;
					outWidth = 0;

					// options.height is a float, so the division is floating point: a 1000x800
					// (height x width) file with options 200x300 gives ceil(5.0) = 5 and
					// ceil(2.67) = 3.
					if (options.height > 0) {
						outHeight = (int) (Math.ceil(factory.outHeight
								/ options.height));
					}
					if (options.width > 0) {
						outWidth = (int) Math
								.ceil((factory.outWidth / options.width));
					}

					// The larger ratio wins, here inSampleSize 5; when neither ratio exceeds 1 the
					// size stays 1 and the image is decoded at full size.
					if (outHeight > 1 || outWidth > 1) {
						if (outHeight > outWidth)
							factory.inSampleSize = outHeight;
						else
							factory.inSampleSize = outWidth;
					}
				}

				long size = ((factory.outHeight * factory.outWidth)
						* (factory.outMimeType != null
								&& factory.outMimeType.equals("image/jpeg") ? 24
								: 32) / 8)
						/ (factory.inSampleSize == 0 ? 1 : factory.inSampleSize);

				// Switches to a real pixel decode that uses the inSampleSize chosen above.
				factory.inJustDecodeBounds = false;

				// 内存检查未启用,始终解码
				boolean isHaveMemory = true;
				if (isHaveMemory)
					result = BitmapFactory.decodeFile(fileUrl, factory);
				else
					Log.i(TAG, "not enough Memory");
			}
			// The new entry replaces any cached entry for this name that was decoded with other
			// options.
			if (result != null) {
				bitmapCache = new BitmapCache();
				bitmapCache.bitmap = result;
				bitmapCache.options = options;
				putBitmap(fileName, bitmapCache);
			} else {
				// Zero bounds mean the file could not be read as an image, so it is deleted and
				// downloaded again; if bounds were read but the decode still failed, the file is
				// kept and nothing is queued.
				if (factory.outHeight < 1 && factory.outWidth < 1) {
					Log.i(TAG, "delete file:" + fileName);
					File f = new File(imageDir.getAbsolutePath() + "/"
							+ fileName);
					f.delete();

					if (!compareTask(fileName))
						addTask(url, fileName, sizeType, listener, options);

				} else {
					Log.d(TAG, "bitmap ==null && outHeight>1 && out width >1");
				}
			}
		} else {
			// 下载图片
			if (!compareTask(fileName))
				addTask(url, fileName, sizeType, listener, options);
		}
		// Null whenever a download was queued or the decode failed.
		return result;
	}

	/**
	 * 添加下载任务
	 * 
	 * @param url
	 * @param name
	 *            这里作文件名
	 * @param sizeType
	 * @param listener
	 * @param options
	 */
	public void addTask(String url, String name, int sizeType,
			ImageCacheListener listener, Options options) {
		// No duplicate check here; loadImage calls compareTask first. Tasks go to the tail, which
		// is also where the dispatcher takes them from.
		Task task = new Task();
		task.url = url;
		task.isSuccess = false;
		task.fileName = name;
		task.sizeType = sizeType;
		task.listener = listener;
		task.options = options;

		synchronized (downloadQueue) {
			downloadQueue.add(task);
		}
	}

	/**
	 * 删除下载的任务
	 * 
	 * @param task
	 */
	public void removeTask(Task task) {
		// Task does not override equals, so this removes only that same Task object.
		synchronized (downloadQueue) {
			downloadQueue.remove(task);
		}
	}

	/**
	 * 查询当前的时候有这个名字的task
	 * 
	 * @param name
	 * @return
	 */
	public boolean compareTask(String name) {
		// Matches on fileName only. A task already handed to a DownLoadThread is no longer in the
		// queue, so the same file can be queued again while it downloads.
		synchronized (downloadQueue) {
			for (int i = 0; i < downloadQueue.size(); i++) {
				Task t = downloadQueue.get(i);
				if (t.fileName.equals(name)) {
					return true;
				}
			}
		}
		return false;
	}

	public void clearAll() {
		Log.i(TAG, "clearAll");
		synchronized (downloadQueue) {
			downloadQueue.clear();
		}

		// evictAll pushes every hard entry into the soft map through entryRemoved, so the soft map
		// must be cleared after it, not before.
		sHardBitmapCache.evictAll();
		sSoftBitmapCache.clear();

		System.gc();
		Runtime.getRuntime().gc();

	}

	/**
	 * Runs until destroy, starting at most one download per pass.
	 */
	private class ListenerExceutor extends Thread {
		@Override
		public void run() {

			Task task = null;
			while (isRunning) {
				task = null;

				synchronized (downloadQueue) {
					taskSize = downloadQueue.size();
					if (taskSize > 0 && downloadCount < MAX_DOWNLOAD_THREAD) {
						// Taking from the tail makes the queue last-in first-out, so the most
						// recent request is downloaded first.
						task = downloadQueue.removeLast();
					}
				}
				if (task != null) {
					// 启动线程
					new DownLoadThread(task)
							.setTaskFinishListener(new TaskFinishListener() {
								@Override
								public void onFinish(Task task) {
									// 下载结束,减少正在下载的线程数
									downloadCount--;
									Message msg = new Message();
									msg.obj = task;
									mUiHandler.sendMessage(msg);

									Log.d(TAG, "file: " + task.fileName
											+ " onFinish isSuccess:"
											+ task.isSuccess);
								}
							}).start();
				}
				try {
					// One pass per second, so at most one new download starts each second.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Downloads one Task; setTaskFinishListener must be called before start because run calls the
	 * listener without a null check.
	 */
	public class DownLoadThread extends Thread {
		private TaskFinishListener taskFinishListener;
		private Task task;

		public DownLoadThread(Task task) {
			this.task = task;
			// The count rises here, on the dispatcher thread, so the dispatcher's next check
			// already sees this download as running.
			downloadCount++;
		}

		@Override
		public void run() {
			// If destroy ran before this thread started, neither the download nor the listener
			// runs.
			if (isRunning) {
				task.isSuccess = downloadImage(task.url, task.fileName,
						task.sizeType);
				taskFinishListener.onFinish(task);
			}
			super.run();
		}

		public Task getTask() {
			return task;
		}

		public DownLoadThread setTaskFinishListener(
				TaskFinishListener taskFinishListener) {
			this.taskFinishListener = taskFinishListener;
			return this;
		}

	}

	public Bitmap getDefaultBitmap() {
		return defaultBitmap;
	}

	public Bitmap getDefaultBitmapForCategory() {
		return defaultBitmapForCategory;
	}

	/**
	 * Target size for decoding; a width or height of zero or less (default -1) is left out of the
	 * sample-size calculation.
	 */
	public static class Options {
		public float width = -1;
		public float height = -1;

		public String toString() {
			return "Options --> witdh:" + width + " height:" + height;
		}
	}

	/**
	 * The dispatcher leaves its loop after its current sleep; downloads already running still
	 * finish.
	 */
	public void destroy() {
		isRunning = false;
	}
}
