/*
 * Consumes only results for Extras.RC_SIGN_IN: it binds Extras to the activity and then tells
 * Unity that sign-in finished.
 */
package com.zalrivik.braveland.platform;

import android.app.Activity;
import android.content.Intent;

import com.jalnorix.tech.core.PluginActivityResultProcessor;
import com.unity3d.player.UnityPlayer;

/**
 * Reports the result of the sign-in screen that googlePlayStartSignInIntent starts to Unity.
 */
public class SignInResultProcessor implements PluginActivityResultProcessor {

	@Override
	public boolean processActivityResult(Activity aActivity, int aRequestCode, int aResultCode, Intent aData) {
		if (aRequestCode != Extras.RC_SIGN_IN) {
			return false;
		}
		Extras.bind(aActivity);
		// The result code and data go unread, so Unity hears of every return from that screen.
		UnityPlayer.UnitySendMessage(Extras.UNITY_OBJECT, "_ReportSignIn", "");
		return true;
	}
}
