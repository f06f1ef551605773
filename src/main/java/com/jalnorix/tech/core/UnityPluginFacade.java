package com.jalnorix.tech.core;

/**
 * What a plugin sees of the activity that hosts it.
 */
public interface UnityPluginFacade {
	<T extends PluginActivityResultProcessor> T registerActivityResultProcessor(Class<T> aProcessorClass);
}
