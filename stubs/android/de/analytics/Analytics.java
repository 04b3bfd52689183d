/*
 * Stand-in for the analytics back end "de" (its vendor SDK can't be had here): it keeps each event
 * with its values, in order, and logs it.
 */
package de.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Analytics {

	private static final String TAG = "de_analytics";

	/** Each event kept as "name {values}". */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static void init(Context context) {
		Log.d(TAG, "init " + context.getPackageName());
	}

	public static void event(String name, Map<String, Object> values) {
		String event = name + " " + values;
		events.add(event);
		Log.d(TAG, event);
	}

	public static void onResume(Context screen) {
		event("resume", Collections.<String, Object>singletonMap("screen", screen.getClass().getSimpleName()));
	}

	public static void onPause(Context screen) {
		event("pause", Collections.<String, Object>singletonMap("screen", screen.getClass().getSimpleName()));
	}
}
