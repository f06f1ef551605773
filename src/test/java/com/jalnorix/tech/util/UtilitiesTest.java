/*
 * Robolectric tests of Utilities, the helpers Unity calls, each run on a freshly set-up game
 * activity with external storage mounted. They cover the expansion-file check and its cleanup of
 * older main files, the version string, opening a URL, sharing, the display diagonal and the
 * object that stands for null. Setting UnityPlayer.currentActivity to null shows which helpers
 * answer null or false when there is no current activity.
 */
package com.jalnorix.tech.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.unity3d.player.UnityPlayer;
import com.zalrivik.braveland.platform.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
	static final String PACKAGE = "com.zalrivik.braveland.platform";
	Activity activity;
	File obbDir;

	@Before
	public void startGame() {
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Expansion files for this package live under Android/obb/<package> on external storage.
		obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + PACKAGE);
	}

	@Test
	public void checkObbKeepsTheCurrentMainFileAndDeletesOtherMainFiles() throws Exception {
		assertEquals("Expansion File Not Found", Utilities.checkObb());
		assertTrue(obbDir.mkdirs());
		// An empty folder counts as missing, just like no folder.
		assertEquals("Expansion File Not Found", Utilities.checkObb());

		// Names follow main.<version>.<package>.obb; the test expects version 1 to be kept,
		// version 0 to be deleted and the patch file to be left alone.
		File current = new File(obbDir, "main.1." + PACKAGE + ".obb");
		File old = new File(obbDir, "main.0." + PACKAGE + ".obb");
		File patch = new File(obbDir, "patch.0." + PACKAGE + ".obb");
		for (File file : new File[] { current, old, patch })
			assertTrue(file.createNewFile());

		assertNull(Utilities.checkObb());
		assertTrue(current.exists());
		assertFalse(old.exists());
		assertTrue(patch.exists());
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Exactly one broadcast: only the deleted old file is announced to the media scanner, by
		// its file URI.
		assertEquals(1, broadcasts.size());
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(0).getAction());
		assertEquals(Uri.fromFile(old), broadcasts.get(0).getData());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Unmounted storage gives its own message even though the files are still present.
		assertEquals("External Storage Not Mounted", Utilities.checkObb());
	}

	@Test
	public void versionStringIsTheManifestsVersionName() {
		assertEquals("1.0", Utilities.getVersionString());
		UnityPlayer.currentActivity = null;
		assertNull(Utilities.getVersionString());
	}

	@Test
	public void openUrlStartsAViewerWhileThereIsAnActivity() {
		assertTrue(Utilities.openUrl("https://example.com/"));
		assertEquals(Uri.parse("https://example.com/"), shadowOf(activity).getNextStartedActivity().getData());
		UnityPlayer.currentActivity = null;
		assertFalse(Utilities.openUrl("https://example.com/"));
	}

	@Test
	public void shareTypesTextAndImage() {
		Utilities.share(null, "hello");
		// The started intent is a chooser; the share intent itself is carried in its EXTRA_INTENT.
		Intent text = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("hello", text.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("text/plain", text.getType());

		// A path with no text shares an image, sent as a file URI.
		Utilities.share("/tmp/shot.png", null);
		Intent image = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(new File("/tmp/shot.png")), image.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("image/*", image.getType());
	}

	@Test
	public void displayDiagonalIsInInches() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Pixels divided by dots per inch give inches per side, then Pythagoras: 3 in by 4 in
		// gives 5 in.
		double width = dm.widthPixels / dm.xdpi, height = dm.heightPixels / dm.ydpi;
		assertEquals(Math.sqrt(width * width + height * height), Utilities.getDisplayDiagonal(), 0.001);
	}

	@Test
	public void dummyNullStandsForNull() {
		// Plain null passes the check too, so callers need not tell the two apart.
		assertTrue(Utilities.isDummyNull(null));
		assertTrue(Utilities.isDummyNull(Utilities.getDummyNull()));
		assertFalse(Utilities.isDummyNull(new Object()));
	}
}
