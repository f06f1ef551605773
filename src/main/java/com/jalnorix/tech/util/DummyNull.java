package com.jalnorix.tech.util;

/**
 * The object handed to Unity in place of null.
 */
final class DummyNull {
	static final DummyNull dummyNull = new DummyNull();

	private DummyNull() {
	}
}
