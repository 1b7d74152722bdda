/*
 * Holds a user's cloud session, profile and premium flag, and wraps the requests an app makes to a
 * cloud file service. The constructor loads the two saved session ids and, if both are set,
 * validates them with LoginTask. LoginTask fills the profile, sets loggedIn and notifies the
 * StateListener; on a failed check it retries through SignInFragment with saved credentials or
 * logs out. File requests go through sendRequest, which requires loggedIn and packs a CloudRequest
 * into form params for postToCloud. postToCloud's worker thread parses the reply in
 * handleCloudResponse into a CloudResponse for the ResponseCallback. A session id of "0" means no
 * session throughout.
 */
package com.bravimex.apps.library;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.ads.Drawables;
import app.ads.ListItem;
import app.ads.StatsReporter;
import app.ads.StringResources;

/**
 * Each instance is tied to one FragmentActivity, which it uses for prefs, connectivity checks,
 * dialogs and intents.
 */
public class CloudAccount {

    // wrapper class for cloud response messages
    public class CloudResponse {

        private String result;
        private String data;
        /**
         * Server time from the reply's "time" field, or local milliseconds for failures built by
         * failResponse.
         */
        private Long time;
        /**
         * File names when the reply's data was a JSON array. On a successful string reply this is
         * an empty array; for failures it is null.
         */
        private String files[] = null;

        public CloudResponse(String result, String data, Long recvTime, String files[]) {
            this.result = result;
            this.data = data;
            this.time = recvTime;
            this.files = files;
        }

