/*
 * Forwards every download status broadcast to a VideoManagerListener without reading the intent,
 * so the listener must look up the new state itself. After onDestroy, broadcasts that still arrive
 * before unregistering call nothing.
 */
package com.gt.youth.service.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each download status broadcast of VideoManager to its listener. Register it with
 * LocalBroadcastManager for "com.gt.youth.broadcast.download_status_change".
 */
public class VideoManagerReceiver extends BroadcastReceiver {

	private VideoManagerListener mListener;

	public VideoManagerReceiver(VideoManagerListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (mListener != null) {
			mListener.onDownloadStatusChanged();
		}
	}

	/**
	 * Drops the listener; later broadcasts reach nobody.
	 */
	public void onDestroy() {
		mListener = null;
	}
}
