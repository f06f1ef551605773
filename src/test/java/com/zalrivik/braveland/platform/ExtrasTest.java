/*
 * Drives the static entry points of Extras on the game activity and reads back their effects:
 * Unity messages logged under the tag Unity, Play games calls logged under PlayGames, started
 * activities and finishing. Setup clears the static Extras.s_achievements, which would otherwise
 * carry a previous test's loaded buffer. Signed-out calls must leave no trace, and a refused
 * licence must open the store page and finish.
 */
package com.zalrivik.braveland.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.google.android.gms.games.achievement.AchievementBuffer;
import com.jalnorix.tech.util.Utilities;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Extras as Unity calls it, on the game activity. */
@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {
	Activity activity;

	@Before
	public void startGame() {
		Extras.s_achievements = null;
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
	}

	/** What the given tag logged: Unity's messages under "Unity". */
	static List<String> logged(String tag) {
		// ShadowLog records android.util.Log calls, so messages come back in logging order.
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	@Test
	public void playServicesAreThereOnceInstalled() {
		// False until the shadow package manager has com.google.android.gms installed.
		assertFalse(Extras.checkPlayServices());
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(activity.getPackageManager()).installPackage(gms);
		assertTrue(Extras.checkPlayServices());
	}

	@Test
	public void signInReportsToUnityAndBindsPopups() {
		assertFalse(Extras.googlePlayIsAuthenticated());
		Extras.googlePlaySignIn();
		// Exactly one Unity message: the sign-in report, with an empty argument.
		assertEquals("[GooglePlatformExtras._ReportSignIn()]", logged("Unity").toString());
		assertTrue(logged("PlayGames").get(0).startsWith("popups shown over "));
		assertTrue(Extras.googlePlayIsAuthenticated());

		Extras.googlePlaySignIn();
		// Signing in again reports again rather than being skipped.
		assertEquals(2, logged("Unity").size());
		UnityPlayer.currentActivity = null;
		// With no current activity the game counts as signed out.
		assertFalse(Extras.googlePlayIsAuthenticated());
	}

	@Test
	public void signInScreenResultReachesUnity() {
		Extras.googlePlayStartSignInIntent();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Extras.RC_SIGN_IN, started.requestCode);
		// Starting the screen reports nothing; only its result does.
		assertTrue(logged("Unity").isEmpty());

		// The result goes through the activity's result handling, which must reach the processor
		// for RC_SIGN_IN for this report to appear.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals("[GooglePlatformExtras._ReportSignIn()]", logged("Unity").toString());
	}

	@Test
	public void achievementsAreUnlockedLoadedAndShown() {
		Extras.googlePlaySignIn();
		// Before any load the getter returns the dummy null object.
		assertTrue(Utilities.isDummyNull(Extras.googlePlayGetLoadedAchievements()));
		Extras.googlePlayReportAchievement("first_blood");
		Extras.googlePlayLoadAchievements();
		// Index 1 because message 0 is the sign-in report.
		assertEquals("GooglePlatformExtras._AchievementsLoaded()", logged("Unity").get(1));
		// One unlocked achievement gives a buffer of one.
		assertEquals(1, ((AchievementBuffer) Extras.googlePlayGetLoadedAchievements()).getCount());

		Extras.googlePlayShowAchievements();
		assertEquals(Extras.RC_ACHIEVEMENT_UI, shadowOf(activity).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void leaderboardScoreReachesTheClient() {
		Extras.googlePlaySignIn();
		Extras.googlePlayReportLeaderboard("wins", 42);
		// The score arrives unchanged at the leaderboards client, which logs it.
		assertTrue(logged("PlayGames").contains("score 42 submitted to wins"));
	}

	@Test
	public void nothingHappensWhileSignedOut() {
		Extras.googlePlayReportAchievement("first_blood");
		Extras.googlePlayLoadAchievements();
		Extras.googlePlayShowAchievements();
		Extras.googlePlayReportLeaderboard("wins", 42);
		assertTrue(Utilities.isDummyNull(Extras.googlePlayGetLoadedAchievements()));
		// Not even the achievements screen is started.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(logged("Unity").isEmpty());
		assertTrue(logged("PlayGames").isEmpty());
	}

	@Test
	public void refusedLicenceShowsThePaywallAndFinishes() {
		final List<String> answers = new ArrayList<>();
		Extras.checkLicenseV2(new LicenseCheckHandler() {
			@Override
			public void allow(String licensingToken) {
				answers.add("allow");
			}

			@Override
			public void error(String errorMessage) {
				answers.add("error");
			}
		});
		Intent paywall = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=com.zalrivik.braveland.platform"), paywall.getData());
		// Neither callback runs: the refusal opens the store page for this package and ends the
		// activity.
		assertTrue(activity.isFinishing());
		assertTrue(answers.isEmpty());
	}
}
