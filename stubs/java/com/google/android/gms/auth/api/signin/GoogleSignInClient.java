// Stand-in for Google sign-in (not rebuilt): silent sign-in signs the stand-in player in at once.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
	private final Activity mActivity;

	GoogleSignInClient(Activity activity) {
		mActivity = activity;
	}

	public Task<GoogleSignInAccount> silentSignIn() {
		GoogleSignIn.store(mActivity).edit().putBoolean("signedIn", true).apply();
		return new Task<>(GoogleSignIn.getLastSignedInAccount(mActivity));
	}

	public Intent getSignInIntent() {
		return new Intent("com.google.android.gms.auth.SIGN_IN");
	}
}
