/*
 * Shows a sign-in dialog that POSTs a Base64-encoded username and password to an account API and
 * hands the returned session values to a listener. newInstance stores the app name, market, API
 * key, TV flag and optional saved credentials. onCreateView reads them, wires the link buttons and
 * the Sign In button, and schedules an automatic login after a short delay when saved credentials
 * exist. attemptLogin hides the keyboard, swaps the button for a progress bar and runs LoginTask.
 * LoginTask's onPostExecute restores the button and either shows an error or passes sida, sidb and
 * the credentials that were sent to the LoginListener. preUsername and prePassword hold the
 * credentials last sent, so the listener receives those rather than whatever is in the fields
 * afterwards.
 */
package com.bravimex.apps.library;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import app.ads.StatsReporter;
import common.ViewIds;
import common.LayoutIds;

public class SignInFragment extends androidx.fragment.app.DialogFragment
{
    private EditText usernameField;
    private EditText passwordField;
    private ProgressBar progressBar;
    /**
     * The credentials to send: the saved ones from the arguments for an automatic login, or the
     * typed text once the user taps Sign In.
     */
    private String preUsername;
    private String prePassword;
    private String market;
    private String apiKey;
    private boolean isTv;
    private TextView errorText;

    /**
     * Makes the error line visible; the next attemptLogin hides it again.
     */
    private void showError(String error)
    {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(error);
    }

    private Button signInButton;

    /**
     * With manual true, the typed values always replace the stored ones. With manual false, the
     * stored values are kept unless either one is null, in which case the fields are used.
     * Example: saved "ann"/"pw1" with empty fields and manual false sends "ann"/"pw1". The same
     * state with manual true sends nothing and shows the "Check your username" toast.
     */
    private void attemptLogin(boolean manual)
    {
        try{
            // Hiding the keyboard is best effort; any failure is printed and the login continues.
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getRootView().getWindowToken(), 0);
        }catch(Exception ex){
            ex.printStackTrace();
        }

        progressBar.setVisibility(View.VISIBLE);
        signInButton.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        String username = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();

        if(manual || preUsername == null || prePassword == null){
            preUsername = username;
            prePassword = password;
        }

        String url = "https://accounts.northwind.example/api.php";
        // CHECK USERNAME AND PASSWORD

        if(preUsername.length()==0 || prePassword.length()==0)
        {
            // Values that are empty after trimming stop here, and the button is restored without
            // sending a request.
            Toast.makeText(getActivity().getApplicationContext(), "Check your username or password!",Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
            signInButton.setVisibility(View.VISIBLE);

        }else {
            try {
                // NO_WRAP keeps each encoded value on a single line, with no trailing newline, in
                // the form body.
                String encodedUsername = new String(Base64.encode(preUsername.getBytes("UTF-8"),Base64.NO_WRAP));
                String encodedPassword = new String(Base64.encode(prePassword.getBytes("UTF-8"),Base64.NO_WRAP));

                List<Pair> params = new ArrayList<Pair>();
                params.add(new Pair("am", market));
                params.add(new Pair("apikey", apiKey));
                params.add(new Pair("returl", "app"));
                params.add(new Pair("ak", apiKey));
                params.add(new Pair("r", encodedUsername));
                params.add(new Pair("x", encodedPassword));
                params.add(new Pair("f", "3"));

                new LoginTask(url).execute(params);

            } catch (Exception ex) {
            }
        }

    }

    private LoginListener loginListener = null;

    private class LoginTask extends AsyncTask<List<Pair>, Void, String>{
        private String url;

        public LoginTask(String url){
            this.url = url;
        }

        @Override
        protected String doInBackground(List<Pair>... params) {
            String result = "fail";
            try {
                final URL postURL = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) postURL.openConnection();
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");

                conn.setDoInput(true);
                conn.setConnectTimeout(8000);

                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(StatsReporter.encodeParams(params[0]));

                writer.flush();
                writer.close();

                os.close();


                conn.connect();

                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String strResult = in.readLine();
                in.close();
                conn.disconnect();
                result = strResult;

            }catch(Exception ex){
                ex.printStackTrace();
            }
            return result;

        }


