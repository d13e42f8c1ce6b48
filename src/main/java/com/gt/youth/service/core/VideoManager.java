package com.gt.youth.service.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.gt.common.util.Log;
import com.gt.youth.Constants;
import com.gt.youth.R;
import com.gt.youth.YouthApplication;
import com.gt.youth.activity.VideoPlayerActivity;
import com.gt.youth.ga.GaManager;
import com.gt.youth.item.ItemShareDialog;
import com.gt.youth.pojo.data.HighlightVO;
import com.gt.youth.pojo.data.IVideo;
import com.gt.youth.pojo.data.VideoVO;
import com.gt.youth.util.CommonUtil;
import com.gt.youth.util.YouthHttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is used to manage the operations of all kinds of videos, such as play, download, share.
 *
 */
public class VideoManager {
	
	private final String TAG = "VideoManager";
	private YouthApplication mApplication;
	
	/**
	 * Null until init runs. getInstance returns null before that.
	 */
	private static VideoManager instance;
	
	/**
	 * Used to determine whether the manager is running or not
	 */
	private boolean isRunning;
	
	/**
	 * Currently downloading url
	 */
	private String mCurrentTaskUrl;
	
	/**
	 * The thread is used to manage the downloading tasks 
	 */
	private DownloadThread mDownloadThread;
	
	/**
	 * The downloaded list is used to search for the downloaded tasks faster.
	 */
	private Set<String> mDownloadedList = new HashSet<String>();
	
	/**
	 * The queue which is used to manage the waiting tasks.
	 */
	private List<String> mPreDownloadQueue = new ArrayList<String>();
	
	/**
	 * Constructor
	 */
	private VideoManager(YouthApplication applicaiton){
		// Must run on a thread with a Looper, because mToastHandler's no-argument Handler binds to
		// the constructing thread.
		this.mApplication = applicaiton;
	}
	
	public static void init(YouthApplication application) {
		// Later calls are ignored, so the first application passed is kept.
		if(instance == null)
			instance = new VideoManager(application);
	}
	
	public static VideoManager getInstance() {
		return instance;
	}
	
	/**
	 * This method must be called before applciation exists.
	 * It will stop all the download tasks and clear the downloading queue.
	 */
	public void destroyDownloader(){
		// Clearing isRunning lets the download loop exit. The downloaded set is emptied too, so
		// getDownloadState reports 0 until videos register again. A later download() starts a
		// fresh thread.
		this.isRunning = false;
		mCurrentTaskUrl = null;
		if(mDownloadThread != null){
			mDownloadThread.stopDownload();
			mDownloadThread = null;
		}
		mPreDownloadQueue.clear();
		mDownloadedList.clear();
	}
	