        /**
         * Tries data as Base64-encoded JSON first, then as plain JSON, and returns null if neither
         * parses. Any failure of the first attempt, including a null from decodeData, falls
         * through to the second.
         */
        private JSONObject parseJson() {
            try {
                return new JSONObject(decodeData());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // try to turn this into a json object
            try {
                return new JSONObject(data);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Only the exact text "success" counts; failResponse always uses "fail".
         */
        public boolean isSuccess() {
            if (result.contentEquals("success"))
                return true;
            else
                return false;
        }

        /**
         * For a failure this holds the error message rather than server data.
         */
        public String getData() {
            return data;
        }

        /**
         * May be null for failures, so callers must check before iterating.
         */
        public String[] getFiles() {
            return files;
        }

        /**
         * Tries to decode the data as a base 64 string
         * @return The decoded data
         */
        public String decodeData() {
            try {
                // Invalid Base64 or a null data throws here, and the method then returns null.
                byte[] base = Base64.decode(data, Base64.NO_WRAP);
                return new String(base, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Reads field "c" of the parsed data and Base64-decodes it, the same field CloudRequest
         * stores its encoded extra under. A missing field or bad encoding yields null. For
         * example, data holding {"c":"aGk="} gives "hi".
         */
        public String getContent() {
            JSONObject object = parseJson();
            if (object == null)
                return null;

            try {
                String content = object.getString("c");
                byte[] base = Base64.decode(content, Base64.NO_WRAP);
                return new String(base, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        public long getTime() {
            return time;
        }
    }

    /**
     * One request body: the action under "m", the value under "n" and the Base64 extra under "c".
     * getEncodedPayload then Base64-encodes the whole JSON again.
     */
    private class CloudRequest {

        private String action = null;
        private String value = null;
        private String extra = null;

        public CloudRequest(String action, String value, String extra) {
            this.action = action;

            this.value = value;
            // A null value becomes "" because JSONObject.put with null would drop the "n" key.
            if (this.value == null)
                this.value = "";

            if (extra == null)
                this.extra = "";
            else {
                try {
                    // The extra is encoded once here and again inside the payload, so content
                    // travels double-encoded. An encoding failure falls back to "" rather than
                    // aborting the request.
                    this.extra = new String(Base64.encode(extra.getBytes("UTF-8"), Base64.NO_WRAP));
                } catch (Exception e) {
                    e.printStackTrace();
                    this.extra = "";
                }
            }
        }

        /**
         * Returns null only if the UTF-8 conversion throws; sendRequest treats null as a request
         * error.
         */
        public String getEncodedPayload() {
            try {
                String json = toJson();
                return new String(Base64.encode(json.getBytes("UTF-8"), Base64.NO_WRAP));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * On a JSON error it returns "{}", so getEncodedPayload still has a body to encode.
         */
        public String toJson() {
            try {
                JSONObject object = new JSONObject();
                object.put("m", action);
                object.put("n", value);
                object.put("c", extra);

                return object.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "{}";
        }
    }



    /**
     * Invoked by the account menu when premium is picked while isPremium is false.
     */
    public interface PremiumListener {
        void onPremiumRequested();
    }

    private String apiKey;
    private String appName;
    private String appId;

    /**
     * Both ids must differ from "0" for the constructor to validate them; either one being "0"
     * counts as no stored session.
     */
    private String sessionIdA = "0";
    private String sessionIdB = "0";

    /**
     * Set true only while LoginTask parses a profile. Cleared by logout and at the start of each
     * sign-in result.
     */
    private boolean loggedIn = false;

    /**
     * Profile fields come from the login reply. A value of "0" marks an absent picture, billing id
     * or join date, and all of them are null after logout.
     */
    private String userName;
    private String email;
    private String birthDate;
    private String membershipLevel;
    private String profilePicture;
    private String joinDate;
    private String billingId;

    /**
     * Left null when the constructor returns early for api key "0"; isPremium loads it lazily in
     * that case.
     */
    private SharedPreferences prefs;

    private StateListener stateListener = null;

    public interface StateListener {
        void onStateChanged(boolean loggedIn);
    }

    private PremiumListener premiumListener = null;

    /**
     * readOnly is the constructor's isTv. It also forces dark mode and makes the about menu ignore
     * selections.
     */
    private boolean isDarkMode;
    private boolean readOnly;

    /**
     * Package-private so AvatarFetcher can post to this activity's UI thread.
     */
    FragmentActivity activity;

    /**
     * An api key of "0" stops setup before the ids, key, name and prefs are set, so the account
     * stays logged out and makes no network calls.
     */
    public CloudAccount(FragmentActivity activity, String appName, String appId, String apiKey, boolean isTv, boolean isDarkMode) {
        this.activity = activity;
        this.isDarkMode = isDarkMode;
        this.readOnly = isTv;

        if (readOnly)
            this.isDarkMode = true;

        if (apiKey.contentEquals("0"))
            return;

        this.appId = appId;
        this.apiKey = apiKey;
        this.appName = appName;


        if (prefs == null)
            prefs = activity.getSharedPreferences("aaah_prefs", Context.MODE_PRIVATE);
        // The saved ids live under "sida" and "sidb" and default to "0" when absent.
        sessionIdA = prefs.getString("sida", "0");
        sessionIdB = prefs.getString("sidb", "0");

        // Validation is asynchronous, so isLoggedIn stays false until LoginTask finishes.
        if (!sessionIdA.contentEquals("0") && !sessionIdB.contentEquals("0")) {
            // validate these session id's
            validateSession();
        }
    }

    /**
     * Receives the SignInFragment result. On success it saves the new ids and the entered
     * credentials, then validates the session, and that validation is what sets loggedIn. On
     * failure it writes "0" over the ids, credentials and saved premium flag. Unlike logout, this
     * branch does not notify the StateListener.
     */
    private SignInFragment.LoginListener loginListener = new SignInFragment.LoginListener() {
        @Override
        public void onLoginSuccess(DialogFragment fragment, boolean success, String sessionIdA, String sessionIdB, String username, String password, String profilePicture) {

            fragment.dismiss();

            // loggedIn stays false until validateSession's LoginTask parses a profile.
            loggedIn = false;

            if (success) {
                CloudAccount.this.sessionIdA = sessionIdA;
                CloudAccount.this.sessionIdB = sessionIdB;

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("sida", CloudAccount.this.sessionIdA);
                editor.putString("sidb", CloudAccount.this.sessionIdB);
                editor.putString("aasun", username);
                editor.putString("aaspw", password);
                editor.apply();

                validateSession();
            } else {
                CloudAccount.this.sessionIdA = "0";
                CloudAccount.this.sessionIdB = "0";

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("aaap", "0");
                editor.putString("aasun", "0");
                editor.putString("aaspw", "0");
                editor.putString("sida", "0");
                editor.putString("sidb", "0");
                editor.apply();
            }
        }
    };

    private void notifyStateChanged(boolean newState) {
        if (stateListener != null)
            stateListener.onStateChanged(newState);
    }

    /**
     * Treats the device as online when any network whose type name is WIFI, MOBILE or Ethernet
     * (ignoring case) reports connected. Other types, such as VPN, do not count.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean isWiFi = false;
        boolean isCell = false;
        boolean isWire = false;
        for (NetworkInfo ni : cm.getAllNetworkInfo()) {
            Log.d("NETWORK TYPE", ni.getTypeName());
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    isWiFi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    isCell = true;
            if (ni.getTypeName().equalsIgnoreCase("Ethernet"))
                if (ni.isConnected())
                    isWire = true;
        }
        return isWiFi || isCell || isWire;
    }

    /**
     * With no network, the callback gets a failure at once on the caller's thread. Otherwise a new
     * thread posts the form, and the callback later runs on that thread, not the UI thread.
     * Callers must switch threads before touching views.
     */
    private void postToCloud(final List<Pair> params, final ResponseCallback callback) {

        if (!isNetworkAvailable()) {
            handleCloudResponse(null, callback);
            return;
        }

        // run this in the background, post these params
        Thread cloudThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String urlString = "https://cloud.samplestudio.example:2728";

                    String response = null;

                    HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    // 8000 ms bounds only connecting; reading the reply has no timeout set here.
                    conn.setConnectTimeout(8000);

                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    // StatsReporter.encodeParams form-encodes the params, which are written as the
                    // POST body. Only the first line of the reply is read below.
                    writer.write(StatsReporter.encodeParams(params));

                    writer.flush();
                    writer.close();

                    os.close();

                    conn.connect();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    response = reader.readLine();
                    reader.close();
                    conn.disconnect();

                    handleCloudResponse(response, callback);
                } catch (Exception e) {
                    e.printStackTrace();

                    // Any IO or URL error is passed on as a null response, which
                    // handleCloudResponse turns into a failure.
                    handleCloudResponse(null, callback);
                }
            }
        });
        cloudThread.start();
    }

    /**
     * Expects one JSON object with "result". On "success" it reads "data" as either an array of
     * file names or a string, plus a required "time", and calls back with a CloudResponse. Any
     * other result calls back with the server's "reason"; bad JSON or a missing key gives a
     * generic parse message. For example, {"result":"success","data":["a.txt"],"time":5} gives
     * files ["a.txt"] and data "".
     */
    private void handleCloudResponse(final String response, final ResponseCallback callback) {
        String reason = null;
        String data = "";

        // handle the results
        if (response != null) {
            Log.d("CloudResponse", response);

            try {
                JSONObject responseObject = new JSONObject(response);
                String result = responseObject.getString("result");
                if (result.contentEquals("success")) {
                    Object obj = responseObject.get("data");
                    // files starts empty, so a string-data reply still yields a non-null array.
                    String[] files = {};
                    if (obj instanceof JSONArray) {
                        Log.d("CloudResponse", "array result");

                        JSONArray filesArray = responseObject.getJSONArray("data");
                        files = new String[filesArray.length()];
                        for (int i = 0; i < filesArray.length(); i++)
                            files[i] = filesArray.getString(i);
                    } else {
                        data = responseObject.getString("data");
                    }

                    // A reply without "time" throws here and becomes a parse failure, even though
                    // result was success.
                    Long recvTime = responseObject.getLong("time");

                    CloudResponse cResponse = new CloudResponse(result, data, recvTime, files);

                    Log.d("CloudResponse", "a" + result);
                    Log.d("CloudResponse", "b" + data);
                    Log.d("CloudResponse", "c" + cResponse.getData());
                    Log.d("CloudResponse", "d" + cResponse.decodeData());
                    Log.d("CloudResponse", "e" + files.length);
                    Log.d("CloudResponse", "f" + files.toString());

                    if (callback != null) {
                        Log.d("CloudResponse", "calling it back");
                        callback.onResponse(cResponse);
                    }

                } else {
                    reason = responseObject.getString("reason");
                    failResponse(callback, reason);
                }
            } catch (Exception e) {
                e.printStackTrace();
                failResponse(callback, "Could not parse cloud response!");
            }
        } else {
            failResponse(callback, "Bad response from cloud server!");
        }
    }

    /**
     * Builds a local failure with result "fail", the message as data, the current time and null
     * files. A null callback is ignored.
     */
    private void failResponse(final ResponseCallback callback, final String errorMessage) {
        CloudResponse cResponse = new CloudResponse("fail", errorMessage, new Date().getTime(), null);
        if (callback != null)
            callback.onResponse(cResponse);
    }

    /**
     * Fails at once on the caller's thread when not logged in or when the payload can't be
     * encoded. A null appNameOverride falls back to the constructor's app name. The session pair,
     * api key, app id and app name travel as form fields beside the payload "r".
     */
    private void sendRequest(final CloudRequest request, final ResponseCallback callback, String appNameOverride) {
        if (!isLoggedIn()) {
            failResponse(callback, "You are not logged in!");
            return;
        }

        String content = request.getEncodedPayload();
        if (content == null) {
            failResponse(callback, "Error parsing request!");
            return;
        }

        String requestAppName = appNameOverride;
        if (requestAppName == null)
            requestAppName = appName;

        List<Pair> params = new ArrayList<>();
        params.add(new Pair("newaccount", "1"));
        params.add(new Pair("a", sessionIdA));
        params.add(new Pair("b", sessionIdB));
        params.add(new Pair("c", apiKey));
        params.add(new Pair("m", appId));
        params.add(new Pair("n", requestAppName));
        params.add(new Pair("r", content));

        postToCloud(params, callback);
    }

    /**
     * Posts the validation form on an AsyncTask and then, on the UI thread, either fills the
     * profile or handles the failure. doInBackground reads one reply line and maps any exception
     * to "fail".
     */
    private class LoginTask extends AsyncTask<List<Pair>, Void, String> {

        private String url = null;

        public LoginTask(String url) {
            this.url = url;
        }

        @Override
        protected String doInBackground(List<Pair>... params) {
            String response = "fail";

            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(StatsReporter.encodeParams(params[0]));

                writer.flush();
                writer.close();

                os.close();

                conn.connect();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                response = reader.readLine();
                reader.close();
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();

                response = "fail";
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {

            // null, "fail" and "-1" all count as a failed check. With saved credentials it reopens
            // the sign-in dialog prefilled with them, and the result returns through
            // loginListener. Without them it logs out, which notifies the listener with false.
            if (result == null || result.contentEquals("fail") || result.contentEquals("-1")) {
                // check if the user has preferences saved, if so retry
                String savUser = prefs.getString("aasun", "0");
                String savPass = prefs.getString("aaspw", "0");

                if (!savUser.contentEquals("0") && !savPass.contentEquals("0")) {
                    SignInFragment fragment = SignInFragment.newInstance(appName, appId, apiKey, isDarkMode, savUser, savPass);
                    fragment.setLoginListener(loginListener);
                    // show may throw if the activity can no longer commit fragment transactions.
                    // That case is only logged, and the account stays logged out.
                    try {
                        fragment.show(activity.getSupportFragmentManager(), "dialog");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // reset local session id's
                    logout();
                }
            } else {
                try {
                    // A valid reply is a JSON array whose first object holds un, em, bd, pre, pp,
                    // dt and bl. Any missing key throws, and logout then resets loggedIn and the
                    // partly filled fields.
                    JSONArray array = new JSONArray(result);
                    JSONObject object = array.getJSONObject(0);

                    loggedIn = true;
                    userName = object.getString("un");
                    email = object.getString("em");
                    birthDate = object.getString("bd");
                    membershipLevel = object.getString("pre");
                    profilePicture = object.getString("pp");
                    joinDate = object.getString("dt");
                    billingId = object.getString("bl");

                    SharedPreferences.Editor editor = prefs.edit();
                    // Only the membership level is cached, under "aaap", so isPremium can still
                    // answer while logged out.
                    editor.putString("aaap", membershipLevel);
                    editor.apply();

                    notifyStateChanged(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    logout();
                }
            }
        }
    }

    public String getApiKey() {
        return apiKey;
    }

    /**
     * Returns null when logged out or when the picture is "0". Otherwise it appends the picture
     * name to a fixed image base.
     */
    public String getAvatarUrl() {
        if (!loggedIn)
            return null;

        if (profilePicture.contentEquals("0"))
            return null;

        return "https://accounts.samplestudio.example/images/" + profilePicture;
    }

    /**
     * Serializes the profile under the same keys as the login reply's object, or returns null when
     * logged out.
     */
    public String getAccountJson() {
        if (loggedIn) {
            try {
                JSONObject object = new JSONObject();
                object.put("bd", birthDate);
                object.put("bl", billingId);
                object.put("dt", joinDate);
                object.put("em", email);
                object.put("pp", profilePicture);
                object.put("pre", membershipLevel);
                object.put("un", userName);
                return object.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Exposes the session pair and api key under a, b and c, the same names sendRequest posts them
     * under. Returns null when logged out.
     */
    public String getSessionJson() {
        if (loggedIn) {
            try {
                JSONObject object = new JSONObject();
                object.put("a", sessionIdA);
                object.put("b", sessionIdB);
                object.put("c", apiKey);
                return object.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    public String getSessionIdA() {
        return sessionIdA;
    }

    public String getSessionIdB() {
        return sessionIdB;
    }

    /**
     * Runs on the postToCloud worker thread for network replies, or on the caller's thread for
     * early failures.
     */
    public interface ResponseCallback {
        void onResponse(final CloudResponse response);
    }

    /**
     * Sends the stored session pair, the api key (under both "ak" and "apikey") and the app id to
     * the accounts endpoint. LoginTask is an AsyncTask, so execute must be called from the main
     * thread.
     */
    private void validateSession() {
        List<Pair> params = new ArrayList<>();
        params.add(new Pair("f", "1"));
        params.add(new Pair("s1", sessionIdA));
        params.add(new Pair("s2", sessionIdB));
        params.add(new Pair("ak", apiKey));
        params.add(new Pair("apikey", apiKey));
        params.add(new Pair("returl", "app"));
        params.add(new Pair("am", appId));

        LoginTask task = new LoginTask("https://accounts.samplestudio.example/api.php");

        task.execute(params);
    }

    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * True only when logged in with a billing id other than "0". The logged-in check comes first
     * because billingId is null after logout.
     */
    public boolean hasBilling() {
        if (loggedIn)
            return !billingId.contentEquals("0");

        return false;
    }

    /**
     * While logged in, it uses the live membership level, where only "1" counts. Otherwise it
     * falls back to the value cached under "aaap", loading prefs lazily because the constructor
     * skips them for api key "0". With no activity the answer is false.
     */
    public boolean isPremium() {
        if (loggedIn) {
            if (membershipLevel.contentEquals("1"))
                return true;
            else
                return false;
        } else {
            // check shared prefs
            if (prefs == null) {
                if (activity == null)
                    return false;
                else
                    prefs = activity.getSharedPreferences("aaah_prefs", Context.MODE_PRIVATE);
            }

            if (prefs == null)
                return false;

            String savedPrem = prefs.getString("aaap", "0");
            if (savedPrem.contentEquals("1"))
                return true;
            else
                return false;
        }
    }

    /**
     * Mirrors a cloud listing as empty local files, creating each listed name in localFolder if it
     * is missing. Names whose canonical path falls outside the folder, such as "../x", are logged
     * and skipped. An error on one name doesn't stop the rest.
     */
    private void createPlaceholderFiles(File localFolder, String[] filesToCreate) {
        if (filesToCreate == null || filesToCreate.length == 0)
            return;

        for (String fileToCreate: filesToCreate) {
            // A name with separators resolves to a subfolder. createNewFile throws if that
            // subfolder is missing, and the catch below logs it.
            File outFile = new File(localFolder + "/" + fileToCreate);
            try {
                if (!isInsideFolder(localFolder, outFile)) {
                    Log.e(activity.getString(StringResources.LOG_TAG), "Placeholder save error!");
                    continue;
                }

                if (!outFile.exists())
                    outFile.createNewFile();

                // append mode leaves the content of a file that is already here as it is
                FileOutputStream stream = new FileOutputStream(outFile, true);
                byte[] fileContent = "".getBytes();
                stream.write(fileContent);
                stream.flush();
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(activity.getString(StringResources.LOG_TAG), "Placeholder save error!");
            }
        }
    }

    /**
     * Compares canonical paths, which resolve "..". The added trailing separator keeps a sibling
     * such as "/data/files2" from matching base "/data/files". The folder itself does not count as
     * inside.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.startsWith(prefix);
    }

    /**
     * Requests the listing and creates placeholders from its file names on the worker thread. On a
     * failure getFiles is null, so nothing is created.
     */
    public void syncLocalFolder(final File localFolder) {

        if (localFolder == null) {
            Log.d("Cloud Listing", "NULL LOCAL FOLDER!!!");
            return;
        }

        Log.d("Cloud Listing", "LETS SYNC THIS");

        sendRequest(new CloudRequest("l", null, null), new ResponseCallback() {
            @Override
            public void onResponse(CloudResponse response) {

                Log.d("Cloud Listing", response.getData());

                createPlaceholderFiles(localFolder, response.getFiles());
            }
        }, null);
    }

    /**
     * Action "s" sends the file path as the value and the content as the Base64 extra.
     */
    public void requestSync(String filePath, String content, ResponseCallback callback, String appNameOverride) {
        sendRequest(new CloudRequest("s", filePath, content), callback, appNameOverride);
    }

    /**
     * Action "l" sends no value; the reply's data array arrives through getFiles.
     */
    public void requestListing(ResponseCallback callback, String appNameOverride) {
        sendRequest(new CloudRequest("l", null, null), callback, appNameOverride);
    }

    /**
     * Action "o" sends only the file path; the reply's content can be read with getContent.
     */
    public void requestOpen(String filePath, ResponseCallback callback, String appNameOverride) {
        sendRequest(new CloudRequest("o", filePath, null), callback, appNameOverride);
    }

    /**
     * Action "d" sends only the file path, like an open request.
     */
    public void requestDownload(String filePath, ResponseCallback callback, String appNameOverride) {
        sendRequest(new CloudRequest("d", filePath, null), callback, appNameOverride);
    }

    /**
     * Clears the in-memory session and profile, writes "0" over the saved ids, credentials and
     * premium flag, then notifies the listener with false. prefs must already be set, which the
     * constructor does unless the api key is "0".
     */
    public void logout() {
        sessionIdA = "0";
        sessionIdB = "0";

        loggedIn = false;
        userName = null;
        email = null;
        birthDate = null;
        membershipLevel = null;
        profilePicture = null;
        joinDate = null;
        billingId = null;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("aaap", "0");
        editor.putString("sida", sessionIdA);
        editor.putString("sidb", sessionIdB);
        editor.putString("aasun", "0");
        editor.putString("aaspw", "0");
        editor.apply();

        notifyStateChanged(false);
    }

    public String getUserName() {
        if (!loggedIn)
            return null;

        return userName;
    }

    /**
     * Opens the sign-in dialog with no saved credentials; the result arrives through
     * loginListener.
     */
    public void showLoginDialog() {
        String savUser = null;
        String savPass = null;

        SignInFragment fragment = SignInFragment.newInstance(appName, appId, apiKey, isDarkMode, savUser, savPass);
        fragment.setLoginListener(loginListener);
        fragment.show(activity.getSupportFragmentManager(), "dialog");
    }

    /**
     * Handles about-menu picks by tag, each opening a fixed web page through ACTION_VIEW. Null
     * items, every pick on TV, and unknown tags do nothing.
     */
    private AppListDialogFragment.AppSelectListener menuListener = new AppListDialogFragment.AppSelectListener() {
        @Override
        public void onAppSelected(ListItem item) {

            if (item == null)
                return;

            if (readOnly) {
                return;
            }

            if (item.getTag().contentEquals("about")) {
                // The page path is the app name lowercased with spaces turned into dashes; for
                // example, "My App" gives "my-app/".
                String url = "http://apps.samplestudio.example/" + appName.toLowerCase().replace(" ", "-") + "/";
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
            }

            if (item.getTag().contentEquals("developer")) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://www.samplestudio.example/profile.php?u=exampledev"));
                activity.startActivity(intent);
            }

            if (item.getTag().contentEquals("support")) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://www.samplestudio.example/viewpage.php?p=4"));
                activity.startActivity(intent);
            }

            if (item.getTag().contentEquals("theapeshow")) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://www.samplestudio.example/viewpage.php?p=the-studio-show"));
                activity.startActivity(intent);
            }

            if (item.getTag().contentEquals("apetwit")) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://twitter.com/samplestudio"));
                activity.startActivity(intent);
            }

            if (item.getTag().contentEquals("devtwit")) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://twitter.com/exampledev"));
                activity.startActivity(intent);
            }

            if (item.getTag().contentEquals("youtube")) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/user/samplestudio"));
                activity.startActivity(intent);
            }

            if (item.getTag().contentEquals("donate")) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://www.samplestudio.example/donation/"));
                activity.startActivity(intent);
            }

            if (item.getTag().contentEquals("patreon")) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://www.patreon.com/samplestudio"));
                activity.startActivity(intent);
            }

            if (item.getTag().contentEquals("hangar")) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/UCexamplechannel00000000"));
                activity.startActivity(intent);
            }
        }
    };

    /**
     * Handles account-menu picks: signout logs out, manage opens the accounts site, and premium
     * calls the PremiumListener only when the user is not already premium.
     */
    private AppListDialogFragment.AppSelectListener moreListener = new AppListDialogFragment.AppSelectListener() {
        @Override
        public void onAppSelected(ListItem item) {

            if (item == null)
                return;

            if (item.getTag().contentEquals("signout")) {
                logout();
            }

            if (item.getTag().contentEquals("manage")) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://accounts.samplestudio.example"));
                activity.startActivity(intent);
            }

            if (item.getTag().contentEquals("premium")) {
                if (isPremium()) {
                    return;
                } else {
                    if (premiumListener != null) {
                        premiumListener.onPremiumRequested();
                    }

                    return;
                }
            }
        }
    };

    /**
     * Called on the UI thread by AvatarTokenReady or AvatarTokenFailed. A null or "0" join date is
     * passed on as null, and TV forces dark mode. The dialog's items report to menuListener.
     */
    final void openDialog(boolean isDarkMode, boolean isTv, String avatarUrl, String version, String about, String platform) {

        String joinDate = null;
        if (this.joinDate != null) {
            if (!this.joinDate.contentEquals("0"))
                joinDate = this.joinDate;
        }

        if (isTv)
            isDarkMode = true;

        AboutDialogHelper.showAboutDialog(activity, appName, version, about, menuListener, isDarkMode, joinDate, avatarUrl, isTv, platform);
    }

    /**
     * Starts the token fetch on a new thread. The about dialog opens only after the fetch ends,
     * with the URL on success or an empty one on failure.
     */
    public void fetchAvatarUrl(final boolean isDarkMode, final boolean isTv, final String version, final String about, final String platform) {
        Thread fetcher = new Thread(new AvatarFetcher(this, isDarkMode, isTv, version, about, platform));
        fetcher.start();
    }


    /**
     * Does nothing when logged out. A "0" picture shows the placeholder drawable; otherwise the
     * image loader fetches getAvatarUrl, and when circle is set it rounds corners with a 48-pixel
     * radius and caches in memory.
     */
    public void loadAvatar(final ImageView imageView, boolean circle) {
        if (!loggedIn)
            return;

        if (profilePicture.contentEquals("0")) {
            imageView.setImageResource(Drawables.PLACEHOLDER);
        } else {
            if (circle) {
                com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                        .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(48))
                        .cacheInMemory(true)
                        .build();
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(getAvatarUrl(), imageView, options);
            } else {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(getAvatarUrl(), imageView);
            }
        }
    }
}
