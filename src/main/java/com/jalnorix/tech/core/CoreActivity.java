/*
 * Keeps the activity full screen while it is in the foreground, and routes activity results to
 * plugin processors through a facade. The facade is created on the first processor registration
 * and saved and restored across activity recreation through the instance state bundle. Each result
 * goes to the facade first and reaches the default handling only when there is no facade or the
 * facade does not handle it.
 */
package com.jalnorix.tech.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

public class CoreActivity extends Activity implements UnityPluginFacade {

	private UnityPluginFacadeImpl mUnityPluginFacade;

	@Override
	protected void onResume() {
		super.onResume();
		// The sticky immersive flag exists from API level 19, so older devices keep their system
		// bars; the flags are reapplied on each resume.
		if (Build.VERSION.SDK_INT >= 19) {
			int flags = 
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
				View.SYSTEM_UI_FLAG_FULLSCREEN |
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			findViewById(android.R.id.content).setSystemUiVisibility(flags);
		}
	}
	
	@Override
	public <T extends PluginActivityResultProcessor> T registerActivityResultProcessor(Class<T> aProcessorClass) {
		// The facade is created lazily, so an activity that never registers a processor keeps it
		// null and saves nothing in onSaveInstanceState.
		if (mUnityPluginFacade == null) {
			mUnityPluginFacade = new UnityPluginFacadeImpl();
		}
		return mUnityPluginFacade.registerActivityResultProcessor(aProcessorClass);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mUnityPluginFacade != null) {
			// This key must match the one read back in onRestoreInstanceState.
			outState.putParcelable("com.jalnorix.tech.core.UnityPluginFacadeImpl", mUnityPluginFacade);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		UnityPluginFacadeImpl unityPluginFacadeImplParcelable = savedInstanceState.getParcelable("com.jalnorix.tech.core.UnityPluginFacadeImpl");
		// A bundle without the entry gives null, which leaves any existing facade in place.
		if (unityPluginFacadeImplParcelable != null) {
			mUnityPluginFacade = unityPluginFacadeImplParcelable;
		}
	}

	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		// The call to super runs only when there is no facade or processActivityResult returns
		// false for this request code.
		if (mUnityPluginFacade == null || (!mUnityPluginFacade.processActivityResult(this, aRequestCode, aResultCode, aData))) {
			super.onActivityResult(aRequestCode, aResultCode, aData);
		}
	}
}
