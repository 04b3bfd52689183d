package com.weldavel.game321sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

/**
 * Input rules and small view helpers of the SDK.
 */
public class Util {

	/**
	 * The device id sent for a guest: the same device gets the same guest.
	 */
	public static String getIMEI(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * A game321 user name: 6-16 letters or digits, starting with a letter.
	 */
	public static boolean isGame321UserName(String name) {
		return name != null && name.matches("[a-zA-Z][a-zA-Z0-9]{5,15}");
	}

	/**
	 * The first part of the user-name rule: starts with a letter.
	 */
	public static boolean isFirstLetter(String str) {
		return str.matches("[a-zA-Z].*");
	}

	/**
	 * A JSON string value, with JSON's null as "".
	 */
	public static String isNullJSON(String value) {
		return value == null || "null".equals(value) ? "" : value;
	}

	/**
	 * Disables the view for the given time so one tap sends one request.
	 */
	public static void preventDoubleClick(final View view, long millis) {
		view.setEnabled(false);
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setEnabled(true);
			}
		}, millis);
	}

	/**
	 * Sizes the dialog's window to the given share of the screen's width and height.
	 */
	public static void setDialogWidth(Activity activity, Dialog dialog, double w, double h) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = (int) (metrics.widthPixels * w);
		params.height = (int) (metrics.heightPixels * h);
		dialog.getWindow().setAttributes(params);
	}
}
