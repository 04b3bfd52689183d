/*
 * Activity base for a Cocos2d-x Lua game. It loads the native libraries when the class loads,
 * reads a channel id from manifest meta-data in onCreate, and keeps itself in a static field. Its
 * static helpers reach the activity through that field, so they depend on onCreate having run
 * first. LoginResult and PayResult are native methods implemented in the loaded libraries.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

public class BaseChaosClient extends Cocos2dxActivity{
	/**
	 * Assigned in onCreate; changeOrientation and getDisplayRotation dereference it.
	 */
	static protected   BaseChaosClient mainActivity;
	protected static final String TAG = "chaos";
	/**
	 * Stays null if the package lookup throws.
	 */
	protected static String produce_code;


	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this;
		try {
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			// Bundle.getInt returns 0 when the key is absent, so produce_code then becomes "0".
			int int_produce_code = appInfo.metaData.getInt("WX_ONEKEY_CHANNEL_ID");
			produce_code = String.valueOf(int_produce_code);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}


	public static void doLogin() {

	}

	public static void doPay(int amount,String gameOrderId,String goodName,String appExtInfo, String callBackUrl ){

	}

	public static void doLogout() {

	}
	protected void onNewIntent(Intent paramIntent) {

	}

	public static native void LoginResult(final int errorcode, final String uid, final String cuid, final String cname,
								   final String sign, final String time);

	public static native void PayResult(final int errorcode, final String billcode);

	public static void doSetExtData(String _id,String roleId,String roleLevel,String zoneId,String balance, String vip, String zoneName,String roleName, String partyName) {

	}

    public Cocos2dxGLSurfaceView onCreateView() {
        // Returns the Lua-specific surface view instead of the base engine view.
        Cocos2dxGLSurfaceView glSurfaceView = new LuaGLSurfaceView(this);

        return glSurfaceView;
    }

	/* change orientation */
	public static int changeOrientation(int orientation) {
		// The natural rotation passed to Cocos2dxHelper is read right after the request.
		mainActivity.setRequestedOrientation(orientation);
		WindowManager wm = (WindowManager) mainActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int rotation = display.getRotation();
		Cocos2dxHelper.setNaturalRotation(rotation);
		// Returns 1 if the activity reports the requested orientation back unchanged, otherwise 0.
		return (mainActivity.getRequestedOrientation() == orientation) ? 1 : 0;
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Landscape is requested again after a state restore.
		changeOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	
	public static void playVideo(String fileName) {
		return;
	}

	public static int getDisplayRotation() {
		WindowManager wm = (WindowManager) mainActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// One of the Surface.ROTATION_* values, 0 to 3.
		int rotation = display.getRotation();
		return rotation;
	}

	public static String getModelString() {
		return android.os.Build.MODEL;
	}

	public static String getSdkString() {
		return String.valueOf(android.os.Build.VERSION.SDK_INT);
	}

	public static String getReleaseVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	static {
		// Runs once at class load, before onCreate, so the native methods can link.
		System.loadLibrary("fmodex");
		System.loadLibrary("fmodevent");
	    System.loadLibrary("cocos2dlua");
	}
}
