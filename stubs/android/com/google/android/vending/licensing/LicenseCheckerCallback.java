/*
 * Stand-in for the License Verification Library's callback: the licensing server's answer.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

	void dontAllow(int reason);
}
