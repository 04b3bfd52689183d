/*
 * Robolectric tests of LoginActivity, the first login screen, against the game server and the
 * listener from LoginTestBase. They cover guest login on new, known and bound devices, stored
 * accounts picked from the list or deleted, the login button for game321 and guest accounts, and
 * Facebook and Google logins through the account chooser. For Google they also cover the consent
 * screen. A reported login is read as the array id, account, email, token, service token, account
 * type.
 */
package com.weldavel.game321sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.weldavel.game321sdk.db.User;
import com.weldavel.game321sdk.tools.DBTools;
import com.weldavel.game321sdk.tools.NGameDefinition;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends LoginTestBase {

	@Test
	public void guestLoginOnANewDeviceKeepsTheGuestAndHandsItOn() {
		LoginActivity login = start(LoginActivity.class);
		click(login, "btn_guest_login");
		// On a device with no guest file, guest login first asks for confirmation.
		confirm(dialog());
		waitFor(login::isFinishing);
		String guest = NGameDefinition.getGuestID(login);
		assertFalse(guest.isEmpty());
		User stored = DBTools.getAccountList(ctx).get(0);
		assertEquals(guest, stored.getId());
		// Guests are stored with account type 0 and reported with type "0".
		assertEquals(0, stored.getAccountType());
		assertEquals(guest, lastLogin()[0]);
		assertEquals("0", lastLogin()[5]);
		assertEquals(str("com_weldavel_login_success"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aKnownUnboundGuestLogsInAsTheGuest() throws Exception {
		// newGuest writes the guest file, so guest login goes ahead with no confirmation dialog.
		String guest = newGuest("device-1");
		LoginActivity login = start(LoginActivity.class);
		click(login, "btn_guest_login");
		waitFor(login::isFinishing);
		assertEquals(guest, lastLogin()[0]);
		assertEquals("0", lastLogin()[5]);
	}

	@Test
	public void aGuestBoundToAGame321AccountIsSentToThatAccountsLogin() throws Exception {
		// The guest is bound at sign-up, so guest login opens that account's game321 login, naming
		// it, and reports nothing.
		signUp("player01", "secret1", newGuest("device-1"));
		LoginActivity login = start(LoginActivity.class);
		click(login, "btn_guest_login");
		waitFor(login::isFinishing);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(NGamesLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("player01", next.getStringExtra("name"));
		assertTrue(logins.isEmpty());
	}

	@Test
	public void storedAccountsShowTheLastOneAndTheListPicksAnother() {
		// Storing bob0001 second makes it the account the screen shows first.
		NGameDefinition.onLoginSuccess(ctx, "1", "alice01", "", "", "", "1", 1, "pw1");
		NGameDefinition.onLoginSuccess(ctx, "2", "bob0001", "", "", "", "1", 1, "pw2");
		LoginActivity login = start(LoginActivity.class);
		assertEquals("bob0001", text(login, "tv_account_name"));
		ListView list = view(login, "lv_account");
		click(login, "btn_account_more");
		assertEquals(View.VISIBLE, list.getVisibility());
		// With bob0001 shown, position 1 of the list is alice01. Picking it shows that account and
		// hides the list.
		list.performItemClick(null, 1, 1);
		assertEquals("alice01", text(login, "tv_account_name"));
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void theLoginButtonLogsInAStoredGame321AccountWithItsPasswordAndAGuestDirectly() throws Exception {
		JSONObject player = signUp("player01", "secret1", "");
		NGameDefinition.onLoginSuccess(ctx, player.getString("id"), "player01", "", "", "", "1", 1, "secret1");
		loginWithStoredAccount();
		// By this point two logins have been reported, the last for player01.
		assertEquals(2, logins.size());
		assertEquals("player01", lastLogin()[1]);

		// A stored guest (type "0") is logged in with no server round trip: the screen is already
		// finishing straight after the click.
		NGameDefinition.onLoginSuccess(ctx, "77", "77", "", "", "guest-token", "0", 1, "");
		LoginActivity login = start(LoginActivity.class);
		click(login, "btn_login");
		assertTrue(login.isFinishing());
		// Index 4 carries the stored service token, "guest-token".
		assertEquals("guest-token", lastLogin()[4]);
		assertEquals("0", lastLogin()[5]);
	}

	@Test
	public void aStoredGame321AccountWithAWrongPasswordOpensItsLoginScreen() throws Exception {
		JSONObject player = signUp("player01", "secret1", "");
		// The stored password "old" differs from the server's "secret1". The server's message is
		// shown as a toast, and the account's login screen opens with the name filled in.
		NGameDefinition.onLoginSuccess(ctx, player.getString("id"), "player01", "", "", "", "1", 1, "old");
		LoginActivity login = loginWithStoredAccount();
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		assertEquals("player01", shadowOf(login).getNextStartedActivity().getStringExtra("name"));
	}

	@Test
	public void deletingTheLastStoredAccountSwitchesToTheNoAccountButtons() {
		NGameDefinition.onLoginSuccess(ctx, "1", "alice01", "", "", "", "1", 1, "pw1");
		NGameDefinition.onLoginSuccess(ctx, "2", "bob0001", "", "", "", "1", 1, "pw2");
		LoginActivity login = start(LoginActivity.class);
		ListView list = view(login, "lv_account");
		// getView builds row 0, and clicking its delete button removes that stored account. Row 0
		// is bob0001 here, so alice01 is left and shown.
		list.getAdapter().getView(0, null, list).findViewById(id("btn_account_del")).performClick();
		assertEquals(1, DBTools.getAccountList(ctx).size());
		assertEquals("alice01", text(login, "tv_account_name"));
		list.getAdapter().getView(0, null, list).findViewById(id("btn_account_del")).performClick();
		assertFalse(DBTools.getAccountExist(ctx));

		click(login, "btn_guest_login");
		// With no stored accounts, guest login shows a dialog with this title, and the three login
		// entries start their screens.
		assertEquals("알림", String.valueOf(shadowOf(dialog()).getTitle()));
		click(login, "ll_login_google");
		// Google and Facebook each open a screen for a result, which is the account chooser that
		// pickAccount answers in the tests below.
		assertTrue(shadowOf(login).getNextStartedActivityForResult() != null);
		click(login, "ll_login_facebook");
		assertTrue(shadowOf(login).getNextStartedActivityForResult() != null);
		click(login, "ll_login_ngames");
		assertEquals(NGamesLoginActivity.class.getName(), startedScreen(login));
	}

	@Test
	public void facebookLoginSignsInTheDevicesFacebookAccount() {
		deviceAccount("fan@example.com", FACEBOOK, FACEBOOK, "fb-token-1");
		LoginActivity login = start(LoginActivity.class);
		click(login, "ll_login_facebook");
		pickAccount(login, "fan@example.com");
		waitFor(login::isFinishing);
		// Facebook logins are reported with type "2" and store the device account's token.
		assertEquals("2", lastLogin()[5]);
		assertEquals("fb-token-1", DBTools.getAccountList(ctx).get(0).getToken());
	}

	@Test
	public void facebookLoginWithoutAFacebookAccountIsCancelled() {
		LoginActivity login = start(LoginActivity.class);
		click(login, "ll_login_facebook");
		ShadowActivity.IntentForResult chooser = shadowOf(login).getNextStartedActivityForResult();
		// Cancelling the chooser leaves the screen open and reports no login.
		shadowOf(login).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		idle();
		assertFalse(login.isFinishing());
		assertTrue(logins.isEmpty());
	}

	@Test
	public void googleLoginUsesThePickedAccountAndLaterLogsInWithOneTap() {
		deviceAccount("player@gmail.example", GOOGLE, GOOGLE_SCOPE, "g-token-1");
		LoginActivity login = start(LoginActivity.class);
		click(login, "ll_login_google");
		pickAccount(login, "player@gmail.example");
		waitFor(login::isFinishing);
		User stored = DBTools.getAccountList(ctx).get(0);
		// Google accounts are stored with type 3 and the picked email.
		assertEquals(3, stored.getAccountType());
		assertEquals("player@gmail.example", stored.getEmail());

		loginWithStoredAccount();
		// Logging in again with the stored Google account reports the same id with type "3".
		assertEquals(2, logins.size());
		assertEquals(stored.getId(), lastLogin()[0]);
		assertEquals("3", lastLogin()[5]);
	}

	@Test
	public void aGoogleTokenNeedingConsentOpensTheConsentScreenThenLogsIn() {
		// No token is stored, so the flow asks for one and starts a consent screen for a result.
		// The token is set before that screen is answered, so the retry after RESULT_OK succeeds.
		Account account = deviceAccount("player@gmail.example", GOOGLE, GOOGLE_SCOPE, null);
		shadowOf(AccountManager.get(ctx)).addAuthenticator(GOOGLE);
		LoginActivity login = start(LoginActivity.class);
		click(login, "ll_login_google");
		pickAccount(login, "player@gmail.example");
		waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
		AccountManager.get(ctx).setAuthToken(account, GOOGLE_SCOPE, "g-token-1");
		ShadowActivity.IntentForResult consent = shadowOf(login).getNextStartedActivityForResult();
		shadowOf(login).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
		waitFor(login::isFinishing);
		assertEquals("3", lastLogin()[5]);
	}
}
