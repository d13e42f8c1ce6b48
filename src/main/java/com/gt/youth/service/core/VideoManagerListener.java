package com.gt.youth.service.core;

/**
 * Callback for download state changes. VideoManager itself signals through a local broadcast.
 */
public interface VideoManagerListener {
	/**
	 * Will be called when the download state change.
	 */
	void onDownloadStatusChanged();
}
