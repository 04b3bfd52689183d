/*
 * Stand-in for the Play expansion-file downloader library's client stub: connects an
 * IDownloaderClient to the download service's reports.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;

public interface IStub {

	void connect(Context c);

	void disconnect(Context c);
}
