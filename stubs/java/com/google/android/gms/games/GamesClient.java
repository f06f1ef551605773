// Stand-in for Google Play games services (not rebuilt): the popups view is logged.
package com.google.android.gms.games;

import android.util.Log;
import android.view.View;

public class GamesClient {
	public void setViewForPopups(View view) {
		Log.i("PlayGames", "popups shown over " + view);
	}
}
