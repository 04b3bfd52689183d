package com.evvilio.cslib;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import play.billing.PurchaseActivity;

/**
 * Shared set-up of the game's tests: the Lua side (a shadow of PolarClient's natives), starting
 * the game, its settings and the device.
 */
public class Game {

	/** Stands in for the engine's Lua side: keeps each call it receives. */
	@Implements(PolarClient.class)
	public static class LuaSide extends ShadowActivity {
		public static final List<String> calls = new ArrayList<String>();

		@Implementation
		public static void LoginResult(int code, String uid, String token, String channelUserId,
				String channelCode, String pluginId) {
			calls.add("LoginResult(" + code + ", " + uid + ", " + token + ", " + channelUserId + ", "
					+ channelCode + ", " + pluginId + ")");
		}

		@Implementation
		public static void PayResult(int code, String msg) {
			calls.add("PayResult(" + code + ", " + msg + ")");
		}
	}

	static ActivityController<PolarClient> build() {
		LuaSide.calls.clear();
		return Robolectric.buildActivity(PolarClient.class);
	}

	static PolarClient start() {
		return build().setup().get();
	}

	/** The manifest meta-data the game reads; change it before the game starts. */
	static Bundle metaData() {
		return shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.evvilio.cslib").applicationInfo.metaData;
	}

	static void addGoogleAccount() {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
				.addAccount(new Account("player@gmail.com", "com.google"));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for up to 5 s. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	/** Runs the purchase screen the game started and hands its result back to the game. */
	static void finishPurchaseScreen(Activity game) {
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		Activity screen = Robolectric.buildActivity(PurchaseActivity.class, started.intent).setup().get();
		shadowOf(game).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}
}
