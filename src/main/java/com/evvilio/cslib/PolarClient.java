/*
 * Hosts a Cocos2d-x game activity and connects native game code to Android services that are
 * chosen per channel. On creation it reads manifest meta-data, hashes device identifiers into a
 * uid and resolves an expansion file path for the engine. It also uses reflection to load a
 * login/payment proxy, an analytics proxy and, for some channels, a push proxy, building each
 * class name from the channel value. Static entry points reach the live instance through
 * mainActivity, so they assume onCreate has run. Login, logout, pay, extra-data and exit calls are
 * posted to the UI thread, while analytics calls run on the caller's thread. Lifecycle callbacks
 * are forwarded to the proxies, and to the expansion downloader when one exists.
 */
package com.evvilio.cslib;

import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.vending.expansion.downloader.Helpers;
import com.evvilio.cslib.googledownloader.Downloader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.LuaGLSurfaceView;
import org.fmod.FMODAudioDevice;

public class PolarClient extends Cocos2dxActivity {
	
	protected static final String TAG = "chaos_cocos_debug";
	public static final int _ANDROID_BUILD_GINGERBREAD = Build.VERSION_CODES.GINGERBREAD;
	public static final int _SCREEN_ORIENTATION_SENSOR_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
	
	/**
	 * Login and payment proxy picked by the CHAOS_CHANNEL meta-data; it stays null when its class
	 * or constructor cannot be loaded.
	 */
	private BaseSDKProxy m_proxy;
	/**
	 * Analytics proxy. Every td* method and the resume/pause hooks call it without a null check,
	 * so it must be built before tdInit runs.
	 */
	private DtSDKProxy m_dtcontrol;
	/**
	 * Push proxy. It is left null for the xma, vnm and tha channels, which is why every push
	 * wrapper checks it first.
	 */
	public PushSDKProxy m_pushcontorl;
	private String m_szUid;

	private FMODAudioDevice fmodAudioDevice = new FMODAudioDevice();

	/**
	 * Set in onCreate to the newest instance; every static bridge method dereferences it.
	 */
	public static PolarClient mainActivity;
	static String produce_code;
	
	/**
	 * Filled in only when use_expansion is true. Otherwise it stays 0, and a downloader started
	 * later is created with these zero values.
	 */
	private int expansionMainVersion = 0;
	private Long expansionMainBytes = Long.valueOf(0);
	
	/**
	 * Created by startDownloadExpansionFile and null until then; lifecycle hooks skip it and the
	 * state getters return defaults while it is null.
	 */
	private Downloader expansion_downloader = null;
	/**
	 * Mirrors the use_expansion meta-data flag so native code can read it through
	 * getIsNeedExpansionFile.
	 */
	private boolean need_expansion_file = false;
	
	
	/**
	 * Declared native; the implementations come from one of the libraries loaded in the static
	 * block below.
	 */
	public native static void LoginResult(int code, String uid, String token,
			String channelUserId, String channelCode, String pluginId);
	public native static void PayResult(int code, String msg);
	static {
			// The fmod and cocos2dlua libraries are loaded unguarded, so a missing one fails class
			// initialisation. Only channelsdk is optional, and its absence is just logged.
			System.loadLibrary("fmodex");
			System.loadLibrary("fmodevent");
		    System.loadLibrary("cocos2dlua");

			try {
				System.loadLibrary("channelsdk");
			} catch (UnsatisfiedLinkError e) {
				Log.d(TAG, "no custom channelsdk");
			}
		
    }

