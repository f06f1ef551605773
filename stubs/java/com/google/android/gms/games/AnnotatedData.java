// Stand-in for Google Play games services (not rebuilt).
package com.google.android.gms.games;

public class AnnotatedData<T> {
	private final T mData;

	AnnotatedData(T data) {
		mData = data;
	}

	public T get() {
		return mData;
	}
}
