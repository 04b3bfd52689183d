/*
 * Tracks the expansion-file download in public fields that the game polls. The constructor either
 * reports an existing file of the expected size as complete, or starts the download service and
 * connects a stub. Through that stub the service's state and progress callbacks land here.
 */
package com.evvilio.cslib.googledownloader;

import com.evvilio.cslib.PolarClient;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;

/**
 * Downloads the main expansion file and keeps the download's state (an IDownloaderClient STATE_*
 * value as text) and progress in bytes for the game.
 */
public class Downloader implements IDownloaderClient {

	/**
	 * Empty until the first state arrives; for example STATE_COMPLETED is stored as its number in
	 * text form.
	 */
	public String current_state = "";
	public long progress_now = 0;
	public long progress_total = 0;

	private PolarClient m_activity;
	private IStub m_stub;

	public Downloader(PolarClient activity, int version, Long bytes) {
		m_activity = activity;
		String fileName = Helpers.getExpansionAPKFileName(activity, true, version);
		// A file with the right name and size skips the service: progress is set to bytes of bytes
		// and the state to completed.
		if (Helpers.doesFileExist(activity, fileName, bytes, false)) {
			onDownloadProgress(new DownloadProgressInfo(bytes, bytes));
			onDownloadStateChanged(STATE_COMPLETED);
			return;
		}
		if (DownloaderClientMarshaller.startDownloadServiceIfRequired(activity) != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
			m_stub = DownloaderClientMarshaller.CreateStub(this);
			m_stub.connect(activity);
		}
	}

	public void onDownloadStateChanged(int newState) {
		current_state = String.valueOf(newState);
	}

	public void onDownloadProgress(DownloadProgressInfo progress) {
		progress_now = progress.mOverallProgress;
		progress_total = progress.mOverallTotal;
	}

	public void onResume() {
		// m_stub is set only when the service was started, so these calls do nothing otherwise.
		if (m_stub != null) {
			m_stub.connect(m_activity);
		}
	}

	public void onStop() {
		if (m_stub != null) {
			m_stub.disconnect(m_activity);
		}
	}

	public void onDestroy() {
		onStop();
		m_stub = null;
	}
}
