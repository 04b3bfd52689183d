/*
 * Accepts an analytics event's category, action, label and value, and performs no action with
 * them.
 */
package com.weldavel.game321sdk.google;

import android.content.Context;

public class GoogleAnystics {

	public static void Anystics(Context context, String category, String action, String label, long value) {
    }
}
