/*
 * Tests the floating logo that PopWindowManager adds to the window of a BaseChaosClient activity.
 * Left untouched, it shrinks to an edge tab; tapped, it opens its menu strip on the side with
 * room. After a drag it snaps to the nearer edge, and its entries open SelectBind, the recharge
 * dialog, web pages or a hide prompt. Each test starts from showOverTheGame and ends in remove.
 * Touches are given as screen x positions and turned into window-relative events the way Android
 * delivers them, and RechargeDialogTest's helpers read the recharge URL.
 */
package com.weldavel.game321sdk.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.weldavel.game321sdk.SelectBindActivity;
import com.weldavel.game321sdk.tools.RTools;
import com.weldavel.game321sdk.view.RechargeDialogTest;

import java.util.List;

import org.cocos2dx.lib.BaseChaosClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

// The game's activities are landscape.
@Config(qualifiers = "land")
@RunWith(RobolectricTestRunner.class)
public class FloatingMenuTest {
	/**
	 * Both fields are set afresh for each test by showOverTheGame.
	 */
	Activity game;
	PopView pop;

	@Before
	public void showOverTheGame() {
		game = Robolectric.setupActivity(BaseChaosClient.class);
		PopWindowManager.showPopView(game);
		// The view is looked up in the window manager's list, the same way floating later shows
		// whether it is gone.
		pop = floating(game);
	}

	@After
	public void remove() {
		PopWindowManager.removePopView(game);
	}

	/** The floating view shown over the activity, or null. */
	public static PopView floating(Activity activity) {
		// Robolectric's window manager shadow records the views added to the window, and the
		// floating view is added there instead of to the activity's content tree.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
		for (View view : views) {
			if (view instanceof PopView) {
				return (PopView) view;
			}
		}
		// Gives null once the view has been removed, which the hide test relies on.
		return null;
	}

	View find(String id) {
		return pop.findViewById(RTools.getId(game, id));
	}

	/**
	 * The view's x in window-manager coordinates, which is its offset on the screen; the snap and
	 * edge checks compare against it.
	 */
	int windowX() {
		return ((WindowManager.LayoutParams) pop.getLayoutParams()).x;
	}

