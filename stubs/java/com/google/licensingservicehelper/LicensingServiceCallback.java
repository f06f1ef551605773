// Stand-in for the Google Play licensing helper's callback (the licence server is not rebuilt).
package com.google.licensingservicehelper;

import android.app.PendingIntent;

public interface LicensingServiceCallback {
	void allow(String licensingToken);

	void dontAllow(PendingIntent paywall);

	void applicationError(String errorMessage);
}
