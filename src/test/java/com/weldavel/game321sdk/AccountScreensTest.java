/*
 * Robolectric tests of the game321 account screens, run against the game server that LoginTestBase
 * starts. Each test seeds the server or the device through the base helpers (signUp, newGuest,
 * stored accounts), fills fields and clicks buttons on a screen, then checks hint text, started
 * intents, the local account table and the logins passed to the listener. Hints that depend on the
 * server's answer arrive later, so those checks go through waitFor.
 */
package com.weldavel.game321sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.weldavel.game321sdk.db.User;
import com.weldavel.game321sdk.tools.DBTools;
import com.weldavel.game321sdk.view.AccountPopup;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The game321 login, registration and account-binding screens, and the account popup. */
public class AccountScreensTest extends LoginTestBase {

	/** The game321 login and the account binding check their fields alike. */
	void hintsAtEmptyFieldsAndShowsTheWrongPassword(Activity screen) {
		// The first click with both fields empty asks for the account. The second, with only the
		// account filled, asks for the password. The third, with a wrong password, shows the
		// server's message rather than a resource string.
		click(screen, "right_button");
		assertEquals(str("com_weldavel_hint_input_account"), text(screen, "hint_tv"));
		type(screen, "input_account_edt", "player01");
		click(screen, "right_button");
		assertEquals(str("com_weldavel_hint_input_password"), text(screen, "hint_tv"));
		type(screen, "input_password_edt", "wrong1");
		click(screen, "right_button");
		waitFor(() -> "Wrong password".equals(text(screen, "hint_tv")));
	}

	@Test
	public void game321LoginChecksItsFieldsAndStoresTheAccountWithItsPassword() throws Exception {
		signUp("player01", "secret1", "");
		NGamesLoginActivity login = start(NGamesLoginActivity.class);
		hintsAtEmptyFieldsAndShowsTheWrongPassword(login);
		type(login, "input_password_edt", "secret1");
		click(login, "right_button");
		waitFor(login::isFinishing);
		User stored = DBTools.getAccountList(ctx).get(0);
		assertEquals("player01", stored.getAccount());
		assertEquals("secret1", stored.getPassword());
		// Index 5 of a reported login is the account type, and a game321 login reports "1".
		assertEquals("1", lastLogin()[5]);
	}

	@Test
	public void game321LoginLinksToLoginRegistrationAndThePasswordPage() {
		NGamesLoginActivity login = start(NGamesLoginActivity.class);
		click(login, "btn_title_back");
		assertEquals(LoginActivity.class.getName(), startedScreen(login));
		click(login, "left_button");
		Intent register = shadowOf(login).getNextStartedActivity();
		// When opened from this screen, registration gets registerType 0 and intent_from set to
		// the game321-login constant.
		assertEquals(0, register.getIntExtra("registerType", -1));
		assertEquals(RegisterActivity.ACTIVITY_GAME321_LOGIN, register.getIntExtra("intent_from", -1));
		click(login, "forgot_password");
		assertEquals("http://www.game-portal.example/en/forget", shadowOf(login).getNextStartedActivity().getDataString());
	}

	private void register(RegisterActivity screen, String name, String password) {
		type(screen, "input_account_edt", name);
		type(screen, "input_password_edt", password);
		type(screen, "input_confirm_password_edt", password);
		click(screen, "register_button");
	}

	@Test
	public void registrationChecksGiveTheirHintsInOrder() {
		RegisterActivity screen = start(RegisterActivity.class);
		// Each row gives the field to fill, the value typed, the hint expected right after typing
		// (null skips that check), and the hint expected after pressing register. For example,
		// typing "abc" shows the account rules at once, and pressing register then shows the
		// account fault hint.
		String[][] steps = {
				{ null, null, null, "com_weldavel_hint_input_account" },
				{ "input_account_edt", "1player", "com_weldavel_register_fault_account", "com_weldavel_register_fault_account" },
				{ "input_account_edt", "abc", "com_weldavel_register_account_rules", "com_weldavel_register_fault_account" },
				{ "input_account_edt", "player01", null, "com_weldavel_hint_input_password" },
				{ "input_password_edt", "123", "com_weldavel_register_fault_password_length", "com_weldavel_register_password_rules" },
				{ "input_password_edt", "secret1", null, "com_weldavel_hint_input_confirm_password" },
				{ "input_confirm_password_edt", "secret2", null, "com_weldavel_hint_input_confirm_password_fault" } };
		for (String[] step : steps) {
			if (step[0] != null) {
				type(screen, step[0], step[1]);
			}
			if (step[2] != null) {
				assertEquals(str(step[2]), text(screen, "hint_tv"));
			}
			click(screen, "register_button");
			// The typed value is the assertion message, so a failing row names itself; the first
			// row's message is null.
			assertEquals(step[1], str(step[3]), text(screen, "hint_tv"));
		}
		// None of the refused attempts reported a login.
		assertTrue(logins.isEmpty());
	}

