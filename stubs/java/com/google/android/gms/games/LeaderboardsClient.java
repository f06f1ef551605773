// Stand-in for Google Play games services (not rebuilt): submitted scores are logged.
package com.google.android.gms.games;

import android.util.Log;

public class LeaderboardsClient {
	public void submitScore(String leaderboardId, long score) {
		Log.i("PlayGames", "score " + score + " submitted to " + leaderboardId);
	}
}
