/*
 * Collects plugins' activity-result processors for the hosting activity and carries them across
 * activity recreation. Registering creates each processor class by reflection at most once, and
 * dispatch offers a result to the processors in map order until one consumes it. Parcelling keeps
 * only the class names, so CREATOR registers fresh instances and no processor field values
 * survive.
 */
package com.jalnorix.tech.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Keeps one processor per registered class, in registration order. Parcelled as the processors'
 * class names, so the same processors are made again after the activity is recreated.
 */
public class UnityPluginFacadeImpl implements UnityPluginFacade, Parcelable {

	/**
	 * Keyed by Class.getName(); insertion order sets both the dispatch order and the order in
	 * which names are parcelled.
	 */
	private final LinkedHashMap<String, PluginActivityResultProcessor> mProcessors = new LinkedHashMap<>();

	@Override
	public <T extends PluginActivityResultProcessor> T registerActivityResultProcessor(Class<T> aProcessorClass) {
		PluginActivityResultProcessor processor = mProcessors.get(aProcessorClass.getName());
		if (processor == null) {
			try {
				// Without an accessible no-argument constructor this fails, the error is rethrown
				// unchecked and nothing is stored.
				processor = aProcessorClass.newInstance();
			} catch (InstantiationException | IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			mProcessors.put(aProcessorClass.getName(), processor);
		}
		return aProcessorClass.cast(processor);
	}

	public boolean processActivityResult(Activity aActivity, int aRequestCode, int aResultCode, Intent aData) {
		for (PluginActivityResultProcessor processor : mProcessors.values()) {
			// The first true ends the loop, so later processors never see that result; false tells
			// the caller that none consumed it.
			if (processor.processActivityResult(aActivity, aRequestCode, aResultCode, aData)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel aDest, int aFlags) {
		aDest.writeStringList(new ArrayList<>(mProcessors.keySet()));
	}

	public static final Creator<UnityPluginFacadeImpl> CREATOR = new Creator<UnityPluginFacadeImpl>() {
		@Override
		public UnityPluginFacadeImpl createFromParcel(Parcel aSource) {
			UnityPluginFacadeImpl facade = new UnityPluginFacadeImpl();
			for (String className : aSource.createStringArrayList()) {
				try {
					// A name whose class cannot be loaded fails the whole unparcelling.
					facade.registerActivityResultProcessor(Class.forName(className).asSubclass(PluginActivityResultProcessor.class));
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				}
			}
			return facade;
		}

		@Override
		public UnityPluginFacadeImpl[] newArray(int aSize) {
			return new UnityPluginFacadeImpl[aSize];
		}
	};
}
