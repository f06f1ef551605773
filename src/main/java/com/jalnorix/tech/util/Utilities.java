/*
 * Static helpers called on the current Unity activity: screen diagonal in inches, app version
 * name, opening a URL, a share chooser, and a check of the main expansion file that also removes
 * stale ones. A sentinel object stands in for null where a caller cannot take a real null. The
 * methods that use UnityPlayer.currentActivity need it set: getVersionString checks it for null,
 * and openUrl catches the failure, but the others would throw.
 */
package com.jalnorix.tech.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileFilter;

public final class Utilities {

	public static float getDisplayDiagonal() {
		// Get the screen metrics for the app
		DisplayMetrics dm = new DisplayMetrics();
		UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Calculate width and height in inches
		float width = dm.widthPixels / dm.xdpi;
		// For example, 1080 by 1920 pixels at 480 dpi on both axes gives 2.25 by 4.0 inches, and
		// the returned diagonal is sqrt(5.0625 + 16) ≈ 4.59.
		float height = dm.heightPixels / dm.ydpi;
		// Calculate the diagonal inches
		return (float) Math.sqrt(width * width + height * height);
	}
	
	public static String getVersionString() {

		String versionString = null;
		Context context = UnityPlayer.currentActivity;
		if (context != null) {
			// The storage state is only logged and has no effect on the returned version.
			String state = Environment.getExternalStorageState();
			if (!state.equals(Environment.MEDIA_MOUNTED))  {
				Log.d("UTIL","not mounted");
			} else  {
				File file = Environment.getExternalStorageDirectory();
				Log.d("UTIL", file.getPath());
			}
	
			try {
				PackageManager manager = context.getPackageManager();
				if (manager != null) {
					PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
					if (info != null) {
						versionString = info.versionName;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				// do nothing
			}
		}
		
		// Stays null when there is no current activity, no package manager or package info, or the
		// package name is not found.
		return versionString;
	}
	
	public static boolean openUrl(String url) {
		// Any exception, such as no app handling the URI or a null activity, gives false instead
		// of propagating.
		boolean result=false;
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			UnityPlayer.currentActivity.startActivity(intent);
			result=true;
		} catch (Exception e) {
			// do nothing
		}
		return result;
	}
	
	public static void share(String imagePath, String text) {
		// create new intent to share image
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		if (text != null) {
			shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		}
		if (imagePath != null) {
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
			shareIntent.setType("image/*");
		} else {
			shareIntent.setType("text/plain");
		}

		// A chooser with no title lets the user pick the target app each time.
		UnityPlayer.currentActivity.startActivity(Intent.createChooser(shareIntent, null));
	}

	/**
	 * Returns null when storage is mounted and the main expansion file for the current versionCode
	 * exists; otherwise it returns an error message.
	 */
	public static String checkObb() {
		String expansion_error = null;
		
		// firstly, check for external storage 
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			expansion_error = "External Storage Not Mounted";
		} else {
			final Context context = UnityPlayer.currentActivity;
			final String packageName = context.getPackageName();
			
			// read PackageInfo to get package version
			int version = 0;
			try {
				PackageManager pm = context.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(packageName, 0);
				// If the lookup fails, version stays 0, and the check then looks for and keeps
				// only the version 0 file name.
				version = pi.versionCode;
			} catch (NullPointerException | PackageManager.NameNotFoundException e) {
				// well, at least we tried
			}
			
			File root = Environment.getExternalStorageDirectory();
			if (root == null || !root.exists()) {
				expansion_error = "Expansion File Not Found";				
			} else {
				// search the expansion/.obb directory for main expansion file location and clean up if there's anything else
				File obb = new File(root, "Android/obb/" + packageName);
				if (!obb.exists() || !obb.isDirectory()) {
					expansion_error = "Expansion File Not Found";
				} else {
					final String expansionFileSuffix = "." + packageName + ".obb";
					// For example, package com.example.game at versionCode 12 expects
					// main.12.com.example.game.obb in Android/obb/com.example.game.
					final String expansionFileName = "main." + version + "." + packageName + ".obb";
					File[] clean = obb.listFiles(new FileFilter() {						
						@Override
						public boolean accept(File pathname) {
							String name = pathname.getName();
							// Only main expansion files of this package match, so patch files and
							// unrelated files are never deleted.
							return name.startsWith("main.") && name.endsWith(expansionFileSuffix);
						}
					});
					// listFiles returns null on an I/O error, which is reported as a missing file.
					if (clean == null) {
						expansion_error = "Expansion File Not Found";
					} else {
						for (File file : clean) {
							// Every main file for another version is deleted, and each successful
							// delete is followed by a media scanner broadcast for that file's URI.
							if (!file.getName().equals(expansionFileName)) {
								if ( file.delete() ) {							
									Intent intent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE );
									intent.setData( Uri.fromFile( file ) );
									context.sendBroadcast( intent );
								}
							}
						}
						
						// finally, locate main expansion file
						File file = new File(obb, expansionFileName);
						// Checked after the cleanup, which never deletes the expected file because
						// its name is excluded.
						if (!file.exists() || !file.isFile()) {
							expansion_error = "Expansion File Not Found";
						}
					}
				}
			}
		}
		
		return expansion_error;
	}

	public static Object getDummyNull() {
		// Callers use isDummyNull, which treats both null and this sentinel as empty.
		return DummyNull.dummyNull;
	}
	
	public static boolean isDummyNull(Object aValue) {
		return aValue == null || aValue == DummyNull.dummyNull;
	}
	
}
