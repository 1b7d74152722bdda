/*
 * Fetches a list of apps from a web service on a background thread and, when requested, shows them
 * in an AppListDialogFragment. The constructor starts the fetch at once. The thread POSTs the
 * category (or nothing at all), parses the one-line reply as a JSON array into categories, and
 * calls showCategoryDialog when showDialog is true. showCategoryDialog turns each entry into a
 * ListItem, skipping the current app and any app missing from the selected market, and gives each
 * item a market or website URL. Choosing an item opens that URL with an ACTION_VIEW intent. The
 * categories field is shared between the fetch thread and any later caller of showCategoryDialog.
 */
package com.bravimex.apps.library;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ads.ListItem;
import app.ads.StatsReporter;

public class CategoryAppsLoader {

    private String category;
    private String currentAppId;
    private String market;
    private boolean isDarkMode;
    /**
     * Stays null until a fetch succeeds; showCategoryDialog returns early while it is null or
     * empty.
     */
    private JSONArray categories;
    private androidx.fragment.app.FragmentActivity activity;

    /**
     * showDialog is unboxed inside the thread, so it must not be null.
     */
    public CategoryAppsLoader(androidx.fragment.app.FragmentActivity activity, String category, String market, String currentAppId, Boolean showDialog, boolean isDarkMode){
        this.currentAppId = currentAppId;
        this.market = market;
        this.category = category;
        this.isDarkMode = isDarkMode;
        this.activity = activity;

        Thread fetchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<Pair> params = new ArrayList<>();
                // A null category sends an empty parameter list. showCategoryDialog then titles
                // the dialog "Recently Updated Apps" and caps the list at six items.
                if(category != null){
                    params.add(new Pair("cat", category));
                }

                try{

                    URL url = new URL("https://market.northwind.example/app_resources/get-category.php");

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(8000);

                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(StatsReporter.encodeParams(params));
                    writer.flush();
                    writer.close();
                    os.close();

                    conn.connect();

                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    // Only the first line of the reply is read, so the whole JSON array must
                    // arrive on one line. Any network or parse failure is logged, and categories
                    // is left unchanged.
                    String line = in.readLine();
                    in.close();
                    conn.disconnect();
                    categories = new JSONArray(line);



                    if(showDialog){
                        showCategoryDialog();
                    }

                }catch(Exception ex){

                    Log.d("Category Fetch Error", ex.toString());

                }
            }
        });

        fetchThread.start();



    }


    private AppListDialogFragment.AppSelectListener listener = new AppListDialogFragment.AppSelectListener() {
        @Override
        public void onAppSelected(ListItem item) {
            // Nothing happens for a null item, which is what the close button sends, or for an
            // item with no tag. A tag of four or fewer characters after trimming is also ignored.
            if(item != null && item.getTag() != null){
                String url = item.getTag().trim();

                if(url != null && url.length() > 4){

                    // go to the full details screen
                    Intent storeIntent = new Intent( Intent.ACTION_VIEW , Uri.parse( url ) );
                    activity.startActivity(storeIntent);

                }
            }
        }

    };
    public void showCategoryDialog(){

        if(categories == null || categories.length() == 0){
            return;
        }

        String title;

        if(category == null){
            title = "Recently Updated Apps";
        }else{
            title =  category;
        }


        // newInstance may replace this fixed accent with white or black so it contrasts with the
        // theme.
        AppListDialogFragment suggestedAppsDialog = AppListDialogFragment.newInstance(title, "Dismiss", isDarkMode, "#009688", false);

        ArrayList<ListItem> suggestedApps = new ArrayList<ListItem>();

        // If no category specified - show the most recent

        int listLimit = 6; // limit normal related category to 6

        // With a category, every entry is considered; without one, the loop stops once six items
        // have been kept. Example: no category, ten entries, the current app at c=0. Entries 1 to
        // 6 are kept, and the loop ends when c reaches 7.
        for(int c = 0; (c < categories.length()) && (category != null || suggestedApps.size() < listLimit); c++){
            try{
                // check the category against the current app to avoid showing the current app in its own related list
                JSONObject app = categories.getJSONObject(c);
                // appid is read as a number and compared as text against currentAppId.
                String catAppId = Integer.toString(app.getInt("appid"));
                if(currentAppId != null && currentAppId.contentEquals(catAppId)){
                    continue;
                }

                String iconUrl = "https://market.northwind.example/app_icons/" + app.getString("icon");
                String name = app.getString("app_name");
                String description = app.getString("description");
                String website = app.getString("website");

                // remove half the description - only need one line

                String split[] = description.split("<br />");
                if(split.length > 1){
                    description = split[0].trim();
                }

                // Example: the name "Tip Calc" becomes "tip-calc", which gives the default page
                // tip-calc.html.
                String named = name.toLowerCase().replace(" ", "-");

                String androidMarket = app.getString("androidmarket");
                String amazonMarket = app.getString("amazon_market");
                String slideMe = app.getString("android_slideme_package");

                // default to the main website

                String url = "https://market.northwind.example/" + named + ".html";

                // Market codes 2, 3 and 7 each require their own package field to be longer than
                // four characters after trimming; otherwise the app is skipped. Any other code
                // keeps the website URL.
                if(market.contentEquals( "2" )){ // google play

                    // skip the app if it isn't available on this market
                    if(androidMarket == null || androidMarket.trim().length() <= 4){
                        continue;
                    }

                    url = "market://details?id=" + androidMarket;
                }

                if(market.contentEquals("3")){ // amazon
                    // skip the app if it isn't available on this market
                    if(amazonMarket == null || amazonMarket.trim().length() <= 4){
                        continue;
                    }

                    url = "amzn://apps/android?p=" + amazonMarket;

                }

                if(market.contentEquals("7")){ // slide me
                    // skip the app if it isn't available on this market
                    if(slideMe == null || slideMe.trim().length() <= 4){
                        continue;
                    }

                    url = "sam://details?id=" + slideMe;

                }

                String badgeText = null;
                String badgeColor = null;

                // Only market code 2 gets a badge; every other market passes null for the badge
                // text and color.
                if(market.contentEquals("2")){
                    badgeText = "Download from Google Play";
                    badgeColor = "#01875F";
                }


                ListItem item = new ListItem(iconUrl, name, null, description, badgeText, badgeColor, null, url);

                suggestedApps.add(item);

            }catch(Exception ex){
                ex.printStackTrace();
            }

        }

        if(suggestedApps.size() == 0){
            return; // don't show an empty dialog
        }

        suggestedAppsDialog.setApps(suggestedApps);
        suggestedAppsDialog.setListener(listener);


        try {
            // Any exception from show, such as one raised after the activity has saved its state,
            // is printed and the dialog is not shown.
            suggestedAppsDialog.show(activity.getSupportFragmentManager(), "dialog");
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
