// Stand-in for the Google Play licensing helper (the licence server is not rebuilt). It always
// refuses: checkLicense answers dontAllow with a PendingIntent for the app's store page.
package com.google.licensingservicehelper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;

public class LicensingServiceHelper {
	private final Context mContext;

	public LicensingServiceHelper(Context context, String publicKey) {
		mContext = context;
	}

	public void checkLicense(LicensingServiceCallback callback) {
		Intent storePage = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName()));
		callback.dontAllow(PendingIntent.getActivity(mContext, 0, storePage, 0));
	}

	public void showPaywall(PendingIntent paywall) throws IntentSender.SendIntentException {
		mContext.startIntentSender(paywall.getIntentSender(), null, 0, 0, 0);
	}
}
