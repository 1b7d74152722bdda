/*
 * Sends usage events to a stats endpoint as form-encoded POST requests. The constructor keeps the
 * identity strings that go with every event. logInstall, logError and logSale each fill the
 * remaining fields and call send, which builds the parameter list and hands it to a background
 * task. encodeParams is static, and that task uses it to build the request body. The task returns
 * the first reply line from doInBackground, but nothing here reads it.
 */
package app.ads;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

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

/**
 * Reports the app's installs, errors and sales to the store's server, and holds the form encoding
 * that the library's requests share.
 */
public class StatsReporter {

    private String marketId;
    private String platform;
    private String deviceType;

    /**
     * context and isTv are not kept; only the three identity strings are stored.
     */
    public StatsReporter(Context context, String marketId, String platform, boolean isTv, String deviceType) {
        this.marketId = marketId;
        this.platform = platform;
        this.deviceType = deviceType;
    }

    /** Encodes the pairs, which hold Strings, as a UTF-8 form body: k=v&k=v. */
    public static String encodeParams(List<Pair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Pair param : params) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            // Both halves are cast to String, and URLEncoder throws on null, so callers pass blank
            // strings for missing fields; e.g. pairs (a, "x y") and (v, "1") give a=x+y&v=1.
            result.append(URLEncoder.encode((String) param.first, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode((String) param.second, "UTF-8"));
        }
        return result.toString();
    }

    public void logInstall(String version) {
        send("install", version, "", "", "");
    }

    public void logError(String version, String category, String value, String label) {
        send("error", version, category, value, label);
    }

    public void logSale(String price) {
        send("sale", "", "", price, "");
    }

    /**
     * Sends all eight keys in this fixed order, with blanks where an event has no value; a sale,
     * for example, sends blank v, c and l, and the price as val.
     */
    private void send(String event, String version, String category, String value, String label) {
        List<Pair> params = new ArrayList<>();
        params.add(new Pair<>("a", marketId));
        params.add(new Pair<>("p", platform));
        params.add(new Pair<>("v", version));
        params.add(new Pair<>("e", event));
        params.add(new Pair<>("c", category));
        params.add(new Pair<>("val", value));
        params.add(new Pair<>("l", label));
        params.add(new Pair<>("d", deviceType));
        // The POST is network I/O, so it runs on the task's background thread rather than the
        // caller's.
        new ReportTask().execute(params);
    }

    private static class ReportTask extends AsyncTask<List<Pair>, Void, String> {
        @Override
        protected String doInBackground(List<Pair>... params) {
            try {
                URL url = new URL("https://market.northwind.example/app_resources/log_stats.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // The body must be written and closed before getInputStream, which completes the
                // request and waits for the response.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(encodeParams(params[0]));
                writer.flush();
                writer.close();
                os.close();

                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // Only the first response line is returned; any exception, including the
                // IOException that getInputStream raises for an error status, prints its trace and
                // yields null.
                return in.readLine();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