	/** A touch at a screen x, delivered as Android does: its x is relative to the window. */
	void touch(int action, float rawX) {
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, rawX, 300, 0);
		// Shifting by the window's x and y turns the screen point into view-local coordinates
		// while the raw x stays as given. For example, with the view at x 0, a tap at raw x 10
		// arrives at local x 10.
		event.offsetLocation(-windowX(), -((WindowManager.LayoutParams) pop.getLayoutParams()).y);
		pop.dispatchTouchEvent(event);
	}

	void tap() {
		// A down and an up at the same point, 10 pixels into the view, with no move in between,
		// reads as a tap.
		touch(MotionEvent.ACTION_DOWN, windowX() + 10);
		touch(MotionEvent.ACTION_UP, windowX() + 10);
	}

	void drag(float toX) {
		touch(MotionEvent.ACTION_DOWN, windowX() + 10);
		// A single move straight to toX, with the up at the same x, ends the drag there.
		touch(MotionEvent.ACTION_MOVE, toX);
		touch(MotionEvent.ACTION_UP, toX);
	}

	/** The menu strip, the left or right one of the logo's layout. */
	PopMenuView menu() {
		// The strip is found by type because its index in layout_pop_menu changes with the side it
		// opens on.
		ViewGroup layout = (ViewGroup) find("layout_pop_menu");
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof PopMenuView) {
				return (PopMenuView) layout.getChildAt(i);
			}
		}
		return null;
	}

	void clickEntry(String id) {
		// The menu is opened only when it is closed, since a tap on an open menu closes it again.
		if (!pop.isMenuShow()) {
			tap();
		}
		menu().findViewById(RTools.getId(game, id)).performClick();
		// Runs the posted work so that started activities and shown dialogs are in place before
		// the test asserts.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void untouchedItShrinksToItsEdgeTab() {
		assertEquals(View.VISIBLE, find("iv_pop_menu_logo").getVisibility());
		// After one second of main-looper time with no touch, the logo gives way to the narrow
		// tab.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(View.GONE, find("iv_pop_menu_logo").getVisibility());
		assertEquals(View.VISIBLE, find("iv_pop_menu_narrow").getVisibility());
	}

	/** The opened strip and its entries are laid out with room, beside the logo. */
	void assertOpenedWithRoom(int index) {
		ShadowLooper.idleMainLooper();
		ViewGroup layout = (ViewGroup) find("layout_pop_menu");
		// A negative index means the last child: the strip comes after the logo when it opens
		// rightwards and first when it opens leftwards.
		assertEquals(index < 0 ? layout.getChildCount() - 1 : index, layout.indexOfChild(menu()));
		// Non-zero widths show that the strip, its hide button and the logo were all laid out with
		// room.
		assertTrue(menu().getWidth() > 0);
		assertTrue(menu().findViewById(RTools.getId(game, "pop_menu_hide_btn")).getWidth() > 0);
		assertTrue(find("iv_pop_menu_logo").getWidth() > 0);
	}

	@Test
	public void aTapOpensTheMenuOnTheScreensSideAndASecondClosesIt() {
		tap();
		assertTrue(pop.isMenuShow());
		// Shown at the left edge, the menu opens to the right of the logo.
		assertOpenedWithRoom(-1);
		tap();
		assertFalse(pop.isMenuShow());

		int screenWidth = game.getWindowManager().getDefaultDisplay().getWidth();
		// Dragging to 20 pixels short of the right edge snaps the view there before it is opened
		// again.
		drag(screenWidth - 20);
		tap();
		// At the right edge it opens to the left, and closing it leaves the logo at that edge.
		assertOpenedWithRoom(0);
		tap();
		// Once the menu is closed, the view's x plus the logo width equals the screen width, so
		// the logo sits flush with the right edge.
		assertEquals(screenWidth - find("iv_pop_menu_logo").getWidth(), windowX());
	}

	@Test
	public void aDragMovesItAndItSnapsToTheNearerEdge() {
		int screenWidth = game.getWindowManager().getDefaultDisplay().getWidth();
		// On a landscape screen x 90 is left of the middle, so the view snaps to 0. Three quarters
		// across snaps it to screenWidth minus popViewWidth.
		drag(90);
		assertEquals(0, windowX());
		drag(screenWidth * 3 / 4);
		assertEquals(screenWidth - PopView.popViewWidth, windowX());
	}

	@Test
	public void bindOpensSelectBindForAGuestOnly() {
		// mAccountType is static state read by the menu, and "0" is the value this test treats as
		// a guest.
		PopMenuView.mAccountType = "0";
		clickEntry("pop_menu_bind_btn");
		assertEquals(SelectBindActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		PopMenuView.mAccountType = "1";
		// updatePopViewUI makes the menu re-read the new type, which hides the bind entry.
		PopMenuView.updatePopViewUI();
		assertEquals(View.GONE, menu().findViewById(RTools.getId(game, "pop_menu_bind_btn")).getVisibility());
	}

	@Test
	public void rechargeOpensTheRechargeDialogWithTheUsersInfo() {
		// The four values appear in the URL as userid, user_type, sid and username, between app_id
		// and lang.
		PopMenuView.setRechargeUserInfo("u7", "google", "zone3", "Hero");
		clickEntry("pop_menu_recharge_btn");
		assertEquals("https://www.game-portal.example/charge/mobile?app_id=1001&userid=u7&sid=zone3&username=Hero&user_type=google&lang=ko",
				RechargeDialogTest.loadedUrl(RechargeDialogTest.shown()));
	}

	@Test
	public void pagesOpenTheConfiguredAddressOrNothingWhenUnset() {
		clickEntry("pop_menu_bbs_btn");
		Intent fans = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, fans.getAction());
		assertEquals("https://www.facebook.example/security.game", fans.getDataString());
		clickEntry("pop_menu_forum_btn");
		assertEquals("https://www.game-portal.example/forum", shadowOf(game).getNextStartedActivity().getDataString());
		// No Bahamut address is configured for this channel.
		clickEntry("pop_menu_bahamut_btn");
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void hideAsksAndOnlyConfirmRemovesTheFloatingView() {
		clickEntry("pop_menu_hide_btn");
		// Cancelling the prompt keeps the same floating view on the window.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(pop, floating(game));
		clickEntry("pop_menu_hide_btn");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Only the positive button removes the view, so floating then finds nothing.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(floating(game));
	}
}
