// Part of the small replacement for the expansion file downloader (served by no registry here).
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
	public long mOverallTotal; // bytes
	public long mOverallProgress; // bytes
	public long mTimeRemaining; // milliseconds
	public float mCurrentSpeed; // KiB/s

	public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed) {
		mOverallTotal = overallTotal;
		mOverallProgress = overallProgress;
		mTimeRemaining = timeRemaining;
		mCurrentSpeed = currentSpeed;
	}
}
