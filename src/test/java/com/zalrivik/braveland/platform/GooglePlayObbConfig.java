package com.zalrivik.braveland.platform;

/**
 * Test data: the optional config ObbActivity.loadConfig reads, for a file of 70000 bytes where
 * byte i is (byte) i. It holds no key.
 */
public class GooglePlayObbConfig {
	public static final long OBB_SIZE = 70000;
	public static final String OBB_HASH = "799532143546cea7f96e945c4ca2db1f";
}
