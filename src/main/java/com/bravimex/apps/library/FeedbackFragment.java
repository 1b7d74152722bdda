/*
 * Collects typed feedback in a dialog and POSTs it along with market, platform, app ID, app
 * version and device model. newInstance stores the settings as arguments and picks a dark or light
 * theme from the TV flag. onCreateView reads the settings back, wires the cancel and send buttons,
 * and applies matching colors. sendFeedback builds the parameter list and runs FeedbackTask, which
 * posts on a background thread and returns the reply's first line or "fail". onPostExecute then
 * shows a toast and either closes the dialog or re-enables Send.
 */
package com.bravimex.apps.library;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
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

import app.ads.StatsReporter;
import common.ViewIds;
import common.LayoutIds;

/**
 * Dialog that posts free-text feedback with app version, platform and device model, then closes;
 * a failed post leaves it open to send again.
 */
public class FeedbackFragment extends androidx.fragment.app.DialogFragment {

    private Button cancelButton;
    private Button sendButton;
    private EditText feedbackInput;
    /**
     * Filled from the arguments in onCreateView and read by sendFeedback, so these values exist
     * only once the view has been built.
     */
    private String market;
    private String platform;
    private String appId;
    private String deviceModel;
    private boolean isTv;

    private DismissListener listener = null;

    public interface DismissListener{
        public void onDismiss();
    }

    /**
     * The version name falls back to "0" when the package lookup fails. Text that is empty or only
     * whitespace sends nothing and shows no notice.
     */
    private void sendFeedback(){
        String versionName = "0";
        try {
            versionName = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }


        String thoughts = feedbackInput.getText().toString();

        if(thoughts.trim().length() > 0){
            // send to the server for processing
            try {


                // encodeParams turns this list into the request body, with the key names passed as
                // they stand.
                List<Pair> params = new ArrayList<Pair>();
                params.add(new Pair("a", market ));
                params.add(new Pair("p", platform ));
                params.add(new Pair("c", thoughts ));
                params.add(new Pair("v", versionName ));
                params.add(new Pair("d", deviceModel));
                params.add(new Pair("ape", appId ));

                new FeedbackTask("https://market.northwind.example/app_resources/feedback.php").execute(params );
                // Send stays off while the post runs, so one tap sends the feedback once.
                sendButton.setEnabled(false);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }

    }

    private class FeedbackTask extends AsyncTask<List<Pair>, Void, String>{
        private String url;

        public FeedbackTask(String url){
            this.url = url;
        }

        @Override
        protected String doInBackground(List<Pair>... params) {
            String result = "fail";
            try {
                final URL postURL = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) postURL.openConnection();
                conn.setRequestMethod("POST");

                conn.setDoInput(true);
                // The 8-second limit covers connecting only; reading the reply uses the default
                // read timeout.
                conn.setConnectTimeout(8000);

                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(StatsReporter.encodeParams(params[0]));

                writer.flush();
                writer.close();

                os.close();


                // getOutputStream has already opened the connection, so this call has no further
                // effect.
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
        protected void onPostExecute(String result) {
            // A dialog closed or rotated away meanwhile has no context left to tell.
            if(getContext() == null){
                return;
            }

            // Only the exact text "fail" counts as a failure here; any other result, null
            // included, goes on to the thanks message and closes the dialog. This branch is the
            // only place Send is re-enabled, which lets the user retry.
            if("fail".equals(result)){
                Toast.makeText(getContext(), "Unable to send your feedback!  Check connection and try again.", Toast.LENGTH_LONG).show();
                sendButton.setEnabled(true);
                return;
            }

            String message = "Thank you for your feedback!";
            Toast.makeText(FeedbackFragment.this.getContext(), message, Toast.LENGTH_LONG).show();
            dismiss();
        }


    }

    /**
     * Null until onCreateView runs, so showMessage called before then changes nothing.
     */
    private TextView messageView;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // notify the listener once the view has been created
        if(listener != null){
            listener.onDismiss();
        }
    }

    /**
     * Null or blank messages are ignored, so the text already shown stays in place.
     */
    public void showMessage(final String message){

        if(message == null || message.trim().length() == 0){
            return;
        }

        if(messageView != null){
            messageView.setText(message);
        }
    }

    public void setListener(DismissListener listener){
        this.listener = listener;
    }

    /**
     * isTV selects the dark dialog theme to match the dark colors onCreateView applies. It is
     * unboxed, so it must not be null.
     */
    public static FeedbackFragment newInstance(String market, String platform, String appId, Boolean isTV){
        FeedbackFragment feedbackFrag = new FeedbackFragment();

        if(isTV){
            feedbackFrag.setStyle(STYLE_NO_FRAME, android.R.style.Theme_DeviceDefault_Dialog);
        }else{
            feedbackFrag.setStyle(STYLE_NO_FRAME, android.R.style.Theme_DeviceDefault_Light_Dialog);
        }



        Bundle args = new Bundle();
        args.putString("platform", platform);
        args.putString("apeMarket", market);
        args.putBoolean("tv", isTV);
        args.putString("ape", appId);
        feedbackFrag.setArguments(args);

        return feedbackFrag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View mContentView = inflater.inflate(LayoutIds.FEEDBACK_FRAGMENT, container, false);
        // requireDialog throws if the fragment is added as an ordinary fragment rather than shown
        // as a dialog.
        requireDialog().setTitle("Feedback");

        final Bundle args = getArguments();

        this.market = args.getString("apeMarket");
        this.platform = args.getString("platform");

        this.isTv = args.getBoolean("tv");
        // for app ID

        this.appId = args.getString("ape");

        // A missing or blank app ID is sent as "Unknown".
        if(this.appId == null || this.appId.trim().length() == 0){
            appId = "Unknown";
        }

        this.deviceModel = Build.MODEL;

        cancelButton = mContentView.findViewById(ViewIds.FEEDBACK_CANCEL_BUTTON);
        messageView = mContentView.findViewById(ViewIds.FEEDBACK_MESSAGE);
        sendButton = mContentView.findViewById(ViewIds.FEEDBACK_SEND_BUTTON);
        feedbackInput = mContentView.findViewById(ViewIds.FEEDBACK_INPUT);
        TextView infoText = mContentView.findViewById(ViewIds.FEEDBACK_INFO);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedback();
            }
        });

        int backgroundColor, titleColor, textEntryColor;

        // configure colors
        ScrollView sv = mContentView.findViewById(ViewIds.FEEDBACK_SCROLL);

        // TV mode uses a #222222 background with white text. Otherwise the background is white
        // with black text. The info text follows the title color in both cases.
        if(isTv){
            backgroundColor = Color.parseColor("#222222");
            titleColor = Color.parseColor("#ffffff");
            textEntryColor = Color.parseColor("#ffffff");

            sv.setBackgroundColor(backgroundColor);
            messageView.setTextColor(titleColor);
            feedbackInput.setTextColor(textEntryColor);

        }else{
            backgroundColor = Color.parseColor("#ffffff");
            titleColor = Color.parseColor("#000000");
            textEntryColor = Color.parseColor("#000000");

            sv.setBackgroundColor(backgroundColor);
            messageView.setTextColor(titleColor);
            feedbackInput.setTextColor(textEntryColor);
        }

        infoText.setTextColor(titleColor);

        return mContentView;
    }



}
