// Part of the small replacement for the expansion file downloader (served by no registry here).
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
	int STATE_IDLE = 1;
	int STATE_COMPLETED = 2;
	int STATE_FAILED_UNLICENSED = 3;
	int STATE_FAILED = 4;

	void onServiceConnected(Messenger m);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
