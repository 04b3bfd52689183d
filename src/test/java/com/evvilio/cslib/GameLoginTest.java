/*
 * Runs the game's login flow end to end against a local GameServer. Before each test the server
 * starts, a Google device account is added and the game starts. loginAsGuest calls doLogin, builds
 * the LoginActivity the game started, taps the guest button, confirms the dialog and waits for
 * that screen to finish. After each test the static PopView is removed, since a leftover view
 * would make the next showPopView return early.
 */
package com.evvilio.cslib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.evvilio.cslib.util.IabHelper;
import com.weldavel.game321sdk.LoginActivity;
import com.weldavel.game321sdk.pop.FloatingMenuTest;
import com.weldavel.game321sdk.pop.PopMenuView;
import com.weldavel.game321sdk.pop.PopWindowManager;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.tools.RTools;
import com.weldavel.game321sdk.util.GuestUtil;
import com.weldavel.game321sdk.view.RechargeDialogTest;
import com.weldavel.gameserver.GameServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Game.LuaSide.class)
public class GameLoginTest {
	GameServer server = new GameServer();
	PolarClient game;

	@Before
	public void startServerAndGame() throws Exception {
		// An empty method name gives the bare server_url, so the server listens where the SDK
		// sends its requests.
		server.start(NGameDefinition.getMethodUrl(RuntimeEnvironment.getApplication(), ""));
		// A Google account, so that ext data also queries the products.
		Game.addGoogleAccount();
		game = Game.start();
	}

	@After
	public void stop() {
		PopWindowManager.removePopView(game);
		server.stop();
	}

	/** doLogin opens the login screen; a new device logs in as a guest there. */
	Activity loginAsGuest() throws Exception {
		PolarClient.doLogin();
		Game.idle();
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		final Activity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
		login.findViewById(RTools.getId(login, "btn_guest_login")).performClick();
		// Guest login stops at an alert dialog, and its positive button continues the login.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The login finishes asynchronously, so the main looper is idled in 50 ms steps for up to
		// 5 s. The loop gives up silently, so a stuck login only shows up in a later assertion.
		Game.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		return login;
	}

	@Test
	public void aLoginReachesTheLuaSideAndShowsTheFloatingMenu() throws Exception {
		loginAsGuest();
		String guest = GuestUtil.getLocalGuest(game);
		String token = GuestUtil.getLocalGuestToken(game);
		// Exactly one Lua call is expected: it carries the guest id as both uid and channel user
		// id, together with the stored guest token.
		assertArrayEquals(new Object[] { "LoginResult(0, " + guest + ", " + token + ", " + guest + ", kor, 0)" },
				Game.LuaSide.calls.toArray());
		assertNotNull(FloatingMenuTest.floating(game));
	}

	@Test
	public void logoutRemovesTheFloatingMenuAndOpensTheLoginScreenAgain() throws Exception {
		loginAsGuest();
		PolarClient.doLogout();
		Game.idle();
		assertNull(FloatingMenuTest.floating(game));
		assertEquals(LoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void extDataReachesTheRechargePageAndQueriesTheProducts() throws Exception {
		loginAsGuest();
		String guest = GuestUtil.getLocalGuest(game);
		// zone2, the fourth argument, reaches the recharge URL as sid and Hero, the eighth, as
		// username. The last argument, split at |, ends up in IabHelper.pidList.
		PolarClient.doSetExtData(guest, "r1", "10", "zone2", "0", "0", "Zone 2", "Hero", "gem_1|gem_2");
		Game.idle();
		PopMenuView.showRechargeDialog(game);
		assertEquals("https://www.game-portal.example/charge/mobile?app_id=1001&userid=" + guest
				+ "&sid=zone2&username=Hero&user_type=ngames&lang=ko", RechargeDialogTest.loadedUrl(RechargeDialogTest.shown()));
		assertArrayEquals(new String[] { "gem_1", "gem_2" }, IabHelper.pidList);
	}
}
