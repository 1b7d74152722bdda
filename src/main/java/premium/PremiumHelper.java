/*
 * Unlocks a premium upgrade through one of three routes chosen by the store type string: Google
 * Play Billing, the Amazon Appstore purchasing service, or, for any other store type, a browser
 * checkout plus activation of a key file against a remote server. Callers construct the helper,
 * call initialize once to build the billing client or register the Amazon listener, and then use
 * upgrade, refreshPurchases or activateFromKeyFile. Grants are recorded in the in-memory
 * gplayPremium and amazonPremium flags and in the "premium_upgrade" and "license-activated"
 * booleans of the "prefs" shared preferences. isPremium combines all four sources.
 */
package premium;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PremiumHelper {
    private Activity activity;
    /**
     * A value of "0" in any of the three SKU fields means that product is not offered; initialize,
     * upgrade and startPurchase all test for it.
     */
    private String subsSku;
    private String inappSku;
    private String storeType;
    private String amazonSku;
    private PurchasesUpdatedListener purchaseListener;
    private BillingClient billingClient;
    /**
     * Set true only when billing setup finishes with OK, and cleared on disconnect. queryPurchases
     * and startPurchase check it before using the client.
     */
    private boolean billingReady = false;
    /**
     * Records an upgrade request made before the client was connected, so the setup callback can
     * resume the purchase once the connection is ready.
     */
    private boolean purchasePending = false;
    /**
     * Set just before a Play or Amazon purchase starts, or when a key activation succeeds, so
     * notifyUpgraded can report which store granted the upgrade. It stays null until one of those
     * paths runs.
     */
    private String storeName;
    /**
     * In-memory ownership only; these flags are lost with the instance unless savePremiumFlag or
     * savePremiumIfOwned persists them.
     */
    private boolean gplayPremium = false;
    private boolean amazonPremium = false;
    /**
     * When null, notifyUpgraded falls back to a toast instead of a callback.
     */
    private UpgradeListener upgradeListener = null;

    public interface UpgradeListener {
        void onPremiumGranted(String storeName);
    }

    /**
     * Only stores its arguments. No store is contacted until initialize is called.
     */
    public PremiumHelper(Activity theActivity, String storeType, String apiKey, String subSku, String inappSku, String amazonSku) {
        activity = theActivity;
        subsSku = subSku;
        this.inappSku = inappSku;
        this.storeType = storeType;
        this.amazonSku = amazonSku;
    }

    /**
     * A null title gives an untitled dialog. The single button only dismisses it.
     */
    private void showDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msg);
        builder.setPositiveButton("Ok", null);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.create().show();
    }

    /**
     * Only ever writes true. apply() saves in the background, so nothing in this class clears the
     * flag once it is set.
     */
    private void savePremiumFlag() {
        SharedPreferences prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("premium_upgrade", true);
        editor.apply();
    }

    private void notifyUpgraded() {
        if (upgradeListener == null) {
            Toast.makeText(activity, "Thank you for your support!  You may need to restart the app for your settings to take effect.", Toast.LENGTH_LONG).show();
        } else {
            upgradeListener.onPremiumGranted(storeName);
        }
    }

    public void setUpgradeListener(UpgradeListener u) {
        upgradeListener = u;
    }

    /**
     * Play Billing expects each purchase to be acknowledged. Purchases already acknowledged are
     * skipped to avoid a redundant call. The response is only logged, whatever its code.
     */
    private void acknowledgePurchase(Purchase purchase) {
        if (purchase == null) {
            return;
        }
        if (purchase.isAcknowledged()) {
            return;            // Already acknowledged
        }
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Log.d("PremiumHelper", "gPlay Purchase was Acknowledged");
            }
        });
    }

    /**
     * Compares every SKU on the purchase, trimmed, against both configured SKUs. A purchased match
     * is acknowledged, announced and persisted. Any other state, such as pending, only shows a
     * toast, so nothing is granted until a later update reports PURCHASED.
     */
    private void handlePurchase(Purchase purchase) {
        for (String s : purchase.getSkus()) {
            if (s.trim().contentEquals(inappSku.trim()) || s.trim().contentEquals(subsSku.trim())) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    acknowledgePurchase(purchase);
                    notifyUpgraded();
                    gplayPremium = true;
                    savePremiumFlag();
                } else {
                    Toast.makeText(activity, "Your purchase is pending...", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Returns the whole file as text. readStream appends a newline after every line, so the result
     * always ends with "\n".
     */
    private static String readFile(File file) throws IOException {
        FileInputStream inputStream = new FileInputStream(file);
        String str = readStream(inputStream);
        inputStream.close();
        return str;
    }

    /**
     * Uses the platform default charset. Closing the reader also closes the stream that was passed
     * in.
     */
    private static String readStream(InputStream is) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(is));
        StringBuilder str = new StringBuilder();
        String line;
        while ((line = r.readLine()) != null) {
            str.append(line).append("\n");
        }
        r.close();
        return str.toString();
    }

    /**
     * The Play branch runs only for store type "2" with at least one SKU that is not "0". It
     * builds a client and connects at once, so existing purchases are queried as soon as setup
     * succeeds. The Amazon branch only registers the listener; owned products are fetched later by
     * refreshPurchases.
     */
    public void initialize() {

        Log.d("PremiumHelper", "Create for " + storeType + ":" + inappSku + ":" + subsSku);
        // Store type "2" is Google Play, "3" is the Amazon Appstore.
        if (storeType.contentEquals("2") && (!inappSku.contentEquals("0") || !subsSku.contentEquals("0"))) {
            Log.d("PremiumHelper", "hmm 1");
            // Receives the results of launchBillingFlow. A response that is not OK, such as a
            // cancelled purchase, or a null list is ignored.
            purchaseListener = new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult,
                                               List<Purchase> purchases) {
                    Log.d("PremiumHelper", "hmm 2");
                    if (billingResult.getResponseCode() == BillingResponseCode.OK
                            && purchases != null) {
                        Log.d("PremiumHelper", "hmm 3");
                        for (Purchase purchase : purchases) {
                            handlePurchase(purchase);
                        }
                    }
                }
            };

            Log.d("PremiumHelper", "hmm 4");
            BillingClient.Builder builder = BillingClient.newBuilder(activity);
            builder.setListener(purchaseListener);
            // The billing library refuses to build a client without this call.
            builder.enablePendingPurchases();
            billingClient = builder.build();

            startConnection();
        }

        if (storeType.contentEquals("3") && !amazonSku.contentEquals("0")) {
            AmazonListener amazonListener = new AmazonListener();
            // PurchasingService delivers every Amazon response to this single listener instance.
            PurchasingService.registerListener(activity.getApplicationContext(), amazonListener);
        }

    }
    /**
     * Returns silently until the client is connected. It then runs one asynchronous query per
     * product type, each matching against both configured SKUs. Matches set gplayPremium and are
     * acknowledged, but are neither persisted nor announced. Because results arrive later,
     * isPremium called right after may still return false.
     */
    private void queryPurchases() {
        Log.d("PremiumHelper", "hmm 9");
        if (!billingReady || billingClient == null) {
            return;
        }
        Log.d("PremiumHelper", "hmm 10");
        // Query existing purchases of both product types.
        billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        for (String s : purchase.getSkus()) {
                            if (s.trim().contentEquals(inappSku.trim()) || s.trim().contentEquals(subsSku.trim())) {
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    gplayPremium = true;
                                    acknowledgePurchase(purchase);
                                }
                            }
                        }
                    }
                }
            }
        });
        // Same matching as the in-app query above, so a configured SKU is recognized whichever
        // type it was sold as. The result code is not checked; only a null list is skipped.
        billingClient.queryPurchasesAsync("subs", new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        for (String s : purchase.getSkus()) {
                            if (s.trim().contentEquals(inappSku.trim()) || s.trim().contentEquals(subsSku.trim())) {
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    gplayPremium = true;
                                    acknowledgePurchase(purchase);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Persists only the ownership that asynchronous responses have already reported when it is
     * called.
     */
    public void savePremiumIfOwned() {
        if (gplayPremium || amazonPremium) {

            savePremiumFlag();
        }
    }

    /**
     * True if any of four sources says so. For example, after a key activation "license-activated"
     * alone makes this true even in a new instance. Each active source is logged.
     */
    public boolean isPremium() {
        SharedPreferences prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        boolean regActive = prefs.getBoolean("premium_upgrade", false);
        boolean licenActive = prefs.getBoolean("license-activated", false);
        if (regActive || licenActive || gplayPremium || amazonPremium) {
            if (regActive)
                Log.d("PremiumHelper", "regActive");
            if (licenActive)
                Log.d("PremiumHelper", "licenActive");
            if (gplayPremium)
                Log.d("PremiumHelper", "isGplayPremium");
            if (amazonPremium)
                Log.d("PremiumHelper", "isAmazonPremium");
            return true;
        }

        return false;
    }

    /**
     * The outcome arrives later in AmazonListener.onPurchaseResponse.
     */
    private void startAmazonPurchase() {

        storeName = "Amazon Appstore";
        if (!amazonSku.contentEquals("0")) {
            Log.d("PremiumHelper", "Sending Amazon Purchase Request");
            PurchasingService.purchase(amazonSku);
        } else {
            Toast.makeText(activity, "Unable to make purchase ex04", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The billing flow needs SkuDetails, so they are fetched first for the one SKU, for example
     * ["premium"]. The flow is launched for each returned entry whose SKU matches exactly, without
     * the trimming handlePurchase uses. An error or an empty list launches nothing and shows
     * nothing.
     */
    private void launchPurchaseFlow(String sku, String type) {
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);

        SkuDetailsParams.Builder params =
                SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(type);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if (billingResult.getResponseCode() == BillingResponseCode.OK && skuDetailsList != null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                if (skuDetails.getSku().contentEquals(sku)) {
                                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetails)
                                            .build();
                                    billingClient.launchBillingFlow(activity, flowParams);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * When not connected, the request is remembered and a reconnect starts; the setup callback
     * calls this method again. If both SKUs are configured, the in-app one wins: inappSku "x" and
     * subsSku "y" offer only "x". If both are "0", nothing happens.
     */
    private void startPurchase() {
        if (!billingReady) {
            purchasePending = true;
            startConnection();
            return;
        }
        storeName = "Google Play";
        if (!inappSku.contentEquals("0")) {
            launchPurchaseFlow(inappSku, BillingClient.SkuType.INAPP);
            return;
        }
        if (!subsSku.contentEquals("0")) {
            launchPurchaseFlow(subsSku, BillingClient.SkuType.SUBS);
            return;
        }
    }

    /**
     * When setup returns OK, the client becomes ready, purchases are queried and any remembered
     * request is resumed. Any other result leaves billingReady false and keeps purchasePending, so
     * the next upgrade attempt reconnects.
     */
    private void startConnection() {
        Log.d("PremiumHelper", "hmm 5");
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d("PremiumHelper", "hmm 6");
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    Log.d("PremiumHelper", "hmm 7");
                    // This must come first, because queryPurchases and startPurchase both check
                    // it. Without it, startPurchase would start yet another connection instead of
                    // buying.
                    billingReady = true;
                    queryPurchases();
                    if (purchasePending) {
                        startPurchase();
                    }
                    // The resumed startPurchase sees billingReady true and does not set this
                    // again, so clearing it here ends the request.
                    purchasePending = false;
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.d("PremiumHelper", "hmm 8");
                // The connection is restarted on the next purchase request.
                billingReady = false;
                // A request waiting on this connection is dropped; the user must ask again.
                purchasePending = false;
            }
        });
    }

    /**
     * Routes in this order: Play for store "2" with a configured SKU, then Amazon for store "3"
     * with one, then a browser checkout for every other store type. Store "2" or "3" without a
     * configured SKU ends in the ex01 toast. For example, storeType "2" with both Play SKUs "0"
     * reaches that toast. apikey is not read.
     */
    public void upgrade(String apikey, String p_id, String p_timelicense, String p_revlicense, String p_paymentcode) {

        if (storeType.contentEquals("2") && (!inappSku.contentEquals("0") || !subsSku.contentEquals("0"))) {
            // Ask google play to handle it.
            startPurchase();
            return;
        }
        if (storeType.contentEquals("3") && !amazonSku.contentEquals("0")) {
            startAmazonPurchase();
            return;
        }

        if (!storeType.contentEquals("2") && !storeType.contentEquals("3")) {
            if (p_id != null && p_timelicense != null && p_revlicense != null && p_paymentcode != null) {
                // The four values are passed as the query parameters id, a, b and c, exactly as
                // given.
                String url = "https://purchase.nimbuslabs.example/stripepurchase.php?id=" + p_id + "&a=" + p_timelicense + "&b=" + p_revlicense + "&c=" + p_paymentcode;
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                activity.startActivity(intent);
            } else {
                showDialog("Nimbus Labs Account", "You must be signed in to your Nimbus Labs Account to upgrade.");
            }
        } else {
            Toast.makeText(activity, "Unable to make purchase ex01", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * A missing file returns without any message. If premium is already active, the user is warned
     * that activating uses up an allowance. Otherwise the file is Base64-decoded into JSON that
     * must contain "keyid" and "appid". "license" is preferred; "vlicense" is used only without
     * it, and also requires "phraseid".
     */
    public void activateFromKeyFile(File keyfile, String thisappid, String thisappname) {
        String msg = "Error";
        if (!keyfile.exists()) {
            return;
        }

        if (!isPremium()) {
            try {
                // Set before parsing so that any read, decode or JSON error in the try block ends
                // in this dialog.
                msg = "This .amk key file cannot be read!  Make sure that it is a valid key file from Nimbus Labs.";
                String keyData = readFile(keyfile);
                keyData = new String(Base64.decode(keyData, Base64.DEFAULT));
                Log.d("Premium Helper", "Got Key Data");
                JSONObject keyJSON = new JSONObject(keyData);
                String keyid = keyJSON.getString("keyid");
                String appid = keyJSON.getString("appid");
                String tlicense = null;
                String phraseid = null;
                if (keyJSON.has("license")) {
                    tlicense = keyJSON.getString("license");
                } else if (keyJSON.has("vlicense")) {
                    tlicense = keyJSON.getString("vlicense");
                    phraseid = keyJSON.getString("phraseid");
                }
                // License and matching appid found in file.
                if (tlicense != null && appid.contentEquals(thisappid)) {
                    // The network call runs off the main thread. phraseid is null for a plain
                    // license, which keeps the standard endpoint.
                    new ActivationTask()
                            .execute(appid, keyid, tlicense, phraseid);
                    return;
                } else {
                    showDialog("Incorrect License Key", "This license key is not for " + thisappname + ".  Nimbus Store License Keys can only be used with the product that they were generated for.");
                    return;
                }

            } catch (Exception e) {

            }
        } else {
            msg = "This product has already been activated.  There is no need to use your license key right now.  Each time you activate your product using this key, you use up one of your activation allowances!";
        }
        showDialog("Activation Error", msg);
    }

    /**
     * Takes appid, keyid and license, plus an optional phrase id that selects the volume endpoint.
     * It returns the server's body, or "fail", to onPostExecute.
     */
    private class ActivationTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String response = "";
            try {
                String script = "https://activation.nimbuslabs.example/app_resources/activate_product.php";
                String p_phraseid = null;
                // Only a non-null fourth argument switches the endpoint and, below, adds the
                // "phrase" parameter.
                if (strings.length > 3) {
                    p_phraseid = strings[3];
                    if (p_phraseid != null) {
                        script = "https://activation.nimbuslabs.example/app_resources/volume_activation.php";
                    }
                }
                URL url = new URL(script);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // A read that exceeds 10 s or a connect that exceeds 15 s throws. The catch below
                // turns that into "fail".
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);


                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("id", strings[0])
                        .appendQueryParameter("key", strings[1])
                        .appendQueryParameter("license", strings[2]);
                if (p_phraseid != null) {
                    builder.appendQueryParameter("phrase", p_phraseid);
                }
                // Form-encoded body, for example id=A&key=K&license=L, written as UTF-8 below.
                String query = builder.build().getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                // Lines are joined with no separator. Any status other than 200 becomes "fail".
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        response += line;
                    }
                } else {
                    response = "fail";
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (e.getMessage() != null) {
                    Log.e("Premium Helper", e.getMessage());
                }
                response = "fail";
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("Premium Helper", "Server Response: " + result);
            if (result == null || result.trim().length() == 0 || result.contentEquals("fail")) {
                showDialog("Activation Error", "There was an error connecting to the activation server.  Please try again later.");
            } else if (result.trim().contentEquals("success")) {
                showDialog("Activation Successful!", "Your product has been activated.  Thank you for your support!");
                // Set before notifyUpgraded, so the listener receives this name.
                storeName = "Nimbus Store";
                notifyUpgraded();
                savePremiumFlag();
                // Save the fact that this has been activated
                SharedPreferences prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Kept apart from "premium_upgrade"; isPremium accepts either one.
                editor.putBoolean("license-activated", true);
                editor.apply();
            } else {
                showDialog("Activation Error", result);
            }
        }
    }

    /**
     * Only the purchase and purchase-updates callbacks act; product data and user data responses
     * are ignored. The ready field stays false in this code, so later pages are requested with
     * false.
     */
    public class AmazonListener implements PurchasingListener {
        boolean ready = false;

        @Override
        public void onProductDataResponse(final ProductDataResponse productDataResponse) {
        }

        /**
         * SUCCESSFUL with the configured SKU grants the upgrade and reports fulfillment.
         * SUCCESSFUL with any other SKU only logs a failure, with no toast. ALREADY_PURCHASED
         * grants without checking a receipt. Every other status shows the ex03 toast.
         */
        @Override
        public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
            Log.d("PremiumHelper", "Purchase Response");
            final PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();

            switch (status) {
                case SUCCESSFUL:
                    final Receipt receipt = purchaseResponse.getReceipt();
                    if (receipt.getSku().contentEquals(amazonSku)) {
                        notifyUpgraded();
                        amazonPremium = true;
                        savePremiumFlag();
                        Log.d("PremiumHelper", "Purchase Response Success");
                        // Fulfillment is reported only after ownership has been saved locally.
                        PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                        return;
                    }
                    break;
                case ALREADY_PURCHASED:
                    notifyUpgraded();
                    amazonPremium = true;
                    savePremiumFlag();
                    return;
                default:
                    Toast.makeText(activity, "Unable to make purchase ex03", Toast.LENGTH_LONG).show();
                    break;
            }
            Log.d("PremiumHelper", "Purchase Response Fail");
        }

        @Override
        public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
            Log.d("PremiumHelper", "Purchase Updates Response");
            final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();

            switch (status) {
                case SUCCESSFUL:
                    final List<Receipt> receipts = response.getReceipts();
                    for (final Receipt receipt : receipts) {
                        Log.d("PremiumHelper", "Checking owned amazon sku: " + receipt.getSku());
                        if (receipt.getSku().contentEquals(amazonSku)) {
                            amazonPremium = true;
                            savePremiumFlag();
                            Log.d("PremiumHelper", "Amazon premium purchase on account!");
                        }
                    }
                    if (response.hasMore()) {
                        PurchasingService.getPurchaseUpdates(ready);
                    }
                    Log.d("PremiumHelper", "Purchase Updates Success");
                    break;

                default:
                    Log.d("PremiumHelper", "Purchase Updates Failed");
                    break;
            }
        }

        @Override
        public void onUserDataResponse(final UserDataResponse userDataResponse) {

        }

    }

    /**
     * Empty; purchase results arrive through the listeners, not through activity results.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
    }

    /**
     * For Amazon the answer arrives in onPurchaseUpdatesResponse. For Play, queryPurchases does
     * nothing while the client is missing or not yet connected, for example when initialize
     * skipped the client because both SKUs were "0".
     */
    public void refreshPurchases() {
        if (storeType.contentEquals("3") && !amazonSku.contentEquals("0")) {
            PurchasingService.getPurchaseUpdates(false);
        }
        if (storeType.contentEquals("2")) {
            queryPurchases();
        }
    }
}
