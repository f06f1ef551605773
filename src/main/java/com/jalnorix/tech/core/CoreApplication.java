/*
 * An Application subclass that adds nothing to Android's base Application.
 */
package com.jalnorix.tech.core;

import android.app.Application;

public class CoreApplication extends Application {
}
