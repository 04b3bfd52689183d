/*
 * Robolectric tests of the payment call that PolarClient.doPay starts, given a price, an order id,
 * a product id, a title and a notify address. Each test sets up the game through the Game helpers,
 * drives one way a purchase can end, and then checks the calls recorded in Game.LuaSide.calls and
 * the purchase count IabHelper keeps. The cases are no Google account on the device, a purchase
 * screen closed without paying, and a purchase whose signature does not verify.
 */
package com.evvilio.cslib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.evvilio.cslib.util.IabHelper;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import play.billing.BillingService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Game.LuaSide.class)
public class PayTest {

	@Test
	public void withoutAGoogleAccountPayAsksForOneAndFails() {
		Game.start();
		PolarClient.doPay(1200, "order-1", "gem_1", "Gems", "http://127.0.0.1:18321/pay");
		Game.idle();
		// getLatestAlertDialog returns the most recently shown dialog, so this reads the alert
		// that doPay put up.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Google Play로그인이 필요합니다.", shadowOf(alert).getMessage().toString());
		// All three tests end with this same single recorded call, whichever way the purchase
		// failed.
		assertEquals(Arrays.asList("PayResult(2, )"), Game.LuaSide.calls);
	}

	@Test
	public void thePurchaseFlowEndsUnpaid() {
		Game.addGoogleAccount();
		PolarClient game = Game.start();
		PolarClient.doPay(1200, "order-1", "gem_1", "Gems", "http://127.0.0.1:18321/pay");
		Game.finishPurchaseScreen(game);
		assertEquals(Arrays.asList("PayResult(2, )"), Game.LuaSide.calls);
		// A count of zero shows that no purchase was kept after the screen was closed.
		assertEquals(0, IabHelper.getPurchasenCount());
	}

	@Test
	public void aPurchaseWhoseSignatureDoesNotVerifyIsRefused() throws Exception {
		// The queued purchase matches the later doPay call on both productId (gem_9) and
		// developerPayload (order-9), so only its signature string separates it from a purchase
		// that should be accepted.
		BillingService.handPurchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.evvilio.cslib\","
				+ "\"productId\":\"gem_9\",\"purchaseState\":0,\"developerPayload\":\"order-9\","
				+ "\"purchaseToken\":\"token-9\"}", "bm90IGEgc2lnbmF0dXJl");
		Game.addGoogleAccount();
		PolarClient game = Game.start();
		PolarClient.doPay(9900, "order-9", "gem_9", "Gems", "http://127.0.0.1:18321/pay");
		Game.finishPurchaseScreen(game);
		assertEquals(Arrays.asList("PayResult(2, )"), Game.LuaSide.calls);

		// The owned-items query does not take it up either.
		PolarClient.doSetExtData("1", "r1", "10", "z1", "0", "0", "Zone", "Hero", "gem_1|gem_9");
		// The inventory query ends on its own schedule, so the test polls until the IabUtils tag
		// logs its success line.
		Game.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowLog.getLogsForTag("IabUtils").toString().contains("Query inventory was successful.");
			}
		});
		assertEquals(2, IabHelper.pidList.length);
		assertEquals(0, IabHelper.getPurchasenCount());
	}
}
