/*
 * Static bridge that Unity calls for Google Play Games sign-in, achievements, leaderboards and
 * license checking. Results go back to the Unity object named by UNITY_OBJECT through
 * UnitySendMessage. Every game call looks up the last signed-in account and does nothing without
 * one. Interactive sign-in needs the current activity to implement UnityPluginFacade, so that
 * SignInResultProcessor receives the RC_SIGN_IN result. Loaded achievements stay in a static
 * buffer until the next load releases and replaces it.
 */
package com.zalrivik.braveland.platform;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.licensingservicehelper.LicensingServiceCallback;
import com.google.licensingservicehelper.LicensingServiceHelper;
import com.jalnorix.tech.core.UnityPluginFacade;
import com.jalnorix.tech.util.Utilities;
import com.unity3d.player.UnityPlayer;

public final class Extras {

	final static String UNITY_OBJECT = "GooglePlatformExtras";
	/**
	 * These request codes tell the sign-in result and the achievements screen result apart when
	 * the activity receives results.
	 */
	final static int	RC_SIGN_IN			= 1100;
	final static int	RC_ACHIEVEMENT_UI	= 9003;

	/**
	 * Written by the load callback and read by googlePlayGetLoadedAchievements; it stays null
	 * until the first successful load.
	 */
	static AchievementBuffer s_achievements;
	static LicensingServiceHelper s_licensingHelper;

	/**
	 * Check whether Google Play Services are available on this device.
	 * 
	 * @return <code>true</code> if Google Play Services are available, otherwise <code>false</code>.
	 */
	public static boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(UnityPlayer.currentActivity);
		// Any status other than SUCCESS, including one that only needs an update, counts as
		// unavailable.
		if (resultCode != ConnectionResult.SUCCESS) {
			Log.i("BB", "This device is not supported by Google Play Services.");
			return false;
		}
		return true;
	}
	
	public static boolean googlePlayIsAuthenticated() {
		Activity activity = UnityPlayer.currentActivity;
		return (activity != null) && (isSignedIn(activity));
	}

	public static void googlePlaySignIn() {
		final Activity activity = UnityPlayer.currentActivity;

		// When no account is cached, the sign-in report is sent later from the silent sign-in
		// callback; otherwise it is sent immediately.
		if (!isSignedIn(activity)) {
			signInSilently(activity);
		}
		else {
			bind(activity);
			UnityPlayer.UnitySendMessage(UNITY_OBJECT, "_ReportSignIn", "");
		}
	}
	
	public static void checkLicenseV2(final LicenseCheckHandler handler) {
		ObbActivity.loadConfig(UnityPlayer.currentActivity);
		// The helper is built once, with the public key loaded on the first call; later calls
		// reload the config but reuse that helper.
		if ( s_licensingHelper == null )
			s_licensingHelper = new LicensingServiceHelper(UnityPlayer.currentActivity, ObbActivity.s_googlePublicKey);
		s_licensingHelper.checkLicense(new LicensingServiceCallback() {
			
			@Override
			public void dontAllow( PendingIntent pendingIntent )
			{
				try {
					s_licensingHelper.showPaywall( pendingIntent );
				} catch (IntentSender.SendIntentException e) {
					// do nothing
				}
				finally {
					// The activity is finished in finally, so the app closes whether or not the
					// paywall intent could be sent.
					UnityPlayer.currentActivity.finish();
				}

			}
			
			@Override
			public void allow( String licensingToken )
			{
				handler.allow( licensingToken );				
			}
			
			@Override
			public void applicationError( String errorMessage )
			{
				handler.error( errorMessage );								
			}
		});
	}

	public static void googlePlayStartSignInIntent() {
		final Activity activity = UnityPlayer.currentActivity;
		if (!isSignedIn(activity)) {
			GoogleSignInClient signInClient = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
			Intent intent = signInClient.getSignInIntent();
			((UnityPluginFacade) activity).registerActivityResultProcessor(SignInResultProcessor.class);
			activity.startActivityForResult(intent, RC_SIGN_IN);
		}
		else {
			bind(activity);
			UnityPlayer.UnitySendMessage(UNITY_OBJECT, "_ReportSignIn", "");
		}
	}

	public static void googlePlayShowAchievements() {
		final Activity activity = UnityPlayer.currentActivity;
		if (activity != null) {
			GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
			if (account != null) {
				Games.getAchievementsClient(activity, account).getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
					@Override
					public void onSuccess(Intent intent) {
						activity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
					}
				});
			}
		}
	}

	public static void googlePlayReportAchievement(String id) {
		final Activity activity = UnityPlayer.currentActivity;
		if (activity != null) {
			GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
			if (account != null) {
				// The unlock is not awaited and its outcome is not reported to Unity.
				Games.getAchievementsClient(activity, account).unlock(id);			
			}
		}
	}

	public static void googlePlayLoadAchievements() {
		final Activity activity = UnityPlayer.currentActivity;
		if (activity != null) {
			GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
			if (account != null) {
				// load(false) may use cached data; the listener is tied to the activity, so it is
				// dropped when the activity stops.
				Games.getAchievementsClient(activity, account).load(false).addOnSuccessListener(activity, new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {
					@Override
					public void onSuccess(AnnotatedData<AchievementBuffer> annotatedData) {
						if (s_achievements != null) {
							// The previous buffer is released before being replaced; Unity then
							// fetches the new one through googlePlayGetLoadedAchievements.
							s_achievements.release();
						}
						s_achievements = annotatedData.get();
						UnityPlayer.UnitySendMessage(UNITY_OBJECT, "_AchievementsLoaded", "");
					}
				});
			}
		}
	}

	public static Object googlePlayGetLoadedAchievements() {
		// Returns the sentinel when nothing has been loaded yet.
		return (s_achievements == null) ? Utilities.getDummyNull() : s_achievements;
	}

	public static void googlePlayReportLeaderboard(String id, long score) {
		final Activity activity = UnityPlayer.currentActivity;
		if (activity != null) {
			GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
			if (account != null) {
				LeaderboardsClient leaderboardsClient = Games.getLeaderboardsClient(activity, account);
				leaderboardsClient.submitScore(id, score);
			}
		}
	}

	static void signInSilently(final Activity activity) {
		GoogleSignInClient signInClient = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
		signInClient.silentSignIn().addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>() {
			@Override
			public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
				// onComplete runs on failure as well as success, so Unity learns only that sign-in
				// finished; googlePlayIsAuthenticated tells whether an account was obtained.
				bind(activity);
				UnityPlayer.UnitySendMessage(UNITY_OBJECT, "_ReportSignIn", "");
			}
		});
	}

	static void bind(Activity activity) {
		if (activity != null) {
			GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
			if (account != null) {
				GamesClient gamesClient = Games.getGamesClient(activity, account);
				// Play Games popups are shown over the activity's content view.
				gamesClient.setViewForPopups(activity.findViewById(android.R.id.content));
			}
		}
	}

	private static boolean isSignedIn(Activity activity) {
		// Signed in means only that a last account is cached; granted scopes are not checked.
		return GoogleSignIn.getLastSignedInAccount(activity) != null;
	}
}
