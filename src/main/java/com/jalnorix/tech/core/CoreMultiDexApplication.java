/*
 * Application subclass that installs MultiDex right after the base context is attached.
 */
package com.jalnorix.tech.core;

import android.content.Context;
import android.support.multidex.MultiDex;

public class CoreMultiDexApplication extends CoreApplication {
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}
}
