/*
 * Stand-in for Google Play's licensing server, reached through the License Verification Library's
 * LicenseChecker: it holds no licence for any app, so every check is answered "not licensed", on
 * the main thread once the check has been sent.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class LicenseChecker {

	public static final int NOT_LICENSED = 0x0231;

	private final String packageName;

	public LicenseChecker(Context context) {
		packageName = context.getPackageName();
	}

	public void checkAccess(final LicenseCheckerCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Log.d("LicenseChecker", packageName + " is not licensed");
				callback.dontAllow(NOT_LICENSED);
			}
		});
	}
}
