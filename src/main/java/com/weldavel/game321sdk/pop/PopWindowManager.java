/*
 * Keeps at most one floating PopView in an activity's window. showPopView adds the view at the
 * left edge, halfway down the screen, and does nothing while a view is already shown.
 * removePopView closes the view's menu, detaches it and clears the static field, so the next show
 * builds a fresh view.
 */
package com.weldavel.game321sdk.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * Shows the floating PopView over an activity through its WindowManager, one at a time.
 */
public class PopWindowManager {

	private static PopView popView;

	public static void showPopView(Activity activity) {
		if (popView != null) {
			return;
		}
		WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		popView = new PopView(activity);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		params.format = PixelFormat.RGBA_8888;
		// PopView closes its menu on ACTION_OUTSIDE, which needs FLAG_WATCH_OUTSIDE_TOUCH.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.x = 0;
		// y is half the display height, for example 960 on a screen 1920 pixels tall, measured
		// from the top because gravity is LEFT|TOP.
		params.y = windowManager.getDefaultDisplay().getHeight() / 2;
		popView.setParams(params);
		windowManager.addView(popView, params);
	}

	public static void removePopView(Context context) {
		if (popView != null) {
			popView.closePopView();
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(popView);
			popView = null;
		}
	}
}
