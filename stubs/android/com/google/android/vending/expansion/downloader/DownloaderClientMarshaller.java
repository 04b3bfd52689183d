/*
 * Stand-in for the Play expansion-file downloader library's DownloaderClientMarshaller together
 * with its download service, run in-process. A download first needs Google Play's licence for the
 * app (the licensing stand-in, which always refuses), so it ends in STATE_FAILED_UNLICENSED and
 * nothing is downloaded. Connected clients get each state and, on connecting, the current state
 * and progress.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.util.ArrayList;
import java.util.List;

public class DownloaderClientMarshaller {

	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;

	private static int state = IDownloaderClient.STATE_IDLE;
	private static final DownloadProgressInfo progress = new DownloadProgressInfo(0, 0);
	private static final List<IDownloaderClient> clients = new ArrayList<IDownloaderClient>();

	public static int startDownloadServiceIfRequired(Context context) {
		setState(IDownloaderClient.STATE_FETCHING_URL);
		new LicenseChecker(context).checkAccess(new LicenseCheckerCallback() {
			public void dontAllow(int reason) {
				setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
			}
		});
		return LVL_CHECK_REQUIRED;
	}

	public static IStub CreateStub(final IDownloaderClient client) {
		return new IStub() {
			public void connect(Context c) {
				if (!clients.contains(client)) {
					clients.add(client);
				}
				client.onDownloadStateChanged(state);
				client.onDownloadProgress(progress);
			}

			public void disconnect(Context c) {
				clients.remove(client);
			}
		};
	}

	private static void setState(int newState) {
		state = newState;
		for (IDownloaderClient client : new ArrayList<IDownloaderClient>(clients)) {
			client.onDownloadStateChanged(newState);
		}
	}
}
