package app.ads;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Used to interface with scanner servers. This class handles detecting scanner server instances on a network, getting devices/services, and resolving any scan requests to the server.
 */
public class ScannerDiscovery {

    /**
     * Probe threads add to this list while holding its lock, while callers may read it from other
     * threads.
     */
    private ArrayList<ServerInfo> servers = new ArrayList<ServerInfo>();
    private ScanCallback callback;

    /**
     * Constructor for Scanner Discovery class. Runs network probe method immediately.
     */
    public ScannerDiscovery() {
        // Probing starts from the constructor and returns at once. The server list fills in later
        // from background threads, so it is empty right after construction.
        this.probeNetwork();
    }

    /**
     * Probes an address range for scanner servers, and interrogates those found for information on services.
     */
    private void probeNetwork() {
        String myIp = NetworkUtils.getLocalIpAddress();
        if (myIp == null) {
            return;
        }
        String[] parts = myIp.split("\\.");
        // Addresses with fewer than three dot-separated parts cannot form a base prefix, so
        // nothing is probed.
        if (parts.length < 3) {
            return;
        }
        String baseIp = parts[0] + "." + parts[1] + "." + parts[2] + ".";
        // Probes hosts 1 to 254 of the local /24 network on port 2734, with one thread per
        // address, so up to 255 threads start at once. Host 0 is skipped, and 255 is included.
        for (int i = 1; i < 256; i++) {
            String checkIp = "http://" + baseIp + Integer.toString(i) + ":2734";
            Log.d("RESOURCE SHARING", "CHECK: " + checkIp);
            ServerProbe probe = new ServerProbe(checkIp);
            probe.start();
        }
    }

    /**
     * Thread used to check each possible IP address.
     */
    public class ServerProbe extends Thread {

        String url;

        public ServerProbe(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            try {
                URLConnection connection = new URL(url).openConnection();
                // Any reply on the probe port counts as a server. A refused or failed connection
                // throws and is ignored, so unreachable hosts leave no trace.
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                // If no exception occurs, we found a server.
                ServerInfo info = new ServerInfo();
                // The first line of the reply is a provisional name. The capabilities reply
                // overwrites it once parsed.
                info.setName(in.readLine());
                in.close();
                info.setAddress(url);
                Log.d("AALSRH", "FOUND: " + url);

                // Run Interface command to get available scan interfaces.
                new ScanRequestTask(info, "capabilities", null).execute();

                // Add server to server list.
                synchronized (servers) {
                    servers.add(info);
                }
            } catch (Exception e) {
                // Ignore exception.
            }
        }

    }

    /**
     * Gets servers found on the local network
     * @return ArrayList of discovered servers
     */
    public ArrayList<ServerInfo> getServers() {
        return servers;
    }

    /**
     * Prints raw data to a server.
     * @param target Target server address
     * @param data Data to print
     */
    public void printRaw(String target, String data) {
        Log.d("AALSRH", "PRINT RAW: " + target);
        Log.d("AALSRH", "PRINT RAW: " + data);

        // Find server
        for (int i = 0; i < servers.size(); i++) {
            ServerInfo info = servers.get(i);
            if (info.getAddress().contentEquals(target)) {
                new ScanRequestTask(info, "printraw", data).execute();
            }
        }
    }

