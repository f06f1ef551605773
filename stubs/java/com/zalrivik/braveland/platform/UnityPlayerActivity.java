// Stand-in for the game activity that Unity generates: it draws nothing and only becomes
// UnityPlayer.currentActivity.
package com.zalrivik.braveland.platform;

import android.os.Bundle;

import com.jalnorix.tech.core.CoreActivity;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends CoreActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
