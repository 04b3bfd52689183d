/*
 * Stand-in for the Facebook SDK's AccessToken: the token of the signed-in device Facebook account.
 */
package com.facebook;

public class AccessToken {
	private static AccessToken currentAccessToken;

	private final String token;
	private final String userId;

	public AccessToken(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public static AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		currentAccessToken = accessToken;
	}
}
