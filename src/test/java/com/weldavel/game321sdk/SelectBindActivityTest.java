/*
 * Drives SelectBindActivity and related screens through the LoginTestBase helpers. A guest that
 * signup has already bound gets a dialog that closes the screen, and a toast on each option. The
 * Game321 entries appear only when the check-bind switch is set. Facebook and Google binds go
 * through a device account picked in the chooser and are checked against the server's own record.
 * A downed server shows the network fault on the bind, login, register and guest-login screens.
 * bindThrough holds the shared bind path, and each provider test adds the value its provider
 * leaves at index 5 of the last login.
 */
package com.weldavel.game321sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Binding the guest from SelectBindActivity, and the network fault on every screen that shows it. */
public class SelectBindActivityTest extends LoginTestBase {

	@Test
	public void aBoundGuestGetsTheClosingDialogAndEveryOptionSaysItIsBound() throws Exception {
		// The sign-up is given the new guest, so by the time the screen starts that guest already
		// counts as bound.
		signUp("player01", "secret1", newGuest("device-1"));
		SelectBindActivity screen = start(SelectBindActivity.class);
		// The screen's bind check finishes asynchronously, so the test polls until the dialog
		// shows the bound message.
		waitFor(() -> str("com_weldavel_guest_is_bind").equals(dialogMessage()));
		AlertDialog bound = dialog();
		for (String option : new String[] { "layout_facebook_bind", "layout_google_bind", "layout_game321_bind", "register_btn" }) {
			// Resetting before each click means getTextOfLatestToast reflects only this option, so
			// a toast left by the previous option cannot pass the check.
			ShadowToast.reset();
			click(screen, option);
			assertEquals(option, str("com_weldavel_guest_is_bind"), ShadowToast.getTextOfLatestToast());
		}
		// Neither a plain start nor a start for result may have happened, so the options only
		// toast.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertNull(shadowOf(screen).getNextStartedActivityForResult());
		// Only confirming the bound dialog finishes the screen.
		confirm(bound);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theGame321OptionsShowWithTheSwitchOnAndOpenTheirScreens() {
		// Passing INTENT_KEY_NEEDCHECKBIND as true is what makes the Game321 entries visible.
		SelectBindActivity screen = start(SelectBindActivity.class, SelectBindActivity.INTENT_KEY_NEEDCHECKBIND, true);
		assertEquals(View.VISIBLE, view(screen, "layout_game321_bind").getVisibility());
		assertEquals(View.VISIBLE, view(screen, "register_btn").getVisibility());
		click(screen, "layout_game321_bind");
		assertEquals(AccountBindingActivity.class.getName(), startedScreen(screen));
		click(screen, "register_btn");
		// The register entry opens its screen with registerType 1; the -1 default would show that
		// the extra was missing.
		assertEquals(1, shadowOf(screen).getNextStartedActivity().getIntExtra("registerType", -1));
	}

	/**
	 * The shared bind path. option is the entry to click, the account values describe a device
	 * account holding token-1, and serverType is the type the server must then report for the
	 * guest.
	 */
	private void bindThrough(String option, String accountName, String accountType, String tokenType, String serverType)
			throws Exception {
		String guest = newGuest("device-1");
		deviceAccount(accountName, accountType, tokenType, "token-1");
		SelectBindActivity screen = start(SelectBindActivity.class);
		// Waits until the start-up dialog has closed, so the click lands on the screen after it
		// has found the guest unbound.
		waitFor(() -> !dialog().isShowing());
		click(screen, option);
		pickAccount(screen, accountName);
		waitFor(() -> str("com_weldavel_bind_success").equals(dialogMessage()));
		// The guest's bind status becomes "1", and the device account's token shows up in the
		// fourth field of the last login.
		assertEquals("1", guestBindStatus(guest));
		assertEquals("token-1", lastLogin()[3]);
		// Asks the server directly, so the check covers what was stored and not just the client's
		// state.
		assertEquals(serverType, call("checkGuestIdBinding", "guestId", guest).getJSONObject("info").getString("type"));
		confirm(dialog());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void facebookBindsTheGuest() throws Exception {
		bindThrough("layout_facebook_bind", "fan@example.com", FACEBOOK, FACEBOOK, "facebook");
		assertEquals("2", lastLogin()[5]);
	}

	@Test
	public void googleBindsTheGuestAndTheStoredAccountLogsInAgain() throws Exception {
		bindThrough("layout_google_bind", "player@gmail.example", GOOGLE, GOOGLE_SCOPE, "google");
		assertEquals("3", lastLogin()[5]);
		// A second login with the stored account keeps the Google value, so the bound account is
		// what gets reused.
		loginWithStoredAccount();
		assertEquals(2, logins.size());
		assertEquals("3", lastLogin()[5]);
	}

	@Test
	public void withTheServerDownTheScreensShowTheNetworkFault() throws Exception {
		newGuest("device-1");
		// Every request after this point meets a server that is down.
		serverDown();
		String fault = str("com_weldavel_net_work_fault");
		SelectBindActivity select = start(SelectBindActivity.class);
		waitFor(() -> fault.equals(dialogMessage()));

		NGamesLoginActivity login = start(NGamesLoginActivity.class);
		type(login, "input_account_edt", "player01");
		type(login, "input_password_edt", "secret1");
		click(login, "right_button");
		// The login screen shows the fault inline in hint_tv instead of in a dialog.
		waitFor(() -> fault.equals(text(login, "hint_tv")));

		RegisterActivity register = start(RegisterActivity.class);
		type(register, "input_account_edt", "player01");
		type(register, "input_password_edt", "secret1");
		type(register, "input_confirm_password_edt", "secret1");
		click(register, "register_button");
		waitFor(() -> fault.equals(dialogMessage()));

		LoginActivity guestLogin = start(LoginActivity.class);
		click(guestLogin, "btn_guest_login");
		waitFor(() -> fault.equals(dialogMessage()));
		// A failed guest login leaves the screen open and records no login at all.
		assertFalse(guestLogin.isFinishing());
		assertTrue(logins.isEmpty());
	}
}
