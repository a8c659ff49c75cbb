/*
 * Runs the subscription screen and its purchase flow through the anjlab BillingProcessor. onCreate
 * reads the stored purchase state, starts the processor and wires the buy and manage links. The
 * processor calls onBillingInitialized to unlock buying, then onProductPurchased or
 * onBillingError. A valid purchase is encoded into preferences and triggers a push
 * re-registration. It ends with a restart dialog that relaunches the app.
 */
package easy.to.read.kjv.bible.ui;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;

import easy.to.read.kjv.bible.BaseActivity;
import easy.to.read.kjv.bible.AppConfig;
import easy.to.read.kjv.bible.R;
import easy.to.read.kjv.bible.push.PushMessagingService;

public class SubscriptionActivity extends BaseActivity implements BillingProcessor.IBillingHandler {
	/**
	 * Static, so all instances share it; each onCreate reloads it from resources.
	 */
	private static String sku;
	private BillingProcessor billingProcessor;
	private String userId;
	private int fontScale;

	/**
	 * Stays false until onBillingInitialized runs, and the buy handler ignores clicks until then.
	 */
	private boolean billingReady;
	private AppCompatActivity hostActivity;

	private void showRestartDialog() {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.dialog_restart, null);
		Button button = ll.findViewById(R.id.restart_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// Relaunch the app shortly after the process exits
				Intent mStartActivity = new Intent(SubscriptionActivity.this, LaunchActivity.class);
				int mPendingIntentId = 3432456;
				PendingIntent mPendingIntent;
				// From API 31 (S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
				// is added only there; FLAG_CANCEL_CURRENT replaces any earlier intent with the
				// same request code.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					mPendingIntent = PendingIntent.getActivity(SubscriptionActivity.this, mPendingIntentId, mStartActivity,
							PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				} else {
					mPendingIntent = PendingIntent.getActivity(SubscriptionActivity.this, mPendingIntentId, mStartActivity,
							PendingIntent.FLAG_CANCEL_CURRENT);
				}

				AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				if (mgr != null)
					mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
				// Ends the process at once. The alarm set 100 ms ahead then starts LaunchActivity
				// in a new process; if no AlarmManager was returned, the app just closes.
				System.exit(0);
			}
		});
		dialog.setContentView(ll);
		dialog.setCancelable(false);
		// Not shown when the activity is finishing, since a dialog on a dead window throws; being
		// non-cancelable, only the button closes it.
		if (hostActivity != null && !hostActivity.isFinishing()) {
			dialog.show();
		}
	}

	public void onPurchaseHistoryRestored() {
	}

	@Override
	public void onBillingInitialized() {
		billingReady = true;
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscription);
		AppConfig.counter = 0;
		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		hostActivity = this;

		appInfo.setupWindow(context, getWindow());

		if (analytics != null)
			analytics.logScreen(this, "Subscription");

		sku = context.getResources().getString(R.string.subscription_sku);
		String merchantId = context.getResources().getString(R.string.merchant_id);

		// canbuy is an int flag: any nonzero value allows buying, and a missing key counts as 0,
		// which disables the button.
		boolean billingRes = prefs.getBoolean("isPurchased", false);
		boolean canBuy = prefs.getInt("canbuy", 0) != 0;
		userId = appInfo.getUserId(context);
		// The default comes from a string resource and must parse as an integer, or
		// Integer.parseInt throws here.
		fontScale = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.default_font_size)));

		// purchased subscription has no ads
		if (billingRes)
			prefs.edit().putInt("removeAds", 1).apply();

		String bKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
		billingProcessor = new BillingProcessor(context.getApplicationContext(), bKey, merchantId, this);
		billingProcessor.initialize();

		Button button = findViewById(R.id.buy);
		if (billingRes || !canBuy) {
			button.setEnabled(false);
		}
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// All four checks must pass and the processor must be connected; otherwise the
				// click silently does nothing.
				if (billingProcessor != null && appInfo.isOnline(context) && billingReady &&
						BillingProcessor.isIabServiceAvailable(context.getApplicationContext())) {
					if (!billingProcessor.isConnected()) {
						return;
					}

					if (billingProcessor.isSubscriptionUpdateSupported()) {
						billingProcessor.subscribe(hostActivity, sku);
					}
				}
			}
		});

		TextView tv = findViewById(R.id.manage_subscriptions);
		tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (appInfo.isOnline(context)) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku=" +
							sku + "&package=" + context.getPackageName())));
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		if (billingProcessor != null) {
			// Nulling after release makes whichever of onPause and onDestroy runs second skip the
			// release.
			billingProcessor.release();
			billingProcessor = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onPause() {
		if (billingProcessor != null) {
			billingProcessor.release();
			billingProcessor = null;
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Builds the scale from the stored digits: fontScale 2 gives "1.2f", which parses to 1.2,
		// and 15 gives 1.15, since Java's parser accepts the trailing f.
		float scale = Float.parseFloat("1." + fontScale + "f");
		appInfo.applyFontScale(this, getResources().getConfiguration(), scale);
		prefs.edit().putString("ExtraData", "").apply();
	}

	public void onStop() {
		super.onStop();
	}

	/**
	 * A purchase is accepted only when purchaseInfo is non-null and isValidPurchaseInfo() passes. Anything else logs
	 * "Invalid market" and shows the error toast.
	 */
	public void onProductPurchased(String productId, PurchaseInfo purchaseInfo) {
		if (purchaseInfo != null && billingProcessor.isValidPurchaseInfo(purchaseInfo)) {
			// The purchase time in epoch milliseconds; the Date itself is also appended, so the
			// record holds the time twice.
			long onl = purchaseInfo.purchaseData.purchaseTime.getTime();
			// Fields are joined with "|" in a fixed order, as
			// user|sku|token|date|millis|response|order|state|1. The last field is 1 when
			// auto-renewing, and the whole string is stored only in encoded form.
			String regLink = userId + "|" + productId + "|" + purchaseInfo.purchaseData.purchaseToken + "|" +
					purchaseInfo.purchaseData.purchaseTime + "|" + onl + "|" + purchaseInfo.responseData + "|" +
					purchaseInfo.purchaseData.orderId + "|" + purchaseInfo.purchaseData.purchaseState + "|" +
					(purchaseInfo.purchaseData.autoRenewing ? 1 : 0);
			String temp = appInfo.encode(regLink);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("purchaseInfo", temp);
			editor.putBoolean("isPurchased", true);
			editor.putInt("removeAds", 1);
			editor.apply();

			// PushRegistrar reads "purchaseInfo" and "removeAds" from the BiblePreferences file
			// when it builds this registration.
			PushMessagingService.getInstance().registerToken(context);

			if (analytics != null)
				analytics.logEvent(context, "Subscription", "Result", "Success");
			showRestartDialog();
		} else {
			if (analytics != null)
				analytics.logEvent(context, "Subscription", "Result", "Error: Invalid market");
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.purchase_error),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBillingError(int errorCode, Throwable error) {
		if (analytics != null)
			analytics.logEvent(context, "Subscription", "Result", "Error: " + error);
		Toast.makeText(getApplicationContext(),
				getResources().getString(R.string.purchase_error), Toast.LENGTH_LONG).show();
	}
}
