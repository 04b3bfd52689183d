/*
 * Stand-in for the Play expansion-file downloader library's progress report: bytes so far of the
 * whole download.
 */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {

	public long mOverallTotal;
	public long mOverallProgress;

	public DownloadProgressInfo(long overallTotal, long overallProgress) {
		mOverallTotal = overallTotal;
		mOverallProgress = overallProgress;
	}
}
