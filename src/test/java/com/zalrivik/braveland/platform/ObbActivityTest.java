/*
 * Robolectric tests of the launcher screen that checks the expansion file before the game can
 * start. Each test mounts storage and points at the expected main file; writeObb fills that file
 * with bytes that match GooglePlayObbConfig unless they are shortened or altered at the end. The
 * licence check at start is refused and finishes the activity, so screenBehindLicence discards
 * that store intent and reaches the screen the player would see. Tests then press the button,
 * deliver permission results and downloader callbacks, and read the text view and the button.
 */
package com.zalrivik.braveland.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ObbActivityTest {
	static final String PACKAGE = "com.zalrivik.braveland.platform";
	/**
	 * Expected whenever write permission is missing, and the test application starts without it.
	 */
	static final String WRITE_PROMPT = "The game requires your permission\nto download and write its resources\nto your device storage.";
	Application app;
	File obb;

	@Before
	public void mountStorage() {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + PACKAGE + "/main.1." + PACKAGE + ".obb");
	}

	/** Writes the config's 70000 bytes, the given number of them, with the last one changed or not. */
	void writeObb(int length, boolean changeLast) throws IOException {
		byte[] data = new byte[length];
		// (byte) i wraps every 256, so the content repeats 0 to 255.
		for (int i = 0; i < length; i++)
			data[i] = (byte) i;
		if (changeLast)
			data[length - 1] ^= 1;
		obb.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(obb)) {
			out.write(data);
		}
	}

	/** The screen behind the licence: the permission result runs the expansion check again. */
	ObbActivity screenBehindLicence() {
		ObbActivity activity = Robolectric.buildActivity(ObbActivity.class).setup().get();
		// Drops the store page that the refused licence opened, so later assertions see only what
		// the check starts.
		shadowOf(activity).clearNextStartedActivities();
		activity.onRequestPermissionsResult(1011, new String[0], new int[0]);
		return activity;
	}

	static String text(ObbActivity activity) {
		return ((TextView) activity.findViewById(R.id.obb_output)).getText().toString();
	}

	static Button button(ObbActivity activity) {
		return activity.findViewById(R.id.obb_button);
	}

	@Test
	public void startAsksTheLicenceAndIsRefused() {
		ObbActivity activity = Robolectric.buildActivity(ObbActivity.class).setup().get();
		assertEquals(Uri.parse("market://details?id=" + PACKAGE), shadowOf(activity).getNextStartedActivity().getData());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void checkComparesSizeAndTailHash() throws IOException {
		// Permission is judged before the file's existence.
		assertEquals(ObbActivity.CHECK_WRITE_PERMISSION, ObbActivity.check(app));
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertEquals(ObbActivity.CHECK_DOWNLOAD, ObbActivity.check(app));
		writeObb(70000, false);
		assertEquals(ObbActivity.CHECK_OK, ObbActivity.check(app));
		writeObb(69999, false);
		// One byte short fails on size alone.
		assertEquals(ObbActivity.CHECK_BROKEN, ObbActivity.check(app));
		writeObb(70000, true);
		assertEquals(ObbActivity.CHECK_BROKEN, ObbActivity.check(app));
	}

	@Test
	public void goodFileStartsTheGame() throws IOException {
		writeObb(70000, false);
		ObbActivity activity = screenBehindLicence();
		// A matching file leads straight to the game activity.
		assertEquals(new ComponentName(app, UnityPlayerActivity.class), shadowOf(activity).getNextStartedActivity().getComponent());
	}

	@Test
	public void brokenFileIsDeletedForADownload() throws IOException {
		writeObb(70000, true);
		ObbActivity activity = screenBehindLicence();
		assertEquals("Game resources are corrupted. Redownload is required.", text(activity));
		assertEquals("Download", button(activity).getText().toString());

		// Download deletes the broken file, announces it to the media scanner, then asks for write
		// permission, which is not yet granted here.
		button(activity).performClick();
		assertFalse(obb.exists());
		Intent scan = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(obb), scan.getData());
		assertEquals(WRITE_PROMPT, text(activity));
	}

	@Test
	public void writePermissionIsAskedForOnceAndThenReported() {
		ObbActivity activity = screenBehindLicence();
		assertEquals(WRITE_PROMPT, text(activity));
		button(activity).performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// 1012 is the permission request, distinct from 1011, which reruns the check.
		assertEquals(1012, request.requestCode);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Permission is granted but storage is removed, so the file cannot be written and the
		// button offers a restart.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Grant result 0 is PackageManager.PERMISSION_GRANTED.
		activity.onRequestPermissionsResult(1012, request.requestedPermissions, new int[] { 0 });
		assertEquals("Unable to write expansion data file. Please try again.", text(activity));
		assertEquals("Restart", button(activity).getText().toString());
	}

	@Test
	public void downloadShowsTheServiceState() {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ObbDownloaderService service = Robolectric.buildService(ObbDownloaderService.class).create().get();
		// Binding to the downloader service yields this instance's binder, so the screen's client
		// talks to it.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ObbDownloaderService.class), service.onBind(null));
		ObbActivity activity = screenBehindLicence();
		// With permission and no file, the check starts the downloader service.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(new ComponentName(app, ObbDownloaderService.class), start.getComponent());
		// Idling the main looper runs the queued connection and state callbacks before the text is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Waiting for the download to start", text(activity));

		// Running the start command lets the service decide; with the licence refused, it reports
		// an unlicensed copy.
		service.onStartCommand(start, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Download refused: this copy of the game is not licensed", text(activity));
	}

	@Test
	public void downloadProgressAndCompletionAreShown() {
		ObbActivity activity = screenBehindLicence();
		// Total 2097152 bytes with 1048576 done gives 1.00 of 2.00 MiB, 50%; 3723000 ms is 1 h 2
		// min 3 s, shown as 1:02:03; the speed 512.5 is shown with two decimals.
		activity.onDownloadProgress(new DownloadProgressInfo(2097152, 1048576, 3723000, 512.5f));
		assertEquals("Downloading game resources...\n1.00 MiB / 2.00 MiB (50%)\nTime remaining: 1:02:03\nSpeed: 512.50 KiB/s", text(activity));

		activity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		assertEquals("Download complete", text(activity));
		assertEquals(View.VISIBLE, button(activity).getVisibility());
		assertEquals("Continue", button(activity).getText().toString());
		// Continue reruns the check, which, with no permission granted, returns to the write
		// prompt.
		button(activity).performClick();
		assertEquals(WRITE_PROMPT, text(activity));
	}

	@Test
	public void alarmRestartsTheDownload() {
		// An empty intent is enough: the receiver starts the downloader service on its own.
		new ObbDownloaderAlarmReceiver().onReceive(app, new Intent());
		assertEquals(new ComponentName(app, ObbDownloaderService.class), shadowOf(app).getNextStartedService().getComponent());
	}
}
