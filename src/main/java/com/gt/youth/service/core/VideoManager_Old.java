/*
 * Plays a video from a finished local copy when one exists, or else streams it from its link, and
 * downloads videos one after another on a background AsyncTask. A download() call files a Task
 * under a key taken from the link's last path segment. The key goes into the mKeys list, which
 * sets the order, and into the mDownloadQueue map, which finds the task by key. A Downloader is
 * started when none is running. Its loop takes keys in order, writes each video to a ".temp" file,
 * and hands the result to the UI thread, where the size check, the rename and the listener
 * callbacks happen. init must run before getInstance returns anything but null.
 */
package com.gt.youth.service.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.gt.common.util.Log;
import com.gt.youth.Constants;
import com.gt.youth.R;
import com.gt.youth.YouthApplication;
import com.gt.youth.activity.VideoPlayerActivity;
import com.gt.youth.ga.GaManager;
import com.gt.youth.item.ItemShareDialog;
import com.gt.youth.pojo.data.IVideo;
import com.gt.youth.pojo.data.VideoVO;
import com.gt.youth.util.CommonUtil;
import com.gt.youth.util.YouthHttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoManager_Old {
	private final String TAG = "VideoManager_Old";
	/**
	 * Set to true by playVideo and changed afterwards only through setIsPlayingVideo.
	 */
	private boolean mIsPlayingVideo;
	private YouthApplication mApplication;
	/**
	 * Keeps the Downloader loop running and allows the download toasts; destroyDownloader clears
	 * it.
	 */
	private boolean mRunning;
	private Downloader mDownloader;
	/**
	 * Holds the same keys as mDownloadQueue, in the order they will be downloaded; additions and
	 * removals lock mKeys first.
	 */
	private List<String> mKeys;
	private Map<String, Task> mDownloadQueue;
	/**
	 * The task the background loop is downloading; it is null between items and after
	 * cancellation.
	 */
	private Task mCurrentTask;
	private static VideoManager_Old instance;
	/**
	 * Pairs a key with the video and listener to notify; download and update may replace both
	 * while the task waits or runs, so callbacks reach the latest caller.
	 */
	private class Task{
		public String key;
		public IVideo video;
		public DownloadListener listener;
	}
	
	private VideoManager_Old(YouthApplication applicaiton){
		mKeys = new ArrayList<String>();
		mDownloadQueue = new HashMap<String, Task>();
		mApplication = applicaiton;
	}
	
	/**
	 * Only the first call creates the instance; later calls ignore their argument.
	 */
	public static void init(YouthApplication application){
		if(instance == null)
			instance = new VideoManager_Old(application);
	}
	
	public static VideoManager_Old getInstance(){
		return instance;
	}

	/**
	 * Builds the key the same way the Downloader names finished files, so a completed download is
	 * found here and played through a file Uri instead of the network.
	 */
	public void playVideo(Activity activity,IVideo video) {
		Log.d(TAG, "playVideo>>>");
		boolean isVideoDownloaded = false;
		if (video == null || CommonUtil.isNull(video, video.getVideoLink()))
			return;
		//Link to local.
		String link = video.getVideoLink();
		String key = link.substring(link.lastIndexOf("/") + 1);
		String localPath;
		if (mApplication.isPad())
			localPath = Constants.PATH_LOCAL_VIDEO_LIBRARY + "pad";
		else
			localPath = Constants.PATH_LOCAL_VIDEO_LIBRARY + "phone";
		
		File folder = new File(localPath);
		if(!folder.exists())
			folder.mkdirs();
		File localFile = new File(folder, key);
		Log.d(TAG, "Locating file: " + localFile.getAbsolutePath());
		Uri uri;
		if (localFile.exists()) {
			Log.d(TAG, "Play video from local.");
			isVideoDownloaded = true;
			try {
				uri = Uri.fromFile(localFile);
			} catch (NullPointerException e) {
				e.printStackTrace();
				return;
			}
		} else {
			if (!CommonUtil.isNetworkAvailable(mApplication)) {
				CommonUtil.showConnectNetworkExceptionDialog(activity, null);
				return;
			}
			try {
				uri = Uri.parse(link);
			} catch (NullPointerException e) {
				e.printStackTrace();
				return;
			}
		}
		mIsPlayingVideo = true;
		Intent i = new Intent(activity,
				VideoPlayerActivity.class);
		// Only VideoVO items are tracked and pass their code to the player.
		if (video instanceof VideoVO) {
			GaManager.trackPageCategoriesDetail(((VideoVO)video).getProject_code(), ((VideoVO)video).getCategory_code());
			GaManager.trackEventContentDetailVideoPlaying(video.getCode(), video.getName());
			i.putExtra("extra_video_code", video.getCode());
		}
		i.putExtra("extra_video_uri", uri);
		// Tells the player whether the Uri points to a local file or to the remote link.
		i.putExtra("extra_play_video_on_local",
				isVideoDownloaded);
		Log.i(TAG, "playVideo>>>startActivityForResult");
		activity.startActivity(i);
	}
	
	/**
	 * Download states run 0 → 1 → 2 → 3, with failures returning to 0; a video already downloading
	 * or done is ignored.
	 */
	public void download(Activity activity,IVideo video, DownloadListener l){
		// States: 0 default, 1 queuing, 2 downloading, 3 download complete.
		if (video == null
				|| video.getDownloadState() == 2
				|| video.getDownloadState() == 3)
			return;
		
		if (video != null) {
			String link = video.getVideoLink();
			String key = null;
			if (CommonUtil.isNull(link))
				return;
			try {
				key = link.substring(link.lastIndexOf("/") + 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			GaManager.trackEventContentDetailVideoDownload(video.getCode(), video.getName());
			// If this key is being downloaded now, the running task's video and listener are
			// swapped for the caller's.
			if (mCurrentTask != null) {
				synchronized (mCurrentTask) {
					if (mCurrentTask.key.equals(key)) {
						mCurrentTask.video = video;
						mCurrentTask.listener = l;
					}
				}
			}
			// Calling download again for a key that is still waiting removes it from both
			// collections and reports onFail with state 0, so a second call cancels a queued item.
			if (key == null || mDownloadQueue.containsKey(key)) {
				synchronized (mKeys) {
					synchronized (mDownloadQueue) {
						mKeys.remove(key);
						mDownloadQueue.remove(key);
						if (l != null) {
							video.setDownloadState(0);
							l.onFail(video);
						}
					}
				}
				return;
			}

			video.setDownloadState(1);
			if (l != null)
				l.onQueuing(video);

			synchronized (mKeys) {
				mKeys.add(key);
				Task t = new Task();
				t.video = video;
				t.listener = l;
				t.key = key;
				mDownloadQueue.put(key, t);
			}
			// A new Downloader starts only when none exists or the last one was cancelled;
			// otherwise the running loop picks up the new key.
			if (mDownloader == null || mDownloader.isCancelled()) {
				mRunning = true;
				mDownloader = new Downloader();
				mDownloader.execute((Void) null);
			}
		}
	}
	
	/**
	 * Rebinds a caller's video and listener to any task for the same key and fires the callback
	 * that matches its state; l must be non-null whenever a callback is reached.
	 */
	public void update(IVideo video, DownloadListener l) {
		Log.d(TAG, "onUpdate ...." + video.getName() +" states");
		String link = video.getVideoLink();
		String key = null;
		if (CommonUtil.isNull(link))
			return;
		
		try {
			key = link.substring(link.lastIndexOf("/") + 1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The running task is checked first, then the queue, then the video's own state.
		if (mCurrentTask != null && mCurrentTask.key.equals(key)) {
			synchronized (mCurrentTask) {
				Log.d(TAG, "State >> downloading");
				mCurrentTask.video = video;
				mCurrentTask.listener = l;
				l.onDownloading(video);
			}
		} else if (key != null && mDownloadQueue != null
				&& mDownloadQueue.containsKey(key)) {
			Log.d(TAG, "State >> onQueue..");
			for (String k : mKeys) {
				if (key.equals(k)) {
					Task t = mDownloadQueue.get(key);
					t.video = video;
					t.listener = l;
					l.onQueuing(video);
					return;
				}
			}
		} else if (video.getDownloadState() == 0) {
			Log.d(TAG, "State >> onStagnate ..");
			l.onFail(video);
		} else if (video.getDownloadState() == 3) {
			Log.d(TAG, "State >> download completed ..");
			l.onDownloaded(video);
		} else if (video.getDownloadState() == 1
				&& !mDownloadQueue.containsKey(key)) {
			video.setDownloadState(0);
			l.onFail(video);
		}
	}
	
	public void share(Activity activity,IVideo video){
		ItemShareDialog mShareDialog = new ItemShareDialog(activity);
		mShareDialog.setShareObject(video);
		mShareDialog.show();
	}
	
	public boolean isPlayingVideo() {
		return mIsPlayingVideo;
	}

	public void setIsPlayingVideo(boolean isPlayingVideo) {
		mIsPlayingVideo = isPlayingVideo;
	}
	
	/**
	 * Stops the loop, closes the current HTTP client and cancels the task; cancellation runs
	 * onCancelled, which resets queued videos to state 0.
	 */
	public void destroyDownloader(){
		mRunning = false;
		if(mDownloader != null){
			mDownloader.stopDownload();
			mDownloader.cancel(true);
		}
		mCurrentTask = null;
		mKeys.clear();
		mDownloadQueue.clear();
	}
	
	public Downloader getDownloader(){
		return mDownloader;
	}
	
	/**
	 * Progress values are Objects so that one update can carry a state, a listener, a video, a
	 * file, a length and a key.
	 */
	public class Downloader extends AsyncTask<Void, Object, Void> {
		
		private IVideo mVideo;
		private YouthHttpClient mClient;

		@Override
		protected void onProgressUpdate(Object... values) {
			// The values are ordered as state, listener, the item's video (mVideo may already be
			// the next item's), and then, for state 3 only, the temp file, the content length and
			// the key.
			int state = (Integer) values[0];
			DownloadListener l = null;
			if (values.length > 1)
				l = (DownloadListener) values[1];
			IVideo video = (IVideo) values[2];
			if (state == 2) {
				if (l != null)
					l.onDownloading(video);
			} else if (state == 3) {
				File file = (File)values[3];
				int contentLength = (Integer)values[4];
				String realName = (String)values[5];
				Log.d(TAG, "Size euquals? " + contentLength + " -> " + file.length());
				// Example: a content length of 1048576 with a 1048576-byte "clip.mp4.temp" renames
				// the file to "clip.mp4", which playVideo then finds. A length of 0 or less counts
				// as a failure.
				if (contentLength > 0 && contentLength == file.length()) {
					File realFile = new File(file.getParentFile(), realName);
					if (file.renameTo(realFile)) {
						if (l != null)
							l.onDownloaded(video);
						if (mRunning)
							Toast.makeText(mApplication.getBaseContext(),
								R.string.tip_download_successful, Toast.LENGTH_SHORT).show();
					} else {
						// Rename to real filename failed, report as failed.
						publishProgress(0, l, video);
					}
				} else {
					// ContentLength not equals to file size, report as failed.
					publishProgress(0, l, video);
				}
			} else {
				// A failure found after the download loop set state 3 resets it, so it can be retried.
				video.setDownloadState(0);
				if (l != null)
					l.onFail(video);
				
				if (mRunning)
					Toast.makeText(mApplication.getBaseContext(), R.string.tip_download_fail, 
							Toast.LENGTH_SHORT).show();
			}
			super.onProgressUpdate(values);
		}
		
		/**
		 * Runs off the UI thread and polls mKeys until mRunning is false; when the list is empty
		 * it loops again at once.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			String localPath;
			if (mApplication.isPad())
				localPath = Constants.PATH_LOCAL_VIDEO_LIBRARY + "pad";
			else
				localPath = Constants.PATH_LOCAL_VIDEO_LIBRARY + "phone";
			File dir = new File(localPath);
			if(!dir.exists())
				dir.mkdirs();
			while (mRunning) {
				
				String key = null;
				
				synchronized (mKeys) {
					if (mKeys.size() > 0) {
						key = mKeys.remove(0);
						// The task leaves both collections here, so download and update find it
						// only through mCurrentTask while it runs.
						mCurrentTask = mDownloadQueue.remove(key);
						mVideo = mCurrentTask.video;
					}
				}
				
				if (key == null || mVideo == null)
					continue;
				
				// Update download state!
				int finalState = 2;
				mVideo.setDownloadState(finalState);
				publishProgress(finalState, mCurrentTask.listener, mVideo);
				// Writing under the ".temp" name means playVideo never sees a partial file under
				// the real name; a leftover temp from an earlier attempt is deleted first.
				File file = new File(dir, key + ".temp");
				if (file.exists()) {
					Log.e(TAG, "File exists, to be delete.");
					file.delete();
				}
				Log.d(TAG, "To be download video >> " + mVideo.getVideoLink());
				try {
					mClient = new YouthHttpClient(mVideo.getVideoLink(),
							mApplication);
					mClient.get(file.getAbsolutePath());
					finalState = 3;
					mVideo.setDownloadState(finalState);
					// The size check and rename happen on the UI thread, in onProgressUpdate's
					// state-3 branch.
					publishProgress(finalState, mCurrentTask.listener, mVideo,
							file, mClient.getContentLength(), key);
					mCurrentTask = null;
					Log.d(TAG, "Download success.");
					// Pauses for one second between items.
					Thread.sleep(1000);
				} catch (Exception e) {
					Log.e(TAG, "Download fail with an exception!!");
					finalState = 0;
					mVideo.setDownloadState(finalState);
					publishProgress(finalState, mCurrentTask.listener, mVideo);
					mCurrentTask = null;
					e.printStackTrace();
				} finally {
					// This runs on every path and leaves the state at 0 on failure. State 3 was set
					// before the size check, which resets it to 0 when the check fails.
					if (finalState != 3)
						mVideo.setDownloadState(finalState);
					mCurrentTask = null;
				}
			}
			
			// Stopped: drop all pending tasks.
			mDownloadQueue.clear();
			mKeys.clear();
			return null;
		}
		
		/**
		 * Both onCancelled overloads end in the same state reset.
		 */
		protected void onCancelled(Void result) {
			onCancelled();
		};
		
		protected void onCancelled() {
			Log.d(TAG, "onCancelled " + mVideo);
			if (mVideo != null)
				mVideo.setDownloadState(0);
			// Resets every video still waiting in the queue to state 0, along with the last one
			// taken by the loop.
			synchronized (mDownloadQueue) {
				for (String key : mDownloadQueue.keySet()) {
					Task task = mDownloadQueue.get(key);
					task.video.setDownloadState(0);
				}
				mCurrentTask = null;
			}
			super.onCancelled();
		};
		
		/**
		 * Closes and drops the current HTTP client.
		 */
		public void stopDownload(){
			if(mClient != null){
				mClient.closeHttpClient();
				mClient = null;
			}
		}
		
	}
	
	/**
	 * Callbacks match the states: onQueuing 1, onDownloading 2, onDownloaded 3, onFail 0; all of
	 * them run on the UI thread.
	 */
	public interface DownloadListener {
		void onDownloaded(IVideo video);
		void onDownloading(IVideo video);
		void onQueuing(IVideo video);
		void onFail(IVideo video);
	}
	
}
