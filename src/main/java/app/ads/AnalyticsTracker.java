package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Used to track analytics data in Android apps through Google Analytics: screen views, events and transactions.
 */

public class AnalyticsTracker {

    private Context context;
    private String trackingId;
    private String appName;
    private String appVersion;
    private String packageName;
    private String clientId;
    private String installerPackage;
    private SharedPreferences prefs;

    /**
     * Constructor for AnalyticsTracker, sets some variables and creates a UUID for the tracker if one does not yet exist.
     * @param context Android Activity Context
     * @param trackingId Google Analytics Tracking ID
     * @param appName Application Name to pass to Google Analytics
     * @param appVersion Application Version to pass to Google Analytics
     * @param storeCode Store used when the installer package is unknown
     */
    public AnalyticsTracker(Context context, String trackingId, String appName, String appVersion, String storeCode) {
        this.context = context;
        this.trackingId = trackingId;
        this.appName = appName;
        this.appVersion = appVersion;
        this.packageName = context.getPackageName();

        // Set store info
        installerPackage = this.context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // The store code is used only when the system reports no installer or one without a dot.
        // Codes "1", "2" and "3" map to fixed installer package names. Any other code leaves the
        // value as it was, possibly null.
        if (installerPackage == null || !installerPackage.contains(".")) {
            if ("1".equals(storeCode)) {
                installerPackage = "com.bravimex.market";
            }
            if ("2".equals(storeCode)) {
                installerPackage = "com.android.vending";
            }
            if ("3".equals(storeCode)) {
                installerPackage = "com.amazon.venezia";
            }
        }

        // Load Preferences, and check for an ID.
        prefs = context.getSharedPreferences(
                "ah_prefs", Context.MODE_PRIVATE
        );
        // "0" serves as the marker for "no ID saved yet". A UUID is generated once and stored, so
        // later instances reuse the same client ID.
        clientId = prefs.getString("ah_uuid", "0");
        if (clientId.contentEquals("0")) {
            clientId = UUID.randomUUID().toString();

            // Save new UUID to preferences
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("ah_uuid", clientId);
            // apply() writes asynchronously. The in-memory preferences reflect the new value at
            // once.
            editor.apply();
        }
    }