        @Override
        protected void onPostExecute(String result){

            // The button is restored before the reply is examined, so every outcome allows another
            // attempt.
            progressBar.setVisibility(View.GONE);
            signInButton.setVisibility(View.VISIBLE);

            // An empty reply (null) and a thrown exception ("fail") get different messages.
            if(result == null){

                showError("Unable to connect to the login server!  Check connection and try again.");
                return;

            }



            if(result.contentEquals("fail")){

                showError("Error connecting to the login server!  Check connection and try again.");
                return;

            }


            try {

                // The reply must be a JSON object with a boolean success. On success, sida and
                // sidb are required; otherwise reason is shown. A missing key or a non-JSON reply
                // ends in the catch below.
                JSONObject jo = new JSONObject(result);
                boolean success = jo.getBoolean("success");

                if(success){
                    String sidA = jo.getString("sida");
                    String sidB = jo.getString("sidb");

                    // SUCCESSFUL LOGIN

                    if(loginListener != null){
                        // didLogin is always true and message always null here. This class never
                        // dismisses itself, so closing the dialog is up to the listener.
                        loginListener.onLoginSuccess(SignInFragment.this, true, sidA, sidB, preUsername, prePassword, null);
                    }

                }else{
                    String error = jo.getString("reason");
                    showError(error);

                }

            }catch(Exception ex)
            {
                ex.printStackTrace();
                showError("Error parsing login data!  Please try again.");
            }
        }
    }

    public void setLoginListener(LoginListener loginListener){
        this.loginListener = loginListener;
    }


    public interface LoginListener
    {
        public void onLoginSuccess(androidx.fragment.app.DialogFragment fragment, boolean didLogin, String sidA, String sidB, String un, String pw, String message);
    }

    /**
     * Only isTV chooses a theme (dark and frameless); otherwise the default dialog style stays.
     * isTV is unboxed, so it must not be null. un and pw are optional saved credentials.
     */
    public static SignInFragment newInstance(String applicationName, String apeMarket, String apiKey, Boolean isTV, String un, String pw)
    {
        SignInFragment signInFragment = new SignInFragment();

        if(isTV){
            signInFragment.setStyle(STYLE_NO_FRAME, android.R.style.Theme_DeviceDefault_Dialog);
        }

        Bundle args = new Bundle();
        args.putString("appName", applicationName);
        args.putString("apeMarket", apeMarket);
        args.putString("apiKey", apiKey);
        args.putBoolean("tv", isTV);
        args.putString("preUN", un);
        args.putString("prePW", pw);

        signInFragment.setArguments(args);
        return signInFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View mContentView = inflater.inflate(LayoutIds.SIGNIN_FRAGMENT, container, false);
        requireDialog().setTitle("Sign In");

        Bundle args = getArguments();
        this.market = args.getString("apeMarket");
        this.apiKey = args.getString("apiKey");
        this.isTv = args.getBoolean("tv");

        preUsername = args.getString("preUN");
        prePassword = args.getString("prePW");

        // A stored "0" in either value is treated as no saved credentials, so both are cleared and
        // no automatic login is scheduled.
        if(preUsername != null && preUsername.contentEquals("0")){
            preUsername = null;
            prePassword = null;
        }

        if(prePassword != null && prePassword.contentEquals("0")){
            preUsername = null;
            prePassword = null;
        }



        String messageStr = "Sign in to " + args.get("appName") + " with your Northwind account.";

        TextView message = mContentView.findViewById(ViewIds.SIGN_IN_MESSAGE);
        message.setText(messageStr);

        // header link handling
        Button registerButton = mContentView.findViewById(ViewIds.REGISTER_BUTTON);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse("https://accounts.northwind.example/register.php"));
                startActivity( browse );
            }
        });

        Button aboutButton = mContentView.findViewById(ViewIds.ABOUT_BUTTON);
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse("https://accounts.northwind.example/about.php"));
                startActivity( browse );
            }
        });


        // icon link handling
        ImageView icon = mContentView.findViewById(ViewIds.SIGN_IN_ICON);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse("https://www.northwind.example"));
                startActivity( browse );
            }
        });


        // On TV, the register and about buttons are hidden, and the info text gives the sign-up
        // address as plain text instead.
        if(isTv){
            TextView info = mContentView.findViewById(ViewIds.SIGN_IN_INFO);
            info.setText("No account?  Create one at\naccounts.northwind.example");
            registerButton.setVisibility(View.GONE);
            aboutButton.setVisibility(View.GONE);
        }

        signInButton = mContentView.findViewById(ViewIds.SIGN_IN_BUTTON);

        signInButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {

                // The click already arrives on the UI thread, so runOnUiThread runs attemptLogin
                // immediately.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        attemptLogin(true);
                    }
                });

            }
        });

        // attemptLogin reads these views, so they are looked up before any automatic login is
        // scheduled.
        usernameField = mContentView.findViewById(ViewIds.USERNAME_INPUT);
        passwordField = mContentView.findViewById(ViewIds.PASSWORD_INPUT);
        progressBar = mContentView.findViewById(ViewIds.SIGN_IN_PROGRESS);
        errorText = mContentView.findViewById(ViewIds.SIGN_IN_ERROR);

        // Progress and error start hidden; from here on, attemptLogin and onPostExecute toggle
        // them.
        progressBar.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);

        // auto login with prepopulated data
        if(preUsername != null && prePassword != null){


            // The short delay lets the view finish attaching before attemptLogin reads its fields;
            // the timer thread then posts the work back to the UI thread and ends.
            final Timer timer = new Timer();

            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();

                    // A dialog dismissed or rotated away within the delay has no activity left.
                    androidx.fragment.app.FragmentActivity activity = getActivity();
                    if(activity == null){
                        return;
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Passing false keeps the saved credentials instead of the still-empty
                            // fields.
                            attemptLogin(false);
                        }
                    });

                }
            }, 100);



        }

        return mContentView;
    }



}
