// Stand-in for Google sign-in (not rebuilt): the signed-in stand-in player is kept in the app's
// SharedPreferences.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public final class GoogleSignIn {
	static SharedPreferences store(Context context) {
		return context.getSharedPreferences("google-sign-in-stand-in", Context.MODE_PRIVATE);
	}

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient(activity);
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		return store(context).getBoolean("signedIn", false) ? new GoogleSignInAccount() : null;
	}
}
