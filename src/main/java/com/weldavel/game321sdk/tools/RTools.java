/*
 * Looks up the SDK's resource ids by name at run time in the host app's package, so layouts, ids,
 * strings, drawables, colors and styles resolve in any app that bundles the SDK. Each getter only
 * fixes the resource type.
 */
package com.weldavel.game321sdk.tools;

import android.content.Context;

/**
 * Finds the SDK's resources by name, so the SDK needs no R class of its own.
 */
public class RTools {

	public static int getLayout(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getString(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getDrawable(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getColor(Context context, String name) {
		return getIdentifier(context, name, "color");
	}

	public static int getStyle(Context context, String name) {
		return getIdentifier(context, name, "style");
	}

	private static int getIdentifier(Context context, String name, String type) {
		// getIdentifier returns 0 when the package has no resource with that name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
