package com.weldavel.game321sdk.tools;

import android.content.Context;

/**
 * Small helpers shared by the SDK's views.
 */
public class BaseTools {

	/**
	 * The icon of an account type: 0 guest, 1 game321, 2 Facebook, 3 Google.
	 */
	public static int getAccountIcon(Context context, int accountType) {
		switch (accountType) {
		case 1:
			return RTools.getDrawable(context, "com_weldavel_account_icon_game321");
		case 2:
			return RTools.getDrawable(context, "com_weldavel_account_icon_facebook");
		case 3:
			return RTools.getDrawable(context, "com_weldavel_account_icon_google");
		default:
			return RTools.getDrawable(context, "com_weldavel_account_icon_guest");
		}
	}
}
