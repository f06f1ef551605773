/*
 * Receives the checkLicenseV2 outcome: a licensing token, or an error message.
 */
package com.zalrivik.braveland.platform;

public interface LicenseCheckHandler {
	void allow(String licensingToken);
	void error(String errorMessage);
}