	@Test
	public void registrationLogsInTheNewAccountAndATakenNameGetsTheServersMessage() {
		RegisterActivity screen = start(RegisterActivity.class);
		register(screen, "player01", "secret1");
		// On success the screen finishes with a toast, stores the password locally and reports the
		// new account as logged in.
		waitFor(screen::isFinishing);
		assertEquals(str("com_weldavel_register_succeed"), ShadowToast.getTextOfLatestToast());
		assertEquals("secret1", DBTools.getAccountList(ctx).get(0).getPassword());
		assertEquals("player01", lastLogin()[1]);

		RegisterActivity again = start(RegisterActivity.class);
		register(again, "player01", "secret1");
		// The second registration with the same name waits for the server's message, and the
		// screen must stay open.
		waitFor(() -> "Account name is taken".equals(text(again, "hint_tv")));
		assertFalse(again.isFinishing());
	}

	@Test
	public void registeringFromTheBindScreenBindsTheGuest() throws Exception {
		String guest = newGuest("device-1");
		// registerType 1 with intent_from 1 opens registration as the bind path from
		// SelectBindActivity.
		RegisterActivity screen = start(RegisterActivity.class, "registerType", 1, "intent_from", 1);
		register(screen, "player01", "secret1");
		waitFor(() -> str("com_weldavel_bind_success").equals(dialogMessage()));
		// The local guest row is marked with bind "1", and the server also reports the guest as
		// bound.
		assertEquals("1", guestBindStatus(guest));
		assertEquals("player01", lastLogin()[1]);
		assertTrue(call("checkGuestIdBinding", "guestId", guest).getBoolean("data"));
		// The screen finishes only once the success dialog is confirmed.
		confirm(dialog());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void backFromRegistrationReturnsWhereItCameFrom() {
		// The array index equals the intent_from value. Index 0 is null and skipped, because the
		// loop starts at 1.
		Class<?>[] from = { null, SelectBindActivity.class, AccountBindingActivity.class, NGamesLoginActivity.class };
		for (int i = 1; i < from.length; i++) {
			RegisterActivity screen = start(RegisterActivity.class, "intent_from", i);
			screen.onBackPressed();
			Intent back = shadowOf(screen).getNextStartedActivity();
			assertEquals(from[i].getName(), back.getComponent().getClassName());
			// Only going back to SelectBindActivity (intent_from 1) carries NEEDCHECKBIND set to
			// true.
			assertEquals(i == 1, back.getBooleanExtra(SelectBindActivity.INTENT_KEY_NEEDCHECKBIND, false));
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void accountBindingBindsTheGuestToAnExistingAccount() throws Exception {
		String guest = newGuest("device-1");
		signUp("player01", "secret1", "");
		AccountBindingActivity screen = start(AccountBindingActivity.class);
		type(screen, "input_account_edt", "player01");
		type(screen, "input_password_edt", "secret1");
		click(screen, "right_button");
		waitFor(() -> str("com_weldavel_bind_success").equals(dialogMessage()));
		assertEquals("1", guestBindStatus(guest));
		assertEquals("player01", lastLogin()[1]);
		assertEquals("secret1", DBTools.getAccountList(ctx).get(0).getPassword());
		// The server records the binding with type "ngames".
		assertEquals("ngames", call("checkGuestIdBinding", "guestId", guest).getJSONObject("info").getString("type"));
	}

	@Test
	public void accountBindingHintsAtEmptyFieldsAndShowsTheServersRefusal() throws Exception {
		newGuest("device-1");
		signUp("player01", "secret1", "");
		AccountBindingActivity screen = start(AccountBindingActivity.class);
		hintsAtEmptyFieldsAndShowsTheWrongPassword(screen);
		// The wrong password is refused, so no login was reported.
		assertTrue(logins.isEmpty());
	}

	@Test
	public void accountPopupListsTheAccountsAndAPickSetsTheCurrentOne() {
		NGamesLoginActivity host = start(NGamesLoginActivity.class);
		AccountPopup popup = new AccountPopup(host);
		// Each User takes an id, a name, three empty strings, a type and a password; the popup's
		// list shows both.
		popup.setData(new ArrayList<>(Arrays.asList(new User("1", "alice01", "", "", "", 1, "pw1"),
				new User("2", "bob0001", "", "", "", 1, "pw2"))));
		boolean[] told = { false };
		popup.setOnAccountListener(() -> told[0] = true);
		popup.show(view(host, "hint_tv"));
		assertTrue(popup.isShowing());
		ListView list = popup.getContentView().findViewById(id("lv_account"));
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is the second user, so picking it makes bob0001 current, calls the listener
		// and closes the popup.
		list.performItemClick(null, 1, 1);
		assertEquals("bob0001", popup.getCurrentAccount());
		assertTrue(told[0]);
		assertFalse(popup.isShowing());
	}
}