    /**
     * Sends a scan request to an address/device/service target. Results are sent back via a ScanCallback.
     * @param scanner Target Scanner
     * @param source Scan source ("default" when null)
     * @param callback Pointer to a callback object that will be called when the scan result is received.
     */
    public void scanImage(Scanner scanner, String source, ScanCallback callback) {
        // Set callback pointer
        this.callback = callback;

        if (source == null) {
            source = "default";
        }

        // Find server
        if (scanner != null) {
            for (int i = 0; i < servers.size(); i++) {
                // Scanner matching relies on contains(), which uses Scanner's identity equality.
                // The caller must pass an instance obtained from this object's servers.
                if (servers.get(i).getScanners().contains(scanner)) {
                    ServerInfo info = servers.get(i);

                    try {
                        JSONObject data = new JSONObject();
                        data.put("scanner", scanner.getId());
                        data.put("source", source);
                        String jdata = data.toString();
                        new ScanRequestTask(info, "scanimage", jdata).execute();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Returns after the first server holding the scanner, whether or not building
                    // the request succeeded. A JSON failure therefore leaves the callback pending.
                    return;
                }
            }
        }

        // Reached when no server holds the scanner. Call the callback and end.
        if (this.callback != null) {
            this.callback.onResult(null);
        }

        this.callback = null;
    }

    /**
     * Handler for scan request results.
     */
    public interface ScanCallback {
        // Server response, or null when no server was found or it answered with an empty body
        void onResult(String result);
    }

    /**
     * Contains information on a server and it's associated peripherals.
     */
    public class ServerInfo {

        private String address;
        private String name;
        private boolean rawPrintSupported;
        private String rawPrintName;
        private String rawPrintConfig;
        private ArrayList<Scanner> scanners = new ArrayList<Scanner>();

        public void addScanner(Scanner scanner) {
            scanners.add(scanner);
        }

        /**
         * Replaces the list rather than emptying it, so a list obtained earlier from getScanners
         * keeps its old entries.
         */
        public void clearScanners() { scanners = new ArrayList<Scanner>(); }

        public boolean isRawPrintSupported() { return rawPrintSupported; }

        public String getAddress() {
            return address;
        }

        public String getName() {
            return name;
        }

        public String getRawPrintConfig() { return rawPrintConfig; }

        public String getRawPrintName() { return rawPrintName; }

        public ArrayList<Scanner> getScanners() { return scanners; }

        public void setRawPrintSupported(boolean rawPrintSupported) { this.rawPrintSupported = rawPrintSupported; }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRawPrintConfig(String rawPrintConfig) { this.rawPrintConfig = rawPrintConfig; }

        public void setRawPrintName(String rawPrintName) { this.rawPrintName = rawPrintName; }

    }

    /**
     * Contains information on a scanner.
     */
    public class Scanner {
        private boolean hasFlatbed = false;
        private boolean hasFeeder = false;
        private String id;
        private String name;

        public boolean hasFlatbed() { return hasFlatbed; }

        public boolean hasFeeder() { return hasFeeder; }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setHasFlatbed(boolean hasFlatbed) { this.hasFlatbed = hasFlatbed; }

        public void setHasFeeder(boolean hasFeeder) { this.hasFeeder = hasFeeder; }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

    /**
     * Asynchronous task run for scan requests to servers.
     */
    private class ScanRequestTask extends AsyncTask<List<Pair>, Void, String> {

        private ServerInfo server;
        private String payload;
        private String action;
        // The callback of the scanImage call that made this task, so a later scan cannot take it.
        private ScanCallback callback = ScannerDiscovery.this.callback;

        public ScanRequestTask(ServerInfo info, String action, String payload) {
            this.action = action;
            this.server = info;
            this.payload = payload;
            Log.d("AALSRH", "INTERFACE METHOD: " + this.action);
        }

        @Override
        protected String doInBackground(List<Pair>... params) {
            // "fail" is what callers receive when the request throws. A null result comes only
            // from an empty server response, and reaches only a scan's callback.
            String result = "fail";

            try {
                String urlAddr = server.getAddress() + "/" + this.action;
                Log.d("AALSRH", "TRYING: " + urlAddr);
                URL url = new URL(urlAddr);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Output is enabled even when there is no payload. Without a payload the method is
                // not set to POST here.
                conn.setDoOutput(true);
                // Only the connect timeout is set, at 120 seconds. Reads use the platform default.
                conn.setConnectTimeout(120000);

                // Write payload to POST data
                if (payload != null) {
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);

                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8")
                    );
                    writer.write(payload);

                    writer.flush();
                    writer.close();
                    os.close();
                }

                conn.connect();

                // Get data on a successful connection.
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // Only the first line of the response is read, so multi-line responses are cut
                // off.
                result = in.readLine();
                in.close();
                conn.disconnect();
                Log.d("AALSRH", "GOT BACK: " + result);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null || action.contentEquals("scanimage")) {
                // Handle scan request result.
                if (action.contentEquals("scanimage"))
                {
                    if (callback != null) {
                        callback.onResult(result);
                        callback = null;
                    }
                }

                // Handle capabilities request result.
                if (action.contentEquals("capabilities")) {
                    try {
                        JSONObject data = new JSONObject(result);
                        server.setName(data.getString("server"));
                        server.setRawPrintSupported(data.getBoolean("rawPrint"));
                        if (server.isRawPrintSupported()) {
                            server.setRawPrintName(data.getString("rawPrintName"));
                            server.setRawPrintConfig(data.getString("rawPrintConfig"));
                        }
                        JSONArray scanners = data.getJSONArray("scanners");
                        // An empty scanners array leaves the existing scanners unchanged instead
                        // of clearing them.
                        if (scanners.length() > 0) {
                            server.clearScanners();
                            for (int i = 0; i < scanners.length(); i++) {
                                JSONObject scannerInfo = scanners.getJSONObject(i);
                                Scanner scanner = new Scanner();
                                scanner.setName(scannerInfo.getString("name"));
                                scanner.setId(scannerInfo.getString("id"));
                                scanner.setHasFeeder(scannerInfo.getBoolean("hasFeeder"));
                                scanner.setHasFlatbed(scannerInfo.getBoolean("hasFlatbed"));

                                // Only add the scanner if it's valid.
                                if (scanner.hasFeeder() || scanner.hasFlatbed()) {
                                    server.addScanner(scanner);
                                }
                            }
                        }
                        Log.d("AALSRH", "PARSE SUCCESS: " + server.getName());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

    }

}
