package com.weldavel.game321sdk.net;

/**
 * Receives a game server answer on the main thread: code 0 success, 11111 network fault, any
 * other code the server's own with its message.
 */
public interface NetCallBack {

	void onResult(int resultCode, String msg, String result);
}
