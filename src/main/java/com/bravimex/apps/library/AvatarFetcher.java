/*
 * Fetches a token on a background thread and reports the outcome back on the UI thread, where the
 * about dialog is opened. CloudAccount.fetchAvatarUrl runs this on a new thread. It reads one line
 * of JSON from the token endpoint, takes the "token" field of the first array element and builds a
 * second URL from it. On success it posts AvatarTokenReady with that URL; on any exception it
 * posts AvatarTokenFailed. Both read this object's final fields to call CloudAccount.openDialog.
 */
package com.bravimex.apps.library;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

class AvatarFetcher implements Runnable {

    final boolean isDarkMode;
    final boolean isTv;
    final String version;
    final String about;
    final String platform;

    final CloudAccount account;

    AvatarFetcher(final CloudAccount account, boolean isDarkMode, boolean isTv, String version, String about, String platform) {

        this.account = account;

        this.isDarkMode = isDarkMode;
        this.isTv = isTv;
        this.version = version;
        this.about = about;
        this.platform = platform;
    }

    @Override
    public void run() {

        try {
            String apiUrl = "https://tokens.samplestudio.example/api.php?f=3&un=exampledev";
            HttpURLConnection conn = (HttpURLConnection) new URL(apiUrl).openConnection();
            // 60000 ms bounds only the connect phase; no read timeout is set.
            conn.setConnectTimeout(60000);

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            // Only the first line is read, and it must be a JSON array. A null or non-array line
            // makes JSONArray throw, which leads to the failure path.
            String response = reader.readLine();

            JSONArray array = new JSONArray(response);
            JSONObject object = array.getJSONObject(0);

            String tokenCode = object.getString("token");

            String tokenUrl = "https://tokens.samplestudio.example/gettoken.php?s=72&f=37&p=" + tokenCode;

            // close the reader
            reader.close();

            account.activity.runOnUiThread(new AvatarTokenReady(this, tokenUrl));
        } catch (Exception e) {
            Log.d("Avatar Fetch Error", e.toString());

            account.activity.runOnUiThread(new  AvatarTokenFailed(this));
        }
    }
}
