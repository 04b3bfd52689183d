/*
 * Stand-in for Google Play's purchase screen: it takes the outcome of the purchase from the
 * billing stand-in and closes at once with it.
 */
package play.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle outcome = BillingService.purchase(getIntent().getStringExtra("packageName"),
				getIntent().getStringExtra("sku"));
		setResult(outcome.getInt(BillingService.RESPONSE_CODE) == BillingService.RESULT_OK ? RESULT_OK : RESULT_CANCELED,
				new Intent().putExtras(outcome));
		finish();
	}
}
