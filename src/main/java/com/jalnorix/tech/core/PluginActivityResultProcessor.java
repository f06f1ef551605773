package com.jalnorix.tech.core;

import android.app.Activity;
import android.content.Intent;

/**
 * Takes activity results for a plugin. Implementations need a no-argument constructor.
 */
public interface PluginActivityResultProcessor {
	/**
	 * @return <code>true</code> when the result was consumed.
	 */
	boolean processActivityResult(Activity aActivity, int aRequestCode, int aResultCode, Intent aData);
}
