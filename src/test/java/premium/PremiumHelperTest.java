/*
 * Robolectric tests for PremiumHelper under store codes "1", "2" and "3", building it the way the
 * app does and checking the premium flag in the "prefs" preferences, the names passed to the
 * upgrade listener, and the dialogs and toasts it shows. The Play billing and Amazon purchasing
 * services are unpaid unless a test store is installed through setStoreForTests; PaidPlay and
 * PaidAmazon make bought items owned. The key-file test writes Base64 JSON licence files and waits
 * for the licence stub server's refusal.
 */
package premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Receipt;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.bravimex.games.mycolonypl.R;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import base.ThemeActivity;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class PremiumHelperTest {
    private final ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
    private final SharedPreferences prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    /**
     * Collects every name the upgrade listener reports, shared by all helpers built in one test.
     */
    private final List<String> granted = new ArrayList<>();

    /** Test-only paid answers: what is bought is owned. */
    private static final class PaidPlay implements BillingClient.Store {
        final Map<String, List<Purchase>> owned = new HashMap<>();

        /**
         * Records the purchase under its sku type with a token derived from the sku, so later
         * owned() calls see it.
         */
        public Purchase buy(String sku, String skuType) {
            Purchase purchase = new Purchase(sku, "token-" + sku);
            owned(skuType).add(purchase);
            return purchase;
        }

        public List<Purchase> owned(String skuType) {
            // Returns the stored list itself, creating an empty one on first request for a type.
            return owned.computeIfAbsent(skuType, type -> new ArrayList<>());
        }
    }

    private static final class PaidAmazon implements PurchasingService.Store {
        final List<Receipt> receipts = new ArrayList<>();

        public Receipt buy(String sku) {
            Receipt receipt = new Receipt("receipt-" + sku, sku);
            receipts.add(receipt);
            return receipt;
        }

        public List<Receipt> receipts() {
            // Returns a copy, so callers cannot change the recorded receipts.
            return new ArrayList<>(receipts);
        }
    }

    @After
    public void backToUnpaid() {
        // The test stores are set through static methods, so they are cleared after each test to
        // keep a paid store from reaching later tests.
        BillingClient.setStoreForTests(null);
        PurchasingService.setStoreForTests(null);
    }

    /** As WebAppActivity builds it, with the store and skus of the build under test. */
    private PremiumHelper helper(String store, String gplaySku, String amazonSku) {
        PremiumHelper h = new PremiumHelper(activity, store, activity.getString(R.string.paypal_id),
                activity.getString(R.string.gplay_sub_id), gplaySku, amazonSku);
        // The listener is registered before initialize() so no grant made during setup is missed.
        h.setUpgradeListener(granted::add);
        h.initialize();
        // Runs setup callbacks that initialize() posted to the main looper.
        idle();
        return h;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void playAndAmazonUpgradesComeBackUnpaid() {
        PremiumHelper play = helper("2", "premium_upgrade", "0");
        play.upgrade("key", "1", "t", "r", "c");
        idle();
        assertFalse(play.isPremium());

        PremiumHelper amazon = helper("3", "0", "amazon_premium");
        amazon.upgrade("key", "1", "t", "r", "c");
        idle();
        // With no paid Amazon store installed, the Amazon build reports failure code ex03 in a
        // toast.
        assertEquals("Unable to make purchase ex03", ShadowToast.getTextOfLatestToast());
        assertFalse(amazon.isPremium());
        assertTrue(granted.isEmpty());
        // Neither failed upgrade may reach the listener or save the premium flag.
        assertFalse(prefs.contains("premium_upgrade"));
    }

    @Test
    public void otherStoresAskForAnAccountWithoutPurchaseDetails() {
        // the web purchase page itself: WebAppActivityTest, through the page's bridge
        PremiumHelper web = helper("1", "0", "0");
        web.upgrade("key", null, null, null, null);
        // Store "1" asks for an account in a dialog and starts no activity.
        assertEquals("Nimbus Labs Account", dialogTitle());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // a Play build without any sku cannot sell
        helper("2", "0", "0").upgrade("key", "77", "tl", "rl", "pc");
        assertEquals("Unable to make purchase ex01", ShadowToast.getTextOfLatestToast());
    }

    private File keyFile(String json) throws Exception {
        // Every call writes the same cache file, overwriting the previous key.
        File f = new File(activity.getCacheDir(), "premium.amk");
        try (FileWriter w = new FileWriter(f)) {
            // Base64.DEFAULT wraps lines, so the helper must read line-wrapped Base64.
            w.write(Base64.encodeToString(json.getBytes("UTF-8"), Base64.DEFAULT));
        }
        return f;
    }

    @Test
    public void keyFilesAreRefusedLocallyOrByTheLicenceServerAndPremiumAppIsToldSo() throws Exception {
        PremiumHelper h = helper("1", "0", "0");
        String appId = activity.getString(R.string.ape_market_id);
        String appName = activity.getString(R.string.app_name);
        // An appid other than this app's is refused locally, with a dialog that names this app.
        h.activateFromKeyFile(keyFile("{\"keyid\":\"k1\",\"appid\":\"otherapp\",\"license\":\"L1\"}"), appId, appName);
        assertEquals("Incorrect License Key", dialogTitle());
        assertTrue(dialogMessage().contains(appName));

        // a key for this app goes to the licence server, which refuses it with its reason
        StubServers.start();
        StubServers.reset();
        File thisApp = keyFile("{\"keyid\":\"k1\",\"appid\":\"" + appId + "\",\"license\":\"L1\"}");
        // Captured so the loop below can tell when the server's refusal dialog replaces it.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        h.activateFromKeyFile(thisApp, appId, appName);
        // Unlike until(), this loop does not fail on timeout; the title assertion after it catches
        // a missing dialog.
        for (int waited = 0; ShadowAlertDialog.getLatestAlertDialog() == before && waited < 5000; waited += 20) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("Activation Error", dialogTitle());
        assertEquals("Licence key k1 was not issued for product " + appId + ".", dialogMessage());
        // The licence value from the file must reach the activation endpoint unchanged.
        assertEquals("L1", StubServers.received("activation.nimbuslabs.example", "/app_resources/activate_product.php").get(0).get("license"));
        assertFalse(h.isPremium());

        prefs.edit().putBoolean("license-activated", true).commit();
        h.activateFromKeyFile(thisApp, appId, appName);
        // The message is checked without waiting, so with "license-activated" saved, the refusal
        // is shown immediately.
        assertEquals("Activation Error", dialogTitle());
        assertTrue(dialogMessage().startsWith("This product has already been activated."));
    }

    @Test
    public void refreshFindsNothingOwnedAndPremiumFollowsTheSavedFlags() {
        PremiumHelper play = helper("2", "premium_upgrade", "0");
        PremiumHelper amazon = helper("3", "0", "amazon_premium");
        play.refreshPurchases();
        amazon.refreshPurchases();
        idle();
        assertFalse(play.isPremium() || amazon.isPremium());
        prefs.edit().putBoolean("premium_upgrade", true).commit();
        // The flag is read when isPremium() is called, so committing it is enough, without a
        // refresh.
        assertTrue(play.isPremium());
    }

    @Test
    public void testOnlyPaidAnswerGrantsPremiumAndTellsTheListener() {
        // Installed before the helpers are built, so both use the paid Play store.
        BillingClient.setStoreForTests(new PaidPlay());
        PremiumHelper play = helper("2", "premium_upgrade", "0");
        PremiumHelper other = helper("2", "premium_upgrade", "0");
        play.upgrade("key", "1", "t", "r", "c");
        idle();
        assertEquals(List.of("Google Play"), granted);
        assertTrue(prefs.getBoolean("premium_upgrade", false));

        // another helper started earlier learns of the purchase through refreshPurchases
        prefs.edit().clear().commit();
        assertFalse(other.isPremium());
        other.refreshPurchases();
        idle();
        assertTrue(other.isPremium());
        // Writes the owned purchase back to the saved flag that was cleared above.
        other.savePremiumIfOwned();
        assertTrue(prefs.getBoolean("premium_upgrade", false));

        PurchasingService.setStoreForTests(new PaidAmazon());
        helper("3", "0", "amazon_premium").upgrade("key", "1", "t", "r", "c");
        idle();
        // The paid Amazon store grants through the same listener, appended after the Play grant.
        assertEquals(List.of("Google Play", "Amazon Appstore"), granted);
    }
}
