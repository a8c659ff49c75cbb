/*
 * Checks SubscriptionActivity against the shared BiblePreferences file. The buy button stays
 * disabled until canbuy is set, and a click with canbuy set starts no activity. A purchase
 * callback whose signature is the string forged shows the purchase error toast and leaves the
 * purchase keys unwritten.
 */
package easy.to.read.kjv.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.Button;

import com.anjlab.android.iab.v3.PurchaseInfo;

import easy.to.read.kjv.bible.ui.SubscriptionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /**
     * Robolectric gives each test a new application, so this file starts empty, with canbuy,
     * isPurchased, removeAds and purchaseInfo all unset.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("BiblePreferences", 0);

    @Test
    public void opensUnpaidAndRefusesAPurchaseThatFailsTheCheck() {
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        Button buy = screen.findViewById(R.id.buy);
        assertFalse(buy.isEnabled());

        // The screen is built again after canbuy is set, so the new instance is the one checked
        // with it.
        prefs.edit().putInt("canbuy", 1).commit();
        screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        screen.findViewById(R.id.buy).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The count is taken first, so the assertion below checks that exactly one toast came from
        // this call.
        int toasts = ShadowToast.shownToastCount();
        screen.onProductPurchased("remove_ads_monthly", new PurchaseInfo("{\"orderId\":\"GPA.1\",\"productId\":"
                + "\"remove_ads_monthly\",\"purchaseTime\":1700000000000,\"purchaseState\":0,"
                + "\"purchaseToken\":\"token\",\"autoRenewing\":true}", "forged"));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(screen.getString(R.string.purchase_error), ShadowToast.getTextOfLatestToast());
        // These defaults come back only if nothing was stored, so these three lines prove the
        // refused purchase wrote none of the keys.
        assertFalse(prefs.getBoolean("isPurchased", false));
        assertEquals(0, prefs.getInt("removeAds", 0));
        assertNull(prefs.getString("purchaseInfo", null));
    }
}
