/*
 * Shows a full-screen promotion dialog for one app. onCreateView inflates the layout and starts
 * FetchAdsTask, which posts the app id and platform code as form fields. It also wires the
 * download and skip buttons. The reply is parsed on the UI thread as a JSON array that fills the
 * description and banner and sets downloadUrl; any failure there dismisses the dialog. The
 * download button opens downloadUrl with an ACTION_VIEW intent, and both buttons then dismiss.
 */
package app.ads;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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

import com.bravimex.games.mycolonypl.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoFragment extends androidx.fragment.app.DialogFragment {

    /**
     * Platform code: "2" selects a Google Play link, "3" an Amazon Appstore link, and any other
     * value the store's own download page.
     */
    private String platform = "1";
    /**
     * Set only in onPostExecute. Until the reply is parsed, the download button opens this initial
     * value.
     */
    private String downloadUrl = "";
    private View rootView;



    /**
     * Joins URL-encoded key=value parts with '&' in list order. For example, ("a","42") and
     * ("p","1") give a=42&p=1, and a space becomes '+'. A null key or value throws.
     */
    private String buildQuery(List<Pair> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        boolean first = true;

        for (Pair<String, String> p: params){

            if (first == true){
                first = false;
            }else
            {
                sb.append("&");
            }

            String key = p.first;
            String value = p.second;
            sb.append(URLEncoder.encode(key, "UTF-8"));
            sb.append("=");
            sb.append( URLEncoder.encode(value, "UTF-8"));
        }

        return sb.toString();
    }

    private class FetchAdsTask extends AsyncTask<List<Pair>,Void,String> {
        private String url = "";
        public FetchAdsTask(String url){
            this.url = url;
        }

        @Override
        protected String doInBackground(List<Pair>... params){
            try {
                URL url = new URL(this.url);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                BufferedWriter outWriter = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
                String query = buildQuery(params[0]);
                outWriter.write(query);
                outWriter.flush();
                outWriter.close();
                out.close();
                conn.connect();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // Expects the reply on a single line; anything after it is not read.
                String response = reader.readLine();
                reader.close();
                conn.disconnect();
                return response;
            }catch(Exception ex){
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String response){
            try {
                JSONArray ads = new JSONArray(response);
                // Every entry writes the same views and downloadUrl, so the last entry is the one
                // that remains. An empty array changes nothing.
                for (int i = 0; i < ads.length(); i++){
                    JSONObject ad = ads.getJSONObject(i);
                    String appId = ad.getString("appid");
                    String appName = ad.getString("app_name");
                    String description = ad.getString("description");
                    String iconName = ad.getString("icon");
                    String installFile = ad.getString("apk_file");
                    String googleMarketPackage = ad.getString("androidmarket");
                    String amazonMarketId = ad.getString("amazon_market");
                    String banner = ad.getString("feature");

                    // The two-argument fromHtml exists only from API 24.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ((TextView)rootView.findViewById(R.id.description)).setText(Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        ((TextView)rootView.findViewById(R.id.description)).setText(Html.fromHtml(description));
                    }

                    String featureUrl = "https://store.example/features/" + banner;

                    ImageView bannerImage = rootView.findViewById(R.id.banner);

                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(featureUrl, bannerImage);

                    // Any code other than "2" or "3" keeps this download-page link.
                    downloadUrl = "https://store.example/download.php?app=" + appId + "&plat=1";

                    if (platform.contentEquals("2")){
                        downloadUrl = "market://details?id=" + googleMarketPackage;
                    }

                    if (platform.contentEquals("3")){
                        downloadUrl = "amzn://apps/android?p=" + amazonMarketId;
                    }

                }

            }catch(Exception ex){
                ex.printStackTrace();
                PromoFragment.this.dismiss();
            }
        }
    }


    /**
     * Arguments go in a Bundle so they survive when the system recreates the fragment.
     */
    public static PromoFragment newInstance(String appId, String platform) {
        PromoFragment fragment =  new PromoFragment();
        fragment.setStyle(STYLE_NO_FRAME,
                android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);

        Bundle bundle = new Bundle();
        bundle.putString("appId", appId);
        bundle.putString("platform", platform);

        fragment.setArguments(bundle);

        return fragment;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout container

        rootView = inflater.inflate(R.layout.ad_screen, container, false);

        // The bundle is non-null only when arguments were set, as newInstance does.
        Bundle b = getArguments();


        List<Pair> params = new ArrayList<Pair>();

        params.add(new Pair("a", b.getString("appId")));
        params.add(new Pair("p", b.getString("platform")));

        // Set before the task starts so onPostExecute sees the argument value.
        platform = b.getString("platform");

        FetchAdsTask fetchAds = new FetchAdsTask("https://store.example/app_resources/tv_ad_native.php");
        fetchAds.execute(params);



        Button downloadButton = rootView.findViewById(R.id.download_now);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("TVADHELPER", "DO DOWNLOAD");
                    Log.d("TVADHELPER", downloadUrl);
                    // Failures such as no app for the link's scheme are only printed, and the
                    // dialog is dismissed either way.
                    Intent downloadIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                    getContext().startActivity(downloadIntent);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                PromoFragment.this.dismiss();
            }
        });


        Button skipButton = rootView.findViewById(R.id.skip_ad);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromoFragment.this.dismiss();
            }
        });

        return rootView;
    }

}
