// Part of the small replacement for the expansion file downloader (served by no registry here):
// names, places and states of the expansion files, and the texts of a download's progress.
package com.google.android.vending.expansion.downloader;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class Helpers {
	/** main.<versionCode>.<package>.obb, or patch. for the patch file. */
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	/** The file's path in <external storage>/Android/obb/<package>/. */
	public static String generateSaveFileName(Context c, String fileName) {
		return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + c.getPackageName() + "/" + fileName).getPath();
	}

	/** 1 when the saved file is missing, 2 when it can't be read, 0 otherwise. */
	public static int getFileStatus(Context c, String fileName) {
		File file = new File(generateSaveFileName(c, fileName));
		if (!file.exists())
			return 1;
		return file.canRead() ? 0 : 2;
	}

	public static boolean canWriteOBBFile(Context c) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& c.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	/** Progress and total in bytes, shown in MiB. */
	public static String getDownloadProgressStringNotification(long overallProgress, long overallTotal) {
		return String.format(Locale.US, "%.2f MiB / %.2f MiB (%d%%)", overallProgress / 1048576f, overallTotal / 1048576f,
				overallTotal == 0 ? 0 : overallProgress * 100 / overallTotal);
	}

	/** Milliseconds, shown as h:mm:ss. */
	public static String getTimeRemaining(long timeRemainingMillis) {
		return String.format(Locale.US, "%d:%02d:%02d", timeRemainingMillis / 3600000, timeRemainingMillis / 60000 % 60, timeRemainingMillis / 1000 % 60);
	}

	/** KiB/s, shown with two decimals. */
	public static String getSpeedString(float kibPerSecond) {
		return String.format(Locale.US, "%.2f", kibPerSecond);
	}

	public static int getDownloaderStringResourceIDFromState(int state) {
		switch (state) {
			case IDownloaderClient.STATE_IDLE:
				return R.string.state_idle;
			case IDownloaderClient.STATE_COMPLETED:
				return R.string.state_completed;
			case IDownloaderClient.STATE_FAILED_UNLICENSED:
				return R.string.state_failed_unlicensed;
			default:
				return R.string.state_failed;
		}
	}
}