	/**
	 * Play the video, if the video file can be found in local disk, will play it directly,
	 * otherwise we will play it with a network video link.
	 * 
	 * @param activity The activity that starts the player.
	 * @param video The instance of VideoVO or HighlightVO.
	 */
	public void playVideo(Activity activity, IVideo video){
		Log.d(TAG, "playVideo>>>");
		if(video != null && !CommonUtil.isNull(video, video.getVideoLink())){
			String url = video.getVideoLink();
			// Get the file name of file.
			String fileName = CommonUtil.getMD5(url.getBytes());
			// Get the folder name, the video folder is named according to device type. There have 'pad' and 'phone'.
			String deviceType;
			// Uses Constants.isPad, while VideoVO and DownloadThread use mApplication.isPad().
			// Both must agree or the local file is missed.
			if(Constants.isPad){
				deviceType = "pad";
			} else {
				deviceType = "phone";
			}
			File dir = new File(Constants.PATH_LOCAL_VIDEO_LIBRARY + deviceType);
			// If it not exists, create it.
			if(!dir.exists()){
				dir.mkdirs();
			}
			File localVideo = new File(dir, fileName);
			Log.d(TAG, "Locating file: " + localVideo.getAbsolutePath());
			Uri uri;
			boolean isPlayFromLocal = false;
			// Ready to prepare the Intent for player.
			if(localVideo.exists()){
				Log.d(TAG, "Play video from local.");
				isPlayFromLocal = true;
				try {
					uri = Uri.fromFile(localVideo);
				} catch (NullPointerException e) {
					e.printStackTrace();
					return;
				}
			} else {
				// Network is checked only when streaming.
				if (!CommonUtil.isNetworkAvailable(mApplication)) {
					CommonUtil.showConnectNetworkExceptionDialog(activity, null);
					return;
				}
				try {
					uri = Uri.parse(url);
				} catch (NullPointerException e) {
					e.printStackTrace();
					return;
				}
				
			}
			Intent intent = new Intent(activity, VideoPlayerActivity.class);
			if (video instanceof VideoVO) { // Send Video playing GA action
				GaManager.trackPageCategoriesDetail(((VideoVO) video).getProject_code(), ((VideoVO) video).getCategory_code());
				GaManager.trackEventContentDetailVideoPlaying(video.getCode(), video.getName());
				// Only VideoVO passes its code to the player.
				intent.putExtra("extra_video_code", video.getCode());
			} else if (video instanceof HighlightVO) {
				GaManager.trackEventHighlightsVideoPlaying(video.getCode(), video.getName());
				GaManager.trackEventContentDetailVideoPlaying(video.getCode(), video.getName());
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			intent.putExtra("extra_video_uri", uri);
			intent.putExtra("extra_play_video_on_local", isPlayFromLocal);
			Log.i(TAG, "playVideo>>>startActivityForResult");
			activity.startActivity(intent);
		}
	}
	
	/**
	 * Open the share dialog, user can choose which way to share video link.
	 * 
	 * @param activity Current activity.
	 * @param video The instance of VideoVO or HighlightVO.
	 */
	public void share(Activity activity, IVideo video){
		ItemShareDialog mShareDialog = new ItemShareDialog(activity);
		mShareDialog.setShareObject(video);
		mShareDialog.show();
	}
	
	/**
	 * Shows the toast whose string resource id is in arg1.
	 */
	private final Handler mToastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A zero arg1 shows nothing.
			if(msg.arg1 > 0){
				Toast.makeText(mApplication, msg.arg1, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/** This method will start downloading the video specified by '<code>video</code>'.
	 * If the video is already waiting in the queue, it is removed from the queue instead.
	 * 
	 * @param video The instance of VideoVO or HighlightVO.
	 */
	public void download(IVideo video) {
		// Running (2) and downloaded (3) are ignored. A second call for a waiting video removes it
		// from the queue.
		if (video == null || video.getDownloadState() > 1) {
			return;
		}
		if (video instanceof HighlightVO) {
			GaManager.trackEventHighlightsVideoDownload(video.getCode(), video.getName());
			GaManager.trackEventContentDetailVideoDownload(video.getCode(), video.getName());
		} else {
			GaManager.trackEventContentDetailVideoDownload(video.getCode(), video.getName());
		}
		if (mPreDownloadQueue.contains(video.getVideoLink())) {
			Log.d(TAG, "Find it");
			synchronized (mPreDownloadQueue) {
				mPreDownloadQueue.remove(video.getVideoLink());
			}
			notifyDownloadStatusChanged();
		} else {
			Log.d(TAG, "Perpare to download");
			String url = video.getVideoLink();
			// A link that is current, queued or already downloaded is not queued again.
			if(url != null && !url.equals(mCurrentTaskUrl) && !mPreDownloadQueue.contains(url) && !mDownloadedList.contains(url)){
				synchronized (mPreDownloadQueue) {
					Log.d(TAG, "in queue");
					mPreDownloadQueue.add(url);
				}
				notifyDownloadStatusChanged();
				// One thread serves the whole queue. It keeps polling after the queue empties,
				// until destroyDownloader.
				if (mDownloadThread == null) {
					isRunning = true;
					mDownloadThread = new DownloadThread();
					mDownloadThread.start();
				}
			}
		}
	}
	
	/**
	 * Put the video link into the downloaded list.
	 * 
	 * @param video {@link VideoVO} or {@link HighlightVO} 
	 */
	public void putInDownloadedList(IVideo video) {
		if (video != null && video.getVideoLink() != null) {
			// Stored trimmed, so untrimmed links will not match the set.
			String url = video.getVideoLink().trim();
			synchronized (mDownloadedList) {
				mDownloadedList.add(url);
			}
		}
	}
	
	/**
	 * Returns the state of downloading video
	 * 
	 * @param video The instance of VideoVO or HighlightVO.
	 * @return 0 none, 1 waiting, 2 running, 3 downloaded
	 */
	public synchronized int getDownloadState(IVideo video) {
		// Running beats waiting, which beats downloaded. A null video or link gives 0.
		int state = 0;
		if (video != null) {
			String url = video.getVideoLink();
			// The download thread moves a link from the queue to the current task under the
			// queue's lock, so both are read under it.
			if(url != null){
				synchronized (mPreDownloadQueue) {
					if (url.equals(mCurrentTaskUrl)) {
						state = 2;
					} else if (mPreDownloadQueue.contains(url)) {
						state = 1;
					} else if (mDownloadedList.contains(url)){
						state = 3;
					}
				}
			}
		}
		return state;
	}
	
	public synchronized void notifyDownloadStatusChanged() {
		Log.d(TAG, "notifyDownloadStatusChanged");
		// Listeners must register with LocalBroadcastManager for this action.
		LocalBroadcastManager.getInstance(mApplication).sendBroadcast(new Intent("com.gt.youth.broadcast.download_status_change"));
	}
	
	/**
	 * Downloads the queued videos one at a time in the background.
	 */
	private class DownloadThread extends Thread {
		
		private YouthHttpClient mHttpClient;
		
		/**
		 * Takes links from the head of the queue one at a time and polls every 300 ms while idle.
		 */
		@Override
		public void run() {
			String deviceType;
			if(mApplication.isPad()){
				deviceType = "pad";
			} else {
				deviceType = "phone";
			}
			String dirPath = Constants.PATH_LOCAL_VIDEO_LIBRARY + deviceType;
			File dir = new File(dirPath);
			if (!dir.exists())
				dir.mkdirs();
			// A thread that destroyDownloader replaced stops, even when a new one set isRunning again.
			while (isRunning && mDownloadThread == this) {
				int size;
				synchronized (mPreDownloadQueue) {
					size = mPreDownloadQueue.size();
				}
				if (size > 0) {
					String url;
					synchronized (mPreDownloadQueue) {
						url = mPreDownloadQueue.remove(0);
						if (url != null)
							mCurrentTaskUrl = url;
					}
					if (url != null) {
						Log.d(TAG, "Current task url : " + mCurrentTaskUrl);
						notifyDownloadStatusChanged();
						mHttpClient = new YouthHttpClient(url, mApplication);
						int tipResId = 0;
						try {
							// Data goes to <md5>.temp and is renamed only after its size is
							// checked.
							File tempFile = getSaveTempFile(dir, url);
							mHttpClient.get(tempFile.getAbsolutePath());
							// Current task finished.
							mCurrentTaskUrl = null;
							if(renameTempFileToSaveFile(tempFile, url)){
								synchronized (mDownloadedList) {
									mDownloadedList.add(url);
								}
								tipResId = R.string.tip_download_successful;
							} else {
								tipResId = R.string.tip_download_fail;
							}
						} catch (Exception e) {
							e.printStackTrace();
							mCurrentTaskUrl = null;
							tipResId = R.string.tip_download_fail;
						} finally {
							notifyDownloadStatusChanged();
							// The string id goes in both arg1 and arg2. The handler reads arg1.
							mToastHandler.sendMessage(Message.obtain(mToastHandler, 0, tipResId, tipResId));
						}
					}
				} else {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		/**
		 * Does nothing until a request has been made, so destroyDownloader clears isRunning
		 * itself.
		 */
		public void stopDownload() {
			if (mHttpClient != null) {
				isRunning = false;
				mHttpClient.closeHttpClient();
				mHttpClient = null;
			}
		}
		
		/**
		 * Get temp file object according to the url
		 * 
		 * @param dir The folder of the file.
		 * @param url The video link.
		 * @return The temp file.
		 */
		private File getSaveTempFile(File dir, String url) {
			String key = CommonUtil.getMD5(url.getBytes());
			File file = new File(dir, key + ".temp");
			// Abnormal cases, to be delete.
			if (file.exists()) {
				Log.e(TAG, "File exists, to be delete.");
				file.delete();
			}
			return file;
		}

		/**
		 * Rename temp file to save file
		 * 
		 * @param tempFile
		 * @param url
		 */
		private boolean renameTempFileToSaveFile(File tempFile, String url) {
			boolean flag = false;
			String key = CommonUtil.getMD5(url.getBytes());
			// Length reported by this thread's last request. The rename happens only when it is
			// positive and equals the file size, so an unknown length always counts as a failure.
			int remoteFileSize = mHttpClient.getContentLength();
			if (tempFile.exists()) {
				Log.d(TAG, "Size euquals? " + remoteFileSize + " -> " + tempFile.length());
				if (remoteFileSize > 0 && remoteFileSize == tempFile.length()) {
					File realFile = new File(tempFile.getParent(), key);
					// Removed first because File.renameTo can fail when the target already exists.
					if (realFile.exists()) {
						realFile.delete();
					}
					flag = tempFile.renameTo(realFile);
				}
			}
			return flag;
		}
	}
}
