/*
 * Checks RechargeDialog, the web dialog that loads the charge page. TopupParamActivity builds the
 * page URL from its fields. Back steps through the web history, while the close button and
 * cancelling the loading spinner dismiss the dialog. tel and smsto links leave the web view for
 * the dialer and messages. The static helpers shown and loadedUrl find the last shown dialog and
 * the URL its web view loaded, and FloatingMenuTest uses them too.
 */
package com.weldavel.game321sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldavel.game321sdk.TopupParamActivity;
import com.weldavel.game321sdk.tools.RTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RechargeDialogTest {
	/**
	 * Every expected URL starts with this base, and its query parameters follow the ?.
	 */
	static final String URL = "https://www.game-portal.example/charge/mobile?";

	/** The recharge dialog shown last. */
	public static RechargeDialog shown() {
		RechargeDialog found = null;
		// found is overwritten on each match, so the last RechargeDialog in shown order wins,
		// since each submit shows a new one; it stays null when none was shown.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof RechargeDialog) {
				found = (RechargeDialog) dialog;
			}
		}
		return found;
	}

	static WebView web(Dialog dialog) {
		return dialog.findViewById(RTools.getId(dialog.getContext(), "recharge_web_view"));
	}

	public static String loadedUrl(Dialog dialog) {
		// Reads the URL Robolectric recorded for loadUrl, so no page is actually fetched.
		return shadowOf(web(dialog)).getLastLoadedUrl();
	}

	@Test
	public void topupParamsOpenTheRechargePage() {
		TopupParamActivity screen = Robolectric.setupActivity(TopupParamActivity.class);
		// The screen starts with app id 1001 and user name testuser already filled in.
		assertEquals("1001", screen.edt_topup_param_appid.getText().toString());
		assertEquals("testuser", screen.edt_topup_param_username.getText().toString());
		Spinner types = screen.spinner_topup_param_usertype;
		// Index 1 selects the facebook user type seen in the first URL, and idling lets the
		// spinner's selection callback run.
		types.setSelection(1);
		ShadowLooper.idleMainLooper();
		// An empty app id falls back to the configured one; MyCard is off in the shipped config.
		screen.edt_topup_param_appid.setText("");
		screen.findViewById(RTools.getId(screen, "btn_submit")).performClick();
		assertEquals(URL + "app_id=1001&userid=53865&sid=1&username=testuser&user_type=facebook&lang=ko",
				loadedUrl(shown()));
		screen.edt_topup_param_appid.setText("2002");
		screen.findViewById(RTools.getId(screen, "btn_submit")).performClick();
		// Each submit opens a new dialog, which shown picks up as the latest.
		assertTrue(loadedUrl(shown()).startsWith(URL + "app_id=2002&"));
		screen.edt_topup_param_username.setText("Kim & Lee");
		screen.findViewById(RTools.getId(screen, "btn_submit")).performClick();
		// Parsing decodes the query, so the name must have been encoded; otherwise the & in it
		// would cut the value short.
		assertEquals("Kim & Lee", Uri.parse(loadedUrl(shown())).getQueryParameter("username"));
	}

	@Test
	public void backStepsThroughThePagesAndCloseDismisses() {
		Activity game = Robolectric.setupActivity(Activity.class);
		RechargeDialog dialog = RechargeDialog.recharge(game, "", "u1", "s1", "Hero", "ngames");
		WebView web = web(dialog);
		// Pages load from here on: the first one finishing shows the page and the close button.
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		// Following two links through the client's shouldOverrideUrlLoading, as a click inside the
		// page would.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.game-portal.example/charge/step1");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.game-portal.example/charge/step2");
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(RTools.getId(game, "btn_topbar_close")).getVisibility());
		// The browser's history of the two pages.
		shadowOf(web).pushEntryToHistory("https://www.game-portal.example/charge/step1");
		shadowOf(web).pushEntryToHistory("https://www.game-portal.example/charge/step2");
		// With history present, back goes to the web view as a single goBack, and the dialog stays
		// up.
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(dialog.isShowing());
		dialog.findViewById(RTools.getId(game, "btn_topbar_close")).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void cancellingTheLoadingSpinnerDismisses() {
		Activity game = Robolectric.setupActivity(Activity.class);
		RechargeDialog dialog = RechargeDialog.recharge(game, "", "u1", "s1", "Hero", "ngames");
		// Creating the dialog also shows a loading ProgressDialog, which is the latest dialog at
		// this point.
		ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(((TextView) spinner.findViewById(android.R.id.message)).getText().toString(),
				game.getString(RTools.getString(game, "com_weldavel_recharge_dialog_loading")));
		// Once posted work runs, cancelling the spinner also dismisses the recharge dialog.
		spinner.cancel();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void telAndSmsLinksGoToTheDialerAndMessages() {
		Activity game = Robolectric.setupActivity(Activity.class);
		WebView web = web(RechargeDialog.recharge(game, "", "u1", "s1", "Hero", "ngames"));
		// A tel link starts ACTION_DIAL with the same URI instead of loading in the web view.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:0800123");
		Intent dial = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0800123", dial.getDataString());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "smsto:0800123");
		// An smsto link starts ACTION_SENDTO.
		assertEquals(Intent.ACTION_SENDTO, shadowOf(game).getNextStartedActivity().getAction());
	}
}
