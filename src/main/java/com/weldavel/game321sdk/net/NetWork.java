/*
 * Sends one form POST to the game server on a new thread and hands the code, message and raw body
 * to the NetCallBack through a main-looper Handler. The Context overload builds its arguments and
 * then calls the string overload: the URL is server_url plus the method name, and the body is the
 * app id plus the map. The callback field is read only when the posted runnable runs on the main
 * thread, so setNetCallBack must be called before the answer arrives.
 */
package com.weldavel.game321sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.weldavel.game321sdk.tools.LogUtil;
import com.weldavel.game321sdk.tools.NGameDefinition;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts one request to the game server on a background thread and hands the answer to the
 * NetCallBack on the main thread.
 */
public class NetWork {
	public static final int CODE_NET_FAULT = 11111;
	private static final String TAG = "NetWork";

	private NetCallBack netCallBack;

	public void setNetCallBack(NetCallBack netCallBack) {
		this.netCallBack = netCallBack;
	}

	public void asyncHttp(Context context, String method, Map<String, String> dataMap) {
		asyncHttp(NGameDefinition.getMethodUrl(context, method), NGameDefinition.getRequestParams(context, dataMap));
	}

	public void asyncHttp(final String url, final String params) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code;
				String msg;
				String result = "";
				try {
					result = post(url, params);
					JSONObject json = new JSONObject(result);
					code = json.getInt("code");
					msg = json.optString("msg");
				} catch (Exception e) {
					LogUtil.d(TAG, url + " " + e);
					code = CODE_NET_FAULT;
					msg = e.toString();
				}
				final int resultCode = code;
				final String resultMsg = msg;
				final String resultStr = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						netCallBack.onResult(resultCode, resultMsg, resultStr);
					}
				});
			}
		}).start();
	}

	private static String post(String url, String params) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Both waits are capped at 15 s, so a silent server ends in the fault code instead of
			// a thread that never returns.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(params.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