	/**
	 * Posts the call to the UI thread, so this method returns before the proxy's doLogin runs.
	 */
	public static void doLogin() {
		mainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mainActivity.getSdkProxy().doLogin();
			}
		});
	}
	
	public static void doLogout() {
		mainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mainActivity.getSdkProxy().doLogout();
			}
		});
	}
	
	/**
	 * The runnable captures the arguments as finals and passes them unchanged to the proxy's doPay
	 * on the UI thread.
	 */
	public static void doPay(final int _price, final String _itemId,
			final String _itemName, final String _itemDesc,
			final String _itmeExArg) {
		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				mainActivity.getSdkProxy().doPay(
						_price, _itemId, _itemName, _itemDesc,
						_itmeExArg);
			}
		});
	}
	
	public static void doSetExtData(
			final String _id,
			final String _roleId,
			final String _roleLevel,
			final String _zoneId,
			final String _balance,
			final String _vip,
			final String _zoneName,
			final String _roleName,
			final String _partyName){
		mainActivity.runOnUiThread(new Runnable(){
			public void run(){
				mainActivity.
				getSdkProxy().
				doSetExtData(_id, _roleId, _roleLevel, _zoneId, _balance,
						_vip, _zoneName, _roleName, _partyName);
			}
		});
	}
	
	public static void doExit(){
		mainActivity.runOnUiThread(new Runnable(){
			public void run(){
				mainActivity.getSdkProxy().doExit();
			}
		});
	}
	
	
	/**
	 * Unlike the SDK calls above, the td bridge methods run synchronously on the calling thread
	 * and reach the analytics proxy through the instance td* methods.
	 */
	public static void doTdSetAccount(String account, int level, String name, String server){
		mainActivity.tdSetAccount(account, level, name, server);
	}
	
	public static void doTdChangeLevel(String account, int level){
		mainActivity.tdChangeLevel(account, level);
	}
	
	public static void doTdReceiveDiamond(String account, float diamond, String reason){
		mainActivity.tdReceiveDiamond(account, diamond, reason);
	}
	
	public static void doTdChargeRequest(String account, String orderId, String pid, float currencyAmount,
			String currencyType, float diamondAmount,String paymentType){
		mainActivity.tdChargeRequest(account, orderId, pid, currencyAmount, currencyType, diamondAmount, paymentType);
	}
	
	public static void doTdChargeSuccess(String account, String orderId){
		mainActivity.tdChargeSuccess(account, orderId);
	}
	
	public static void doTdPurchase(String account, String item, int itemNum, float diamondAmount){
		mainActivity.tdPurchase(account, item, itemNum, diamondAmount);
	}
	
	public static void doTdUseitem(String account, String item, int itemNum){
		mainActivity.tdUseitem(account, item, itemNum);
	}
	
	public static void doTdBeginStage(String account, String stage){
		mainActivity.tdBeginStage(account, stage);
	}
	
	public static void doTdCompleteStage(String account, String stage){
		mainActivity.tdCompleteStage(account, stage);
	}
	
	public static void doTdFailedStage(String account, String stage, String reason){
		mainActivity.tdFailedStage(account, stage, reason);
	}
	
	public static void doTdStartEvent(String eventId){
		mainActivity.tdStartEvent(eventId);
	}
	
	public static void doTdAddEventIntData(String key, int value){
		mainActivity.tdAddEventIntData(key, value);
	}
	
	public static void doTdAddEventStrData(String key, String value){
		mainActivity.tdAddEventStringData(key, value);
	}
	
	public static void doTdEndEvent(){
		mainActivity.tdEndEvent();
	}
	
	/**
	 * Tries the Play Store app's market scheme first. When no activity can handle it,
	 * ActivityNotFoundException triggers the web page fallback with the same package id.
	 */
	public static void gotoGoogleMarket(){
		final String appPackageName = mainActivity.getPackageName();
		try {
		    mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}
	
	public BaseSDKProxy getSdkProxy(){
		return m_proxy;
	}
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features are set before super.onCreate because Android rejects
        // requestWindowFeature once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        // Sensor landscape was added in API level 9, so it is only requested from that level up.
        if(Build.VERSION.SDK_INT >= _ANDROID_BUILD_GINGERBREAD) {
			setRequestedOrientation(_SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

        // Assigned before the init calls below; every static bridge method depends on it.
        mainActivity = this;
        // Comes back as text even when the manifest stores a number; see get_meta_data_value.
        produce_code = get_meta_data_value("WX_ONEKEY_CHANNEL_ID");
        Log.v(TAG, "produce_code "+ produce_code);
        
        m_szUid = generateUID();
        Log.v(TAG, "unique id "+ m_szUid);
        
        // Order matters: tdInit calls into m_dtcontrol, so initDtControl must run before it, and
        // pushInit runs only when initPushControl produced a proxy.
        initProxy();
        initDtControl();
        initExpansionFile();
        tdInit();
        initPushControl();
        if (m_pushcontorl!=null){
        	m_pushcontorl.pushInit();
        }

	}
	
	/**
	 * Builds the class name from the channel; for example, CHAOS_CHANNEL "kor" loads
	 * com.evvilio.cslib.SDKProxy_kor. It then invokes that class's declared one-argument
	 * PolarClient constructor, made accessible so it need not be public. Any failure in lookup or
	 * construction is printed, and m_proxy stays null.
	 */
	private void initProxy(){
		String channel_name = get_meta_data_value("CHAOS_CHANNEL");
		Log.v(TAG, "channel_name "+ channel_name);
		

		Class<?> ProxyClass = null;
		try{
			ProxyClass = Class.forName("com.evvilio.cslib.SDKProxy_" + channel_name);
		}catch ( Exception e) {
            e.printStackTrace();
        }

		try{
			Class<?>[]	cArg = new Class[1];
			cArg[0] = PolarClient.class;
			Constructor<?> constructor = ProxyClass.getDeclaredConstructor(cArg);
			constructor.setAccessible(true);
			m_proxy = (BaseSDKProxy) constructor.newInstance(this);
		}catch ( Exception e) {
		    e.printStackTrace();
		}
		
	}
	
	/**
	 * The analytics class is chosen by channel: kor, cht, xma and vnm load DtSDKProxy_de, and
	 * every other channel loads DtSDKProxy_td. Construction follows the same reflective pattern as
	 * initProxy.
	 */
	private void initDtControl(){
		String channel_name = get_meta_data_value("CHAOS_CHANNEL");
		String dt_name = "td";
		Log.v(TAG, "channel_name "+ channel_name);
		if(channel_name.equals("kor") || channel_name.equals("cht") || channel_name.equals("xma") || channel_name.equals("vnm")){
			dt_name = "de";
		}

		Class<?> ProxyClass = null;
		try{
			ProxyClass = Class.forName("com.evvilio.cslib.DtSDKProxy_"+dt_name);
		}catch ( Exception e) {
            e.printStackTrace();
        }

		try{
			Class<?>[]	cArg = new Class[1];
			cArg[0] = PolarClient.class;
			Constructor<?> constructor = ProxyClass.getDeclaredConstructor(cArg);
			constructor.setAccessible(true);
			m_dtcontrol = (DtSDKProxy) constructor.newInstance(this);
		}catch ( Exception e) {
		    e.printStackTrace();
		}

	}
	
	/**
	 * Channels xma, vnm and tha get no push proxy; all others load PushSDKProxy_jp through its
	 * PolarClient constructor.
	 */
	private void initPushControl(){
		String channel_name = get_meta_data_value("CHAOS_CHANNEL");
		String dt_name = "jp";
		Log.v(TAG, "channel_name "+ channel_name);
		if(channel_name.equals("xma") || channel_name.equals("vnm") || channel_name.equals("tha")){
			m_pushcontorl = null;
		}else{

			Class<?> ProxyClass = null;
			try{
				ProxyClass = Class.forName("com.evvilio.cslib.PushSDKProxy_"+dt_name);
			}catch ( Exception e) {
				e.printStackTrace();
		}
			try{
				Class<?>[]	cArg = new Class[1];
				cArg[0] = PolarClient.class;
				Constructor<?> constructor = ProxyClass.getDeclaredConstructor(cArg);
				constructor.setAccessible(true);
				m_pushcontorl = (PushSDKProxy) constructor.newInstance(this);
			}catch ( Exception e) {
			e.printStackTrace();
			}
		}

	}
	
	/**
	 * Reads use_expansion with a default of false; a package lookup failure also leaves it false.
	 */
	private void initExpansionFile(){

		boolean need_use_expansion = false;
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			need_use_expansion = appInfo.metaData.getBoolean("use_expansion",false);

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		need_expansion_file = need_use_expansion;
		
		Log.d(TAG, "need_use_expansion "+ String.valueOf(need_use_expansion));
		if(need_use_expansion)
		{
			try {
				ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

				expansionMainVersion = appInfo.metaData.getInt("expansion_main_version");
				// The byte count is stored as a string, and every L is removed before parsing, so
				// "123456789L" becomes 123456789. A missing value or a bad number throws; the
				// catch below absorbs it and the engine path is left unset.
				expansionMainBytes = Long.parseLong(appInfo.metaData.getString("expansion_main_bytes").replaceAll("L", ""));
	
				Log.d(TAG, "expansionMainVersion "+ String.valueOf(expansionMainVersion));
				Log.d(TAG, "expansionMainBytes "+ expansionMainBytes);
				
				
					// Main expansion file name for expansionMainVersion, as produced by the
					// downloader library's helper.
					String fileName = Helpers.getExpansionAPKFileName(this, true, expansionMainVersion);
	
				// The engine path is set only when a file with this name and the expected size
				// exists. Otherwise only a warning is logged.
				if (!Helpers.doesFileExist(this, fileName, expansionMainBytes, false)) {
					Log.w(TAG, "file doesn't exist for " + fileName + " w/size: " + expansionMainBytes);
				}else{
					// The path is external storage + /Android/obb/<package>/<fileName>, and it is
					// handed to the native side.
					String expansion_full = Environment.getExternalStorageDirectory() + "/Android/obb/" + getPackageName()+"/" + fileName;
					Log.d(TAG, "SET expansion file path " + expansion_full);
					
					Cocos2dxHelper.nativeSetExpansionPathPath(expansion_full);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}


	}
	
	/**
	 * Walks every version below the current one and deletes each of those files that exists; for
	 * version 5 it tries versions 1 to 4.
	 */
	private void delete_old_expansion_file(){
		for (int i=1;i<expansionMainVersion;i++){
			String file_name = Helpers.getExpansionAPKFileName(this, true, i); 
			Log.d(TAG, "try delete expansion file " + file_name);
			File file_2_delete = new File(file_name);
			
			if(file_2_delete.exists()){
				file_2_delete.delete();
			}
			
		}
	}
    

	@SuppressWarnings("deprecation")
	public static void copyToClipBoard(String text) {
		// A thread may only prepare its Looper once
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		ClipboardManager c = (ClipboardManager) mainActivity.getSystemService(CLIPBOARD_SERVICE);
		// Replaces the primary clip with a plain-text clip labelled "simple text".
		ClipData clipData = ClipData.newPlainText("simple text", text);
		c.setPrimaryClip(clipData);

	}
	
	// push
	  public static void JPStopPush(){
	    	// Like the other push wrappers, this does nothing when the channel has no push proxy.
	    	if(mainActivity.m_pushcontorl != null){
	    		mainActivity.m_pushcontorl.JPStopPush();
	    	}
	
	    }
	    
	    public static void JPResumePush(){
	    	if(mainActivity.m_pushcontorl != null){
	    		mainActivity.m_pushcontorl.JPResumePush(); 
	    	}
	    }
	    
	    public static void JPAddLocalNotification(int build_id,String title,String content,String notification_id,String broadcast_timemill){
	    	if(mainActivity.m_pushcontorl != null){
	    		mainActivity.m_pushcontorl.JPAddLocalNotification(build_id, title, content, notification_id, broadcast_timemill);
	    	}
	    }
	    
		public static void JPRemoveLocalNotification(long notification_id){
			if(mainActivity.m_pushcontorl != null){
				mainActivity.m_pushcontorl.JPRemoveLocalNotification(notification_id);
			}
		}
		
		public static void JPClearLocalNotifications(){
			if(mainActivity.m_pushcontorl != null){
				mainActivity.m_pushcontorl.JPClearLocalNotifications();
			}
		}
		
		

	
	public static String getUid(){
		// Returns the uid hashed once in onCreate.
		return mainActivity.m_szUid;
	}
	
	public static String getProduceCode(){
		return produce_code;
	}
	
	// Device id: upper-case MD5 hex of IMEI, build fields, Android id and MAC addresses
	private String generateUID(){
		String szImei;
	    String m_szDevIDShort;
	    String szAndroidID;
	    String m_szWLANMAC;
	    String m_szBTMAC;

	    TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE); 
	    // Java string concatenation turns a null here into the text "null" in the hashed string,
	    // and the same holds for a null Android id or MAC.
	    szImei = TelephonyMgr.getDeviceId();


	    // "35" followed by one digit per build field, each being that field's length modulo 10,
	    // giving 15 characters. For example, a 7-character BOARD contributes 7 and a 12-character
	    // MODEL contributes 2.
	    m_szDevIDShort = "35" + 
	         Build.BOARD.length()%10 + Build.BRAND.length()%10 + 
	         Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 + 
	         Build.DISPLAY.length()%10 + Build.HOST.length()%10 + 
	         Build.ID.length()%10 + Build.MANUFACTURER.length()%10 + 
	         Build.MODEL.length()%10 + Build.PRODUCT.length()%10 + 
	         Build.TAGS.length()%10 + Build.TYPE.length()%10 + 
	         Build.USER.length()%10 ;
	  
	    szAndroidID = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID); 
	 
	 
	    WifiManager wm = (WifiManager)this.getSystemService(Context.WIFI_SERVICE);
	    m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
	   
	    // Stays empty without the BLUETOOTH permission or a Bluetooth adapter, so it then adds
	    // nothing to the hashed string.
	    m_szBTMAC = "";
	    PackageManager pm = getPackageManager();
	    // The adapter's address is read only when the BLUETOOTH permission is granted to this
	    // package.
	    boolean  bpermission = ( PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.BLUETOOTH",getApplication().getPackageName()) );
	    if(bpermission)
	    {
	        BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); // Local Bluetooth adapter
	        m_szBTMAC = m_BluetoothAdapter == null ? "" : m_BluetoothAdapter.getAddress();
	    }
	    
		Log.v(TAG, "szImei id "+ szImei);
		Log.v(TAG, "szDevIDShort id "+ m_szDevIDShort);
		Log.v(TAG, "szAndroidID id "+ szAndroidID);
		Log.v(TAG, "szWLANMAC id "+ m_szWLANMAC);
		Log.v(TAG, "szBTMAC id "+ m_szBTMAC);
		
	    // The concatenation order is part of the id: changing it changes the uid of every device.
	    String m_szLongID = szImei + m_szDevIDShort + 
	            szAndroidID + m_szWLANMAC + m_szBTMAC;

	    MessageDigest m = null;
	    try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	    m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
	    // MD5 yields 16 bytes, so the finished id is 32 hex characters.
	    byte p_md5Data[] = m.digest();
	 
	    
	    String szUniqueID = new String();
	    for (int i=0;i<p_md5Data.length;i++) {
			    // Masking with 0xFF turns the signed byte into 0..255. Values up to 0xF get a
			    // leading zero so each byte gives two digits; for example, 0x0A becomes "0a" and
			    // finally "0A".
			    int b =  (0xFF & p_md5Data[i]);
			    if (b <= 0xF)
			    	szUniqueID+="0";
			    szUniqueID+=Integer.toHexString(b);
	    } 
	    
	    return szUniqueID.toUpperCase();
	}
	
	private void tdInit(){
		// Requires initDtControl to have set m_dtcontrol.
		m_dtcontrol.dtInit();
	}
	
	/**
	 * Each instance td* method passes its arguments unchanged to the same-named dt* method of the
	 * analytics proxy.
	 */
	public void tdSetAccount(final String account, final int level, final String name, final String server){
		m_dtcontrol.dtSetAccount(account, level, name, server);
	}
	
	public void tdChangeLevel(final String account, final int level){
		m_dtcontrol.dtChangeLevel(account, level);
	}
	
	public void tdReceiveDiamond(final String account, final float diamond, final String reason){
		m_dtcontrol.dtReceiveDiamond(account, diamond, reason);
	}
	
	public void tdChargeRequest(final String account, final String orderId, final String pid, 
			final float currencyAmount, final String currencyType, final float diamondAmount, 
			final String paymentType){
		m_dtcontrol.dtChargeRequest(account, orderId, pid, currencyAmount, currencyType, diamondAmount, paymentType);
	}
	
	public void tdChargeSuccess(final String account, final String orderId){
		m_dtcontrol.dtChargeSuccess(account, orderId);
	}
	
	public void tdPurchase(final String account, final String item, final int itemNum, final float diamondAmount){
		m_dtcontrol.dtPurchase(account, item, itemNum, diamondAmount);
	}
	
	public void tdUseitem(final String account, final String item, final int itemNum){
		m_dtcontrol.dtUseitem(account, item, itemNum);
	}
	
	public void tdBeginStage(final String account, final String stage){
		m_dtcontrol.dtBeginStage(account, stage);
	}
	
	public void tdCompleteStage(final String account, final String stage){
		m_dtcontrol.dtCompleteStage(account, stage);
	}
	
	public void tdFailedStage(final String account, final String stage, final String reason){
		m_dtcontrol.dtFailedStage(account, stage, reason);
	}
	
	public void tdStartEvent(final String eventId){
		m_dtcontrol.dtStartEvent(eventId);
	}
	
	public void tdAddEventIntData(final String key, final int value){
		m_dtcontrol.dtAddEventIntData(key, value);
	}
	
	public void tdAddEventStringData(final String key, final String value){
		m_dtcontrol.dtAddEventStringData(key, value);
	}
	
	public void tdEndEvent(){
		m_dtcontrol.dtEndEvent();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Re-applies the requested orientation after a restore, which also sends the display's
		// current rotation to the native helper again.
		changeOrientation(getRequestedOrientation());
	}
	
	
	
	/**
	 * Returns a string entry as it is, or else the decimal form of an integer entry; for example,
	 * 1001 gives "1001". A key with no entry yields "0", because getInt defaults to 0, and a
	 * package lookup failure returns "".
	 */
	public String get_meta_data_value(String value_name)
	{
		String value = "";
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			value = appInfo.metaData.getString(value_name);
			if(value == null)
			{
				value = String.valueOf(appInfo.metaData.getInt(value_name));
			}

		} catch (NameNotFoundException e) {

			e.printStackTrace();
		}
		
		return value;
	}

        @Override
    protected void onStart() {
    	super.onStart();
    	 // Audio output follows the started state: the device starts here and stops in onStop.
    	 fmodAudioDevice.start();

    	m_proxy.onStart();
    }
	
	@Override
    protected void onStop()
	{
		fmodAudioDevice.stop();
		super.onStop();
		m_proxy.onStop();
		
		if(expansion_downloader!=null){
			expansion_downloader.onStop();
		}
		
	}
	
	@Override
	public void finish()
	{
		super.finish();
		m_proxy.onFinish();
	}
	
	@Override
	protected void onDestroy()
	{
		// The proxy and downloader are torn down before super.onDestroy.
		m_proxy.onDestroy();
		
		if(expansion_downloader!=null){
			expansion_downloader.onDestroy();
		}
		
		super.onDestroy();

	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		m_proxy.onSaveInstanceState(outState);
	}
	
	@Override
	public void onRestart()
	{
		m_proxy.onRestart();
		super.onRestart();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		m_proxy.onResume();
		// The analytics proxy receives the activity itself on both resume and pause.
		m_dtcontrol.onResume(PolarClient.this);

		if(expansion_downloader!=null){
			expansion_downloader.onResume();
		}
		
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		m_proxy.onPause();
		m_dtcontrol.onPause(PolarClient.this);
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		m_proxy.onConfigurationChanged(newConfig);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		m_proxy.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		m_proxy.onNewIntent(intent);
	}
	
	@Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // The engine renders through a Lua-enabled surface view.
        Cocos2dxGLSurfaceView glSurfaceViewEx = new LuaGLSurfaceView(this);

        return glSurfaceViewEx;
    }
	
	/**
	 * Sets the requested orientation and passes the display's current rotation to the native
	 * helper. Returns 1 when the activity reports back the orientation that was requested, else 0.
	 */
	public static int changeOrientation(int orientation){
		mainActivity.setRequestedOrientation(orientation);
 		 Display display = ((WindowManager) mainActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

         int rotation = display.getRotation();

         Cocos2dxHelper.setNaturalRotation(rotation);
		return (mainActivity.getRequestedOrientation() == orientation)?1:0;
	}
	
	/**
	 * Launches Cocos2dxVideo as a separate activity, passing the path in the file_path extra.
	 */
	public static void playVideo(String file_path){
		 System.out.println("cocos2dx: Play Video in JAVA class in invoked");
		 Intent i = new Intent();
		 i.setClass(mainActivity, Cocos2dxVideo.class);
		 i.putExtra("file_path", file_path);
		 
		 mainActivity.startActivity(i);
		
	}
	
	/**
	 * Runs on the UI thread. Any previous downloader is destroyed and dropped, then a new one is
	 * created with the version and size read in initExpansionFile.
	 */
	public static void startDownloadExpansionFile()
	{
		System.out.println("cocos2dx: startDownloadExpansionFile in invoked");
		mainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {

				
				if(mainActivity.expansion_downloader!=null){
					mainActivity.expansion_downloader.onDestroy();
					mainActivity.expansion_downloader = null;
				}
				
				mainActivity.expansion_downloader = new Downloader(mainActivity, mainActivity.expansionMainVersion, mainActivity.expansionMainBytes);
			}
		});
		
		
	}
	
	public static String getDownloadExpansionState()
	{
		// Before any download has started, this returns "" and the progress getters return 0.
		return mainActivity.expansion_downloader!=null?mainActivity.expansion_downloader.current_state:"";
	}
	
	public static int getDownloadExpansionProgressNow()
	{
		// The downloader's progress values are cast to int before being returned.
		return mainActivity.expansion_downloader!=null?(int)mainActivity.expansion_downloader.progress_now:0;
	}
	
	public static int getDownloadExpansionProgressTotal()
	{
		return mainActivity.expansion_downloader!=null?(int)mainActivity.expansion_downloader.progress_total:0;
	}
	
	public static int getDisplayRotation()
	{
		 // Returns Display.getRotation, one of the Surface.ROTATION_ constants.
		 Display display = ((WindowManager) mainActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

         int rotation = display.getRotation();
         return rotation;
	}
	
	public static String getModelString(){
		return android.os.Build.MODEL;
	}
	
	public static String getSdkString(){
		return String.valueOf(android.os.Build.VERSION.SDK_INT);
	}
	
	public static String getReleaseVersion(){
		return android.os.Build.VERSION.RELEASE;
	}
	
	public static boolean getIsNeedExpansionFile()
	{
		return mainActivity.need_expansion_file;
	}

}
