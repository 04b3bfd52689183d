/*
 * Base for the login SDK tests. Before each test it points the application context at a new
 * GameServer listening on the SDK's method URL, and it records every login handed to
 * NGameDefinition's listener. After each test it stops the server unless serverDown already did.
 * The helpers find views by resource name through RTools, click and then drain the main looper,
 * poll for conditions that server answers satisfy later, answer account choosers, seed device
 * accounts, and call the server or the SDK database directly to set up and check state.
 */
package com.weldavel.game321sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.tools.RTools;
import com.weldavel.game321sdk.util.GuestUtil;
import com.weldavel.gameserver.GameServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Shared set-up of the login SDK tests: the game server stand-in at the configured address, the
 * logins handed to the game's listener, and short ways to drive the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LoginTestBase {
	/**
	 * The account types and the Google token scope that deviceAccount and the tests register
	 * device accounts under.
	 */
	static final String FACEBOOK = "com.facebook.auth.login";
	static final String GOOGLE = "com.google";
	static final String GOOGLE_SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/plus.login";

	Context ctx;
	GameServer server;
	/** Each login handed to the game: id, account, email, token, service token, account type. */
	final List<String[]> logins = new ArrayList<>();

	@Before
	public void startServer() throws IOException {
		ctx = RuntimeEnvironment.getApplication();
		server = new GameServer();
		// An empty method name gives the base URL, which is the address the server listens on.
		server.start(NGameDefinition.getMethodUrl(ctx, ""));
		// The lambda keeps the listener's argument order, so the indices the tests read are 0 id
		// through 5 account type.
		NGameDefinition.setLoginListener((id, account, email, token, serviceToken, accountType) ->
				logins.add(new String[] { id, account, email, token, serviceToken, accountType }));
	}

	@After
	public void stopServer() {
		// Null when serverDown already stopped the server, so it is not stopped twice.
		if (server != null) {
			server.stop();
		}
	}

	void serverDown() {
		server.stop();
		server = null;
	}

	static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	<T extends Activity> T start(Class<T> screen, Object... extras) {
		Intent intent = new Intent(ctx, screen);
		// The extras alternate name and value. Integer values are put as ints and every other
		// value is cast to Boolean, so any other type, or an odd count, throws.
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Integer) {
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
			} else {
				intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
			}
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Resource ids are looked up by name through RTools, so the tests name views and strings as
	 * the SDK does.
	 */
	int id(String name) {
		return RTools.getId(ctx, name);
	}

	<V extends View> V view(Activity activity, String id) {
		return activity.findViewById(id(id));
	}

	String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	void type(Activity activity, String id, String text) {
		((TextView) view(activity, id)).setText(text);
	}

	void click(Activity activity, String id) {
		view(activity, id).performClick();
		// Draining the main looper after the click runs the work the click posted before the test
		// checks the screen.
		idle();
	}

	String str(String name) {
		return ctx.getString(RTools.getString(ctx, name));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs posted work until the condition holds (at most 5 s: NetWork answers from a thread). */
	static void waitFor(BooleanSupplier condition) {
		// Polls every 10 ms, draining the looper each time, and fails the test if the condition
		// still does not hold after the 5 s deadline.
		long end = System.currentTimeMillis() + 5000;
		idle();
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
		assertTrue("condition not met in 5 s", condition.getAsBoolean());
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses the positive button of the given dialog. */
	static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static String dialogMessage() {
		AlertDialog dialog = dialog();
		// Returns null while no alert has been shown yet, so waitFor conditions can call this
		// before the dialog exists.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Logs in with the stored account LoginActivity shows first. */
	LoginActivity loginWithStoredAccount() {
		LoginActivity login = start(LoginActivity.class);
		click(login, "btn_login");
		waitFor(login::isFinishing);
		return login;
	}

	static String startedScreen(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** Answers the account chooser the screen opened, as if the user picked the account. */
	static void pickAccount(Activity activity, String name) {
		// Takes the screen's pending for-result intent and returns RESULT_OK with the chosen
		// account name, the key an AccountManager chooser uses.
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name));
	}

	Account deviceAccount(String name, String type, String tokenType, String token) {
		Account account = new Account(name, type);
		shadowOf(AccountManager.get(ctx)).addAccount(account);
		// A null token leaves the account with no auth token, which the consent test relies on.
		if (token != null) {
			AccountManager.get(ctx).setAuthToken(account, tokenType, token);
		}
		return account;
	}

	/** Calls the game server directly (set-up and checks), with name/value pairs. */
	JSONObject call(String method, String... pairs) throws Exception {
		Map<String, String> params = new HashMap<>();
		// The pairs alternate name and value. A repeated name keeps its last value, and an odd
		// count throws.
		for (int i = 0; i < pairs.length; i += 2) {
			params.put(pairs[i], pairs[i + 1]);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(NGameDefinition.getMethodUrl(ctx, method)).openConnection();
		conn.setDoOutput(true);
		// The body is encoded by the SDK's own getRequestParams, so the server sees the same
		// format the screens send.
		conn.getOutputStream().write(NGameDefinition.getRequestParams(ctx, params).getBytes("UTF-8"));
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = conn.getInputStream()) {
			in.transferTo(body);
		}
		return new JSONObject(body.toString("UTF-8"));
	}

	/** A guest the server knows, kept on this device as a guest login would keep it. */
	String newGuest(String device) throws Exception {
		// The server's "data" is the guest id and its "token" goes into the guest file, as a guest
		// login would keep them.
		JSONObject guest = call("getGuestId", "imei", device);
		GuestUtil.creatGustFile(ctx, guest.getString("data"), guest.getString("token"));
		return guest.getString("data");
	}

	JSONObject signUp(String name, String password, String guestId) throws Exception {
		// An empty guestId signs up with no binding. A guest id binds the new account to that
		// guest.
		return call("game321Sign", "username", name, "password", password, "email", "", "guestId", guestId)
				.getJSONObject("data");
	}

	String guestBindStatus(String guestId) {
		// Reads the SDK's own database read-only. It returns null when no guest row exists.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath("game321sdk.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("SELECT bind FROM guest WHERE guest_id = ?", new String[] { guestId });
		String status = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		db.close();
		return status;
	}

	String[] lastLogin() {
		// Throws when no login has been reported yet.
		return logins.get(logins.size() - 1);
	}
}
