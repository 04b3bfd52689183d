/*
 * Reads the floating menu's show switches from one private preferences file; each getter defaults
 * to true, so a switch that was never written shows its item.
 */
package com.weldavel.game321sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The floating menu's switches, kept in SharedPreferences; an unset switch reads as shown.
 */
public class SPTools {

	private static final String SP_NAME = "com_weldavel_game321sdk";
	private SharedPreferences sp;

	private SPTools(Context context) {
		sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static SPTools getInstance(Context context) {
		// Each call builds a new wrapper around the application context's preferences; a wrapper
		// keeps nothing except that handle.
		return new SPTools(context);
	}

	public boolean isShowRecharge() {
		return sp.getBoolean("isShowRecharge", true);
	}

	public boolean isShowFacebook() {
		return sp.getBoolean("isShowFacebook", true);
	}

	public boolean isShowBahamut() {
		return sp.getBoolean("isShowBahamut", true);
	}

	public boolean isShowForum() {
		return sp.getBoolean("isShowForum", true);
	}
}
