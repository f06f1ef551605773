// Part of the small replacement for the expansion file downloader (served by no registry here).
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
	/** Registers the client's messenger, which then gets the service's state. */
	void onClientUpdated(Messenger clientMessenger);
}