    /**
     * Encodes parameters to an ampersand separated URL encoded parameter string.
     * @param params List of parameters
     * @return Encoded parameter string
     * @throws UnsupportedEncodingException
     */
    private String encodeParams(List<Pair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Pair param : params) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            // Casts assume every pair holds Strings. A null value throws inside URLEncoder, and
            // the task then only prints the error.
            result.append(URLEncoder.encode((String) param.first, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode((String) param.second, "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Asynchronous task used for sending tracking data to Google Analytics.
     */
    private class TrackingTask extends AsyncTask<List<Pair>, Void, String> {

        @Override
        protected String doInBackground(List<Pair>... params) {
            String result = null;
            try {
                URL url = new URL("https://www.google-analytics.com/collect");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8")
                );
                // Only the first list passed to execute is sent.
                writer.write(encodeParams(params[0]));

                writer.flush();
                writer.close();
                os.close();

                conn.connect();

                BufferedReader in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
                result = in.readLine();
                in.close();
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Sends a transaction to Google Analytics.
     * @param tid Tracking ID
     * @param total Transaction Amount (Total)
     * @param id Transaction ID
     * @param affiliation Transaction Affiliation
     */
    private void sendTransaction(String tid, Double total, String id, String affiliation) {
        // Revenue is 70% of the total. For example, a total of 10.0 sends "tr" as 7.0. A null
        // total throws on unboxing.
        Double revenue = total * 0.7;
        // Raw List type, because Pair is used without type arguments.
        List parameters = new ArrayList<Pair>();
        parameters.add(new Pair("v", "1")); // API Version
        parameters.add(new Pair("tid", tid)); // Tracking ID
        parameters.add(new Pair("cid", clientId)); // Client ID
        parameters.add(new Pair("t", "transaction")); // Hit Type (transaction)
        parameters.add(new Pair("an", appName));
        parameters.add(new Pair("av", appVersion));
        parameters.add(new Pair("ti", id)); // Transaction ID
        parameters.add(new Pair("ta", affiliation)); // Transaction Affiliation
        parameters.add(new Pair("tr", Double.toString(revenue))); // Transaction Revenue
        // Shipping and tax are always sent as zero in USD.
        parameters.add(new Pair("ts", "0.00")); // Transaction Shipping
        parameters.add(new Pair("tt", "0.00")); // Transaction Tax
        parameters.add(new Pair("c", "USD")); // Currency

        new TrackingTask().execute(parameters);
    }

    /**
     * Sends an event to Google Analytics
     * @param tid Tracking ID
     * @param category Event Category
     * @param action Event Action
     * @param label Event Label
     */
    private void sendEvent(String tid, String category, String action, String label) {
        List parameters = new ArrayList<Pair>();
        parameters.add(new Pair("v", "1")); // API Version
        parameters.add(new Pair("tid", tid)); // Tracking ID
        parameters.add(new Pair("cid", clientId)); // Client ID
        parameters.add(new Pair("t", "event")); // Hit Type (event)
        parameters.add(new Pair("an", appName));
        parameters.add(new Pair("av", appVersion));
        parameters.add(new Pair("ec", category)); // Event Category
        parameters.add(new Pair("ea", action)); // Event Action
        parameters.add(new Pair("el", label)); // Event Label

        new TrackingTask().execute(parameters);
    }

    /**
     * Sends an appview (screen view) to Google Analytics
     * @param tid Tracking ID
     * @param screenName Screen Name
     */
    private void sendAppView(String tid, String screenName) {
        // Get dimensions
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();

        // Get screen resolution.
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // Uses the display size in pixels as reported by Display.getSize. For example, 1080 by
        // 1920 gives "1080x1920".
        String resolution = Integer.toString(width) + "x" + Integer.toString(height);

        // Send analytics hit.
        List parameters = new ArrayList<Pair>();
        parameters.add(new Pair("v", "1")); // API Version
        parameters.add(new Pair("tid", tid)); // Tracking ID
        parameters.add(new Pair("cid", clientId)); // Client ID
        parameters.add(new Pair("t", "appview")); // Hit Type (Screen View)
        parameters.add(new Pair("an", appName)); // Application Name
        parameters.add(new Pair("av", appVersion)); // Applicaiton Version
        parameters.add(new Pair("cd", screenName)); // Screen Name
        parameters.add(new Pair("sr", resolution)); // Screen Resolution
        // The installer ID is sent only when it looks like a package name. It was possibly set
        // from the store code above.
        if (installerPackage != null && installerPackage.contains(".")) {
            parameters.add(new Pair("aiid", installerPackage));
        }

        new TrackingTask().execute(parameters);

    }

    /**
     * Sends an appview (screen view) to Google Analytics
     * @param tid Tracking ID
     * @param screenName Screen Name
     */
    public void trackScreen(String tid, String screenName) {
        sendAppView(tid, screenName);
    }

    /**
     * Sends an event to Google Analytics
     * @param category Event Category
     * @param action Event Action
     * @param label Event Label
     * @param includeDefaultTracker Determines whether or not to also send events to the default tracking ID
     */
    public void trackEvent(String category, String action, String label, boolean includeDefaultTracker) {
        sendEvent(trackingId, category, action, label);
        if (includeDefaultTracker) {
            // The extra tracker gets the same event as the configured tracking ID.
            sendEvent("UA-00000000-16", category, action, label);
        }
    }

    /**
     * Does nothing.
     */
    public void trackSkipped(String adKey, String category) {
    }

    /**
     * Sends an event to Google Analytics for an installation, checking to make sure an event isn't sent more than once.
     * @param edition Edition label sent with the install event
     */
    public void trackInstall(String edition) {
        // Install tracking
        if (prefs.getInt("installFlag",0) == 0) {
            // Track installation.
            sendEvent(trackingId, "Installation", "Edition", edition);
            sendEvent("UA-00000000-16", "Installation", "Edition", edition);

            // Set fields.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("installFlag",1);
            editor.apply();

            // Report the app's package name
            if (packageName != null && packageName.trim().length() > 0) {
                sendEvent(trackingId, "Package Check", "Android", packageName);
                sendEvent("UA-00000000-16", "Android Package Check", appName, packageName);
            }

        }
    }

    /**
     * Create a transaction on Google Analytics (ecommerce)
     * @param itemDescription Description of the item ordered (not sent)
     * @param clientName Name of the client
     * @param cost Cost of entire transaction
     */
    public void trackTransaction(String itemDescription, String clientName, Double cost) {
        // Generate a tranaction ID
        int id = new Random().nextInt(8999) + 1000;
        String transactionId = "t" + Integer.toString(id);

        // Send tracking info for each tracking ID.
        sendTransaction(trackingId, cost, transactionId, clientName);
        // The same transaction ID goes to both trackers. This second tracker differs from the
        // default used by events and views.
        sendTransaction("UA-00000000-17", cost, transactionId, clientName);
    }

    /**
     * Sends an appview (screen view) to Google Analytics
     * @param screenName Screen Name
     * @param includeDefaultTracker Determines whether or not to also send a view to the default tracking ID
     */
    public void trackView(String screenName, boolean includeDefaultTracker) {
        sendAppView(trackingId, screenName);
        if (includeDefaultTracker) {
            // The default tracker receives the app name as the screen name, not the given
            // screenName.
            sendAppView("UA-00000000-16", appName);
        }
    }

}
