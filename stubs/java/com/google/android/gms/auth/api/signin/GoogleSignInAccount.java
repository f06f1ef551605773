// Stand-in for Google sign-in (not rebuilt): the stand-in player's account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
	GoogleSignInAccount() {
	}
}
