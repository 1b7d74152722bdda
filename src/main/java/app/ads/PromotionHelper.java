/*
 * Chooses store links, runs an update check and shows launch-count prompts for one app. Its
 * counters are kept in the "aap_prefs" shared preferences so they carry over between instances.
 * The constructor turns the platform code into a store name, store and web URLs and a link prefix.
 * Unless appId is "0", it then loads the saved state, may start UpdateChecker, and increments and
 * saves the counters. UpdateChecker stores the server's answer as update_ready and update_location
 * for this and later instances. The dialog methods either open store pages or write the counters
 * back.
 */
package app.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class PromotionHelper {
    private Context context = null;
    private String appName;
    private String packageName;
    private String appId;
    private String platform;
    private String versionName;
    private String displayName;
    /**
     * Mirrors run_count. A value of exactly 5 shows the store prompt; 99 is written on accept and
     * 0 on decline or cancel.
     */
    private int runCount = 0;
    private String updateLocation;
    /**
     * Loaded from update_ready and possibly set later by UpdateChecker; decides which dialog
     * showUpdatePrompt builds.
     */
    private boolean updateReady = false;
    /**
     * While false, showRateNag returns without showing anything.
     */
    private boolean nagEnabled = false;
    /**
     * When null, UpdateChecker makes no request and leaves the saved state unchanged.
     */
    private String sessionKey = null;
    /**
     * App-scheme link tried first; webUrl is the browser fallback in openStorePage.
     */
    private String storeUrl;
    private String webUrl;
    private String storeLinkPrefix;
    private String extraInfo;
    private String storeName;

    public PromotionHelper(Context context,
                           String appName,
                           String appId,
                           String versionName,
                           String packageName,
                           String platform,
                           String displayName,
                           String extraInfo,
                           String sessionKey) {
        this.context = context;
        this.appName = appName;
        this.appId = appId;
        this.versionName = versionName;
        this.packageName = packageName;
        this.platform = platform;
        this.displayName = displayName;
        this.extraInfo = extraInfo;
        this.sessionKey = sessionKey;
        SharedPreferences sharedPreferences = context.getSharedPreferences("aap_prefs", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = null;

        // Platform "2" is kept only when a Google Play activity can handle market links. Otherwise
        // the helper acts as platform "1", which also enables the update check below.
        if (this.platform.contentEquals("2")){
            if (!hasPlayStore(context)){
                this.platform = "1";
            }
        }

        storeName  = "Demo Store";
        // The default store and web URL are the same demo store page, named from appName. For
        // example, "Space Game" becomes space-game.html.
        webUrl = storeUrl = "https://store.example/" + this.appName.toLowerCase().replace(" ", "-") + ".html";
        storeLinkPrefix = "https://store.example/app.php?app=";

        if (this.platform.contentEquals("2")){
            storeUrl = "market://details?id=" + this.packageName;
            webUrl = "https://play.google.com/store/apps/details?id=" + this.packageName;
            storeLinkPrefix = "market://details?id=";
            storeName  = "Google Play";
        }
        if (this.platform.contentEquals("3")){
            storeUrl = "amzn://apps/android?p=" + this.packageName;
            webUrl = "https://www.amazon.com/gp/mas/dl/android?p=" + this.packageName;
            storeLinkPrefix = "amzn://apps/android?p=";
            storeName  = "Amazon Appstore";
        }
        if (this.platform.contentEquals("7")){
            storeUrl = "sam://details?id=" + this.packageName;
            webUrl = "https://slideme.org/app/" + this.packageName;
            storeLinkPrefix = "sam://details?id=";
            storeName  = "SlideMe";
        }
        // Codes "8", "9", "11" and "12" change only the store name; the URLs and link prefix stay
        // the demo store's.
        if (this.platform.contentEquals("8")){
            storeName = "Opera Mobile Store";
        }
        if (this.platform.contentEquals("9")){
            storeName = "Anzhi Market";
        }
        if (this.platform.contentEquals("11")){
            storeName = "GetJar";
        }
        if (this.platform.contentEquals("12")){
            storeName = "Aptoide";
        }
        // With appId "0" nothing is read or saved. runCount stays 0, updateReady stays false and
        // updateLocation stays null, so maybeShowPrompt never fires.
        if (this.appId.contentEquals("0"))
        {
            //when app id is missing, simply stop here
            return;
        }
        // Used only when no counter has been saved yet.
        int defaultUpdate = 0;
        if (this.platform.contentEquals("7")){
            //SlideMe starts the counters lower
            defaultUpdate = -5;
        }

        int apeUpdateCount = sharedPreferences.getInt("updateCount", defaultUpdate);
        int gplayNagCount = sharedPreferences.getInt("gplayNagCount", defaultUpdate);
        runCount = sharedPreferences.getInt("run_count", 0);
        updateReady = sharedPreferences.getBoolean("update_ready", false);
        updateLocation = sharedPreferences.getString("update_location", "0");

        // The check runs only for platform "1". On a fresh install the first four instances save
        // 1, 2, 3 and 4. The fifth reads 4, starts the check and resets to 1, which is saved as 2.
        // After that, every third instance reads 4 and checks again.
        if (apeUpdateCount > 3 && this.platform.contentEquals("1")){
            UpdateChecker checker = new UpdateChecker();
            // The result arrives in onPostExecute after the constructor has returned, so until
            // then updateReady holds the previously saved value.
            checker.execute();
            apeUpdateCount = 1;
        }

        // All three counters rise by one for each constructed instance.
        gplayNagCount++;
        apeUpdateCount++;
        runCount++;

        editor = sharedPreferences.edit();
        editor.putInt("run_count", runCount);
        editor.putInt("updateCount", apeUpdateCount);
        editor.putInt("gplayNagCount", gplayNagCount);
        editor.apply();
    }

    /**
     * The prompt needs runCount exactly 5. Accepting saves 99, so the rising count never returns
     * to 5. Declining or cancelling saves 0, so the next instance stores 1 and the prompt returns
     * on the fifth instance after that.
     */
    private void showUpdateDialog(final Context context){
        androidx.appcompat.app.AlertDialog.Builder confirmDialog = new androidx.appcompat.app.AlertDialog.Builder(context);

        confirmDialog.setTitle(context.getString(StringResources.promptTitle) + " " + displayName);
        confirmDialog.setCancelable(true);

        confirmDialog.setPositiveButton(context.getString(StringResources.acceptButton), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Yes button clicked, do something
                runCount = 99;
                // Preferences come from the helper's own context, while strings and the store
                // intent use the context passed to the dialog.
                SharedPreferences sharedPreferences = PromotionHelper.this.context.getSharedPreferences("aap_prefs", context.MODE_PRIVATE);
                SharedPreferences.Editor editor = null;
                editor = sharedPreferences.edit();
                editor.putInt("run_count", runCount);
                editor.apply();
                openStorePage(context);
            }
        });

        confirmDialog.setNegativeButton(context.getString(StringResources.declineButton), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //No button clicked
                resetRunCount();
            }
        });

        confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resetRunCount();
            }
        });

        confirmDialog.setMessage(context.getString(StringResources.promptMessageStart) + "  " + context.getString(StringResources.promptMessageMiddle) + " " + displayName + ".  " + context.getString(StringResources.promptMessageEnd));

        androidx.appcompat.app.AlertDialog alert = confirmDialog.create();
        alert.show();
    }

    private void resetRunCount(){
        runCount = 0;
        SharedPreferences sharedPreferences = context.getSharedPreferences("aap_prefs", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = null;
        editor = sharedPreferences.edit();
        editor.putInt("run_count", runCount);
        editor.apply();
    }

    /**
     * Asks the store endpoint whether this versionName is current, sending appId, versionName and
     * platform as query parameters.
     */
    private class UpdateChecker extends AsyncTask<String, Void, String> {
        private UpdateChecker() {

        }

        @Override
        protected String doInBackground(String... urls) {

            if (sessionKey == null) return null;

            try {

                String cUrl = "https://store.example/app_resources/new_check_for_updates.php?a=" + appId + "&v=" + versionName + "&p=" + platform;

                Log.d("StorePromotion", "checking: " + cUrl);

                URL url = new URL(cUrl);

                URLConnection connection = url.openConnection();


                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                // Only the first line of the reply is used.
                String line = reader.readLine();
                reader.close();
                return line;


            } catch (Exception ex) {

                // Any failure becomes "fail", which onPostExecute ignores in the same way as null.
                return "fail";
            }

        }


        /**
         * Runs on the UI thread. "current" clears update_ready. Any other non-blank line is saved
         * as update_location with update_ready set to true, and is also applied to this instance.
         */
        @Override
        protected void onPostExecute(String res) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("aap_prefs", context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (res == null){
                return;
            }

            if (res.contentEquals("fail")) {
                return;
            }

            if (res.contentEquals("current")) {

                editor.putBoolean("update_ready", false);
                editor.apply();

            } else {
                if (res.trim().length() < 1){
                    return;
                }

                updateLocation = res;

                updateReady = true;
                editor.putBoolean("update_ready", true);
                editor.putString("update_location", updateLocation);
                editor.apply();
                Log.d("StorePromotion", "updateLocation: " + updateLocation);

            }
        }

    }

    public static List<ResolveInfo> findMarketActivities(Context ctx){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://search?q=foo"));
        List<ResolveInfo> resolves = ctx.getPackageManager().queryIntentActivities(intent, 0);
        return resolves;
    }


    public static boolean hasPlayStore(Context ctx){
        List<ResolveInfo> resolves = findMarketActivities(ctx);
        boolean hasIt = false;
        for (ResolveInfo ri : resolves){
            if (ri.activityInfo.packageName.contains("com.android.vending")){
                //this doesnt guarantee the user can install anything, just that there is an app in the "activity chooser" list related to Google Play
                return true;
            }
        }
        return hasIt;
    }


    public void maybeShowPrompt(Context context){
       // Any count other than exactly 5 does nothing.
       if (this.runCount == 5) {
           showUpdateDialog(context);
       }
    }

    /**
     * With no update known, shows an information dialog with a single OK button. Otherwise it
     * offers to open storeUrl.
     */
    public void showUpdatePrompt(final Activity activity){
        androidx.appcompat.app.AlertDialog.Builder confirmDialog = null;
        String message = "";
        if (this.updateReady == false) {
            confirmDialog = new androidx.appcompat.app.AlertDialog.Builder(activity);
            confirmDialog.setTitle(activity.getString(StringResources.noUpdateTitle));
            confirmDialog.setCancelable(true);

            confirmDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Ok button clicked
                }
            });


            confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            message = activity.getString(StringResources.noUpdateMessage) + " " + displayName + ".";
        }else
        {
            confirmDialog = new androidx.appcompat.app.AlertDialog.Builder(activity);
            confirmDialog.setTitle(activity.getString(StringResources.updateAvailableTitle));
            confirmDialog.setCancelable(true);

            confirmDialog.setPositiveButton(activity.getString(StringResources.updateButton), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse(storeUrl));
                    activity.startActivity(marketIntent);
                }
            });

            confirmDialog.setNegativeButton(activity.getString(StringResources.dismissButton), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //No button clicked
                }
            });

            confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            message = activity.getString(StringResources.updateAvailableMessage) + " " + displayName + " on the Demo Store.  " + activity.getString(StringResources.updateAvailableHint);
        }

        confirmDialog.setMessage(message);
        androidx.appcompat.app.AlertDialog alert = confirmDialog.create();
        alert.show();
    }

    public boolean isUpdateReady(){
        return updateReady;
    }

    /**
     * Always links to Google Play by package name, whatever the platform. Accepting saves
     * gplayNagCount as -1, and declining or cancelling saves -4. The constructor then adds one per
     * instance.
     */
    public void showRateNag(final Context context){
        if (nagEnabled == false){
            return;
        }

        androidx.appcompat.app.AlertDialog.Builder confirmDialog = new androidx.appcompat.app.AlertDialog.Builder(context);

        confirmDialog.setTitle(context.getString(StringResources.nagTitle));
        confirmDialog.setCancelable(true);

        confirmDialog.setPositiveButton(context.getString(StringResources.acceptButton), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Yes button clicked, do something
                Intent intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName));
                context.startActivity(intent);

                SharedPreferences sharedPreferences = PromotionHelper.this.context.getSharedPreferences("aap_prefs", context.MODE_PRIVATE);
                SharedPreferences.Editor editor = null;
                editor = sharedPreferences.edit();
                editor.putInt("gplayNagCount", -1);
                editor.apply();
            }
        });

        confirmDialog.setNegativeButton(context.getString(StringResources.dismissButton), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //No button clicked

                SharedPreferences sharedPreferences = PromotionHelper.this.context.getSharedPreferences("aap_prefs", context.MODE_PRIVATE);
                SharedPreferences.Editor editor = null;
                editor = sharedPreferences.edit();
                editor.putInt("gplayNagCount", -4);
                editor.apply();

            }
        });

        confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SharedPreferences sharedPreferences = PromotionHelper.this.context.getSharedPreferences("aap_prefs", context.MODE_PRIVATE);
                SharedPreferences.Editor editor = null;
                editor = sharedPreferences.edit();
                editor.putInt("gplayNagCount", -4);
                editor.apply();
            }
        });

        confirmDialog.setMessage(displayName + "  " + context.getString(StringResources.nagMessage));

        androidx.appcompat.app.AlertDialog alert = confirmDialog.create();
        alert.show();

    }

    public String getExtraInfo(){
        return extraInfo;
    }

    public String getAppId(){
        return appId;
    }

    public String getAppName(){
        return appName;
    }

    public String getVersion(){
        return versionName;
    }

    /**
     * For codes other than "2", "3" and "7", the prefix stays the demo store's app.php link.
     */
    public String getStoreLinkPrefix(){
        return storeLinkPrefix;
    }


    public String getStoreName(){
        return storeName;
    }

    public String getPlatform(){
        return platform;
    }

    public String getWebUrl(){
        return webUrl;
    }


    /**
     * Tries the store's app scheme first. For the demo store platforms, storeUrl and webUrl are
     * the same web page.
     */
    public void openStorePage(Context context){
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse(storeUrl));
        try {
            context.startActivity(marketIntent);
        } catch (ActivityNotFoundException ex) {
            // no app for the store's scheme: open its web page instead
            marketIntent.setData(Uri.parse(webUrl));
            context.startActivity(marketIntent);
        }
    }

    public void onPermissionsResult(int responseCode, String[] permissions, int[] results){

    }


}
