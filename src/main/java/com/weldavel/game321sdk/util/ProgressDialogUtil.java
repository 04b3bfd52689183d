package com.weldavel.game321sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

/**
 * The SDK's waiting and message dialogs.
 */
public class ProgressDialogUtil {

	/**
	 * Shows a waiting dialog with the given text; the caller dismisses it.
	 */
	public static ProgressDialog showProgressView(Activity activity, int resMsg) {
		ProgressDialog progress = new ProgressDialog(activity);
		progress.setMessage(activity.getString(resMsg));
		progress.setCancelable(false);
		progress.show();
		return progress;
	}

	public static void showDialog(Activity activity, int resTitle, String msg, int resPosBtn) {
		new AlertDialog.Builder(activity).setTitle(resTitle).setMessage(msg).setPositiveButton(resPosBtn, null).show();
	}
}
