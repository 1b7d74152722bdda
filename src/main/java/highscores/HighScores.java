/*
 * Connects a game's scores and trophies either to Google Play Games or to a web score server,
 * choosing on each call by whether platform is "2" and a Google sign-in has succeeded in this
 * session. The constructor loads the stored username. When the app version differs from the last
 * synced one, it also downloads leaderboard and trophy reference data into the "aa_scores"
 * SharedPreferences, which later calls read for Google Play ids, step counters and names. Sign-in
 * runs from signIn through either onActivityResult (request code 114) or the silent sign-in
 * callback; both set loggedIn, persist it and notify the LoginListener. Without Google Play,
 * trophies are tracked locally in preferences, and score uploads, score lists and trophy lists go
 * through AsyncTask subclasses that talk to serverUrl and show results in an
 * AppListDialogFragment.
 */
package highscores;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.Log;
import android.util.Pair;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;


import com.bravimex.apps.library.AppListDialogFragment;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ads.ListItem;
import app.ads.SubItem;



/**
 * Each instance is bound to one activity. The host must forward onActivityResult, because an
 * interactive sign-in only sets loggedIn there; until then every Google Play branch falls through
 * to the server or local path.
 */
public class HighScores {

    /**
     * Receives the new value of loggedIn after each sign-in attempt finishes, whether it succeeded
     * or failed.
     */
    public interface LoginListener {
        void onLoginChanged(Boolean newState);
    }

    /**
     * Account from the last successful sign-in; the Games clients are built from it only on paths
     * where loggedIn is true.
     */
    private GoogleSignInAccount account;
    /**
     * Sent as the g parameter, or the g query value, on every server request.
     */
    private String gameId = "0";
    private FragmentActivity activity;
    /**
     * Set when a score cannot be uploaded yet for lack of a username. The Save button of
     * promptUsername resubmits pendingBoard and pendingScoreValue and then clears this flag.
     */
    private boolean pendingSubmit = false;
    private String pendingBoard = "0";
    private String pendingScoreValue = "0";
    /**
     * Compared with "2" to decide whether the Google Play clients are used at all.
     */
    private String platform;
    /**
     * Compared with the stored "hs_last_updated_version" to decide whether reference data must be
     * downloaded again.
     */
    private String appVersion;
    private GoogleSignInClient signInClient;
    private SharedPreferences prefs;
    private String appId;
    private String username;
    /**
     * Sign-in state for this session only. isLoggedIn reads the persisted flag instead, which can
     * still be true from an earlier run before any sign-in has completed here.
     */
    private boolean loggedIn = false;
    private LoginListener loginListener = null;
    private String remoteUser = null; //remote account username when connected to a remote account

    /**
     * Base endpoint; each request chooses its operation through the f query parameter.
     */
    private String serverUrl = "https://www.score-hub.example/highscores/app_resource.php";
    /**
     * Passed to every AppListDialogFragment this class creates.
     */
    private boolean darkMode = false;

    /**
     * Only reads and starts tasks; it performs no sign-in. Callers must call signIn or
     * refreshSignIn before the Google Play paths can be taken.
     */
    public HighScores(FragmentActivity activity, String platform, String appVersion, String gameId, String appId, boolean darkMode){
        this.activity = activity;
        this.gameId = gameId;
        this.platform = platform;
        this.appVersion = appVersion;
        this.appId = appId;
        this.darkMode = darkMode;

        prefs = activity.getSharedPreferences("aa_scores", Context.MODE_PRIVATE);
        // "no name" is the sentinel that submitScore and promptUsername treat as no username
        // chosen yet.
        username = prefs.getString("hs_username", "no name");

        // A missing key reads as "0", so a first run differs from any real version string and
        // triggers the download.
        String currentVersion = prefs.getString("hs_last_updated_version","0");

        // The reference refresh runs once per app version. FetchReferenceTask stores appVersion on
        // success and resets the key to "0" on failure, so the next construction retries.
        if(!currentVersion.contentEquals(appVersion)){
            new FetchReferenceTask().execute();
        }

        // signInClient is created only under this condition. signIn and refreshSignIn test the
        // same pair before touching it, so it stays null on every other platform.
        if(this.platform.contentEquals("2") && !appId.contentEquals("0")) {
            signInClient = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        }

    }

    // Switches score and trophy handling to a remote account username; null reverts to the locally stored username.
    public void setRemoteUser(String username){
        // Both fields take the new name. SubmitLeaderboardScoreTask therefore sends the remote
        // name, and FetchScoresTask switches to the remote score listing while remoteUser is
        // non-null.
        remoteUser = username;
        this.username = username;

        if(remoteUser == null){
            this.username = prefs.getString("hs_username", "no name"); //fall back to the username stored in preferences
        }else{
            //download the remote user's completed achievements into local preferences
            loadRemoteAchievements();
        }

    }

    /**
     * Called from notifyLoginListener; passing null stops the notifications.
     */
    public void setLoginListener(LoginListener listener){
        this.loginListener = listener;
    }

    /**
     * The remote name is URL-encoded into the request URL, so the task starts only when one is
     * set.
     */
    private void loadRemoteAchievements(){
        if(remoteUser != null){
            new FetchCompletedAchievementsTask().execute();
        }
    }

    /**
     * If the persisted flag says an earlier session was logged in, a silent sign-in is tried
     * without UI. Otherwise the Google sign-in screen starts, and its result arrives through
     * onActivityResult with request code 114. Does nothing unless platform is "2" and appId is not
     * "0".
     */
    public void signIn(){
        if(this.platform.contentEquals("2") && !appId.contentEquals("0")) {
            if(isLoggedIn()){
                signInSilently();
            }else{
                startSignInIntent();
            }
        }
    }

    /**
     * Unlike signIn, this never shows the sign-in screen: with the persisted flag false it does
     * nothing.
     */
    public void refreshSignIn(){
        //re-checks the Google Play sign-in only when a previous session was logged in
        if(this.platform.contentEquals("2") && !appId.contentEquals("0")) {
            if(isLoggedIn()){
                signIn();
            }

        }
    }

    public void onResume(){
    }

    /**
     * The trophy is always reported first, which may unlock it locally. Server submission then
     * depends on the unlock flag as it stood before that report.
     */
    public void unlockAchievement(String trophyRef, int levels, String score){
        // Example: a local trophy with counter "3" raises its progress on the first two calls and
        // leaves this flag false, so each of those calls with a non-blank score still reaches the
        // server. The third call unlocks the trophy, and later calls return here. With Google Play
        // signed in, unlockLocalTrophy is not run, so the flag changes only through the remote
        // achievement sync.
        boolean wasUnlocked = prefs.getBoolean("hs_achievement_" + trophyRef + "unlocked", false);
        reportAchievement(trophyRef, levels);

        // A trophy that was already unlocked before this call is not submitted to the server again.
        if(wasUnlocked){
            return;
        }

        //report the trophy to the score server
        if(score == null || score.trim().length() == 0) return;

        // SubmitScoreTask reads the score as args[0] and the trophy ref as args[1], sending them
        // as n and t.
        new SubmitScoreTask().execute(score, trophyRef);

    }

    /**
     * A blank or null name is dropped silently. Unlike submitScore, no prompt is shown and the
     * stored username is left unchanged.
     */
    public void submitScoreWithName(String leaderboard, String value, String username){
        if(username == null || username.trim().length() == 0) return;

        // The argument order matches what SubmitScoreWithNameTask reads from args[0..2].
        new SubmitScoreWithNameTask().execute(leaderboard, value, username);
    }

    /**
     * On Google Play, a positive levels increments an incremental achievement by that many steps,
     * and zero unlocks it outright. Otherwise unlockLocalTrophy handles the trophy; it ignores
     * levels and advances progress by exactly one.
     */
    public void reportAchievement(String trophyRef, int levels){
        if(this.platform.contentEquals("2") && loggedIn){
            Log.d("ScoreHubHighScores","Submitting achievement to Google Play...");

            // A trophy whose downloaded counter exceeds 1 is treated as incremental, so levels 0
            // still increments by one step. Counter "5" with levels 0 calls increment(id, 1);
            // counter "1" calls unlock. A non-numeric stored counter makes Integer.parseInt throw.
            if(levels == 0 && Integer.parseInt(prefs.getString("hs_trophy_"+trophyRef+"_counter", "0")) > 1){
                levels = 1;
            }

            if(levels > 0) {
                // trophyKey maps the local ref to the Google Play id stored by FetchReferenceTask,
                // or to "no name" if none was downloaded.
                Games.getAchievementsClient(activity, account).increment(trophyKey(trophyRef), levels);
            }else {
                Games.getAchievementsClient(activity, account).unlock(trophyKey(trophyRef));
            }
        }else{
            //not signed in to Google Play, so unlock the trophy locally
            unlockLocalTrophy(trophyRef);
        }
    }

    /**
     * On the Google Play path, value must be a decimal long, since Long.parseLong throws
     * NumberFormatException otherwise. On the server path the score goes out under this.username;
     * the username argument is only used to fill in a missing stored name.
     */
    public void submitScore(String leaderboard, String value, String username){

        if(this.platform.contentEquals("2") && loggedIn){
            Log.d("ScoreHubHighScores","Submitting score to Google Play...");

            Games.getLeaderboardsClient(activity, account).submitScore(leaderboardKey(leaderboard), Long.parseLong(value));
        }else {

            // A caller-supplied name is adopted and persisted only when no real name is stored
            // yet; an existing name is never replaced here.
            if((this.username.length() == 0 || this.username.contentEquals("no name")) && username != null && username.trim().length() > 0){
                this.username = username.trim();

                //save settings
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("hs_username", this.username);
                editor.apply();
            }

            // With still no name, the score is parked in the pending fields. The dialog's Save
            // handler then calls back into submitScore with a null username, which takes the else
            // branch. Only one score is kept: a second call before Save overwrites the first.
            if(this.username.length() == 0 || this.username.contentEquals("no name")) {

                pendingSubmit = true;
                pendingBoard = leaderboard;
                pendingScoreValue = value;

                promptUsername();

            }else{
                // The username is not passed in; the task reads the field when its background work
                // runs.
                new SubmitLeaderboardScoreTask().execute(leaderboard, value);
            }

        }
    }

    /**
     * Google Play shows its own achievements screen under request code 116, which onActivityResult
     * does not act on. Otherwise FetchAchievementsTask downloads the trophy list and merges it
     * with the local unlock state.
     */
    public void showAchievements(){

        if(this.platform.contentEquals("2") && loggedIn){
            Log.d("ScoreHubHighScores","Launching Google Play Achievements...");

            Games.getAchievementsClient(activity, account)
                    .getAchievementsIntent()
                    .addOnSuccessListener(activity, new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            activity.startActivityForResult(intent, 116);
                        }
                    });
        }else{
            new FetchAchievementsTask().execute();

        }
    }

    /**
     * The Google Play branch opens the leaderboard mapped by leaderboardKey under request code
     * 115. In the server branch, the fresh ListView only fills args[0]: FetchScoresTask returns
     * early when that view is null and shows the scores in a dialog, not in the view.
     */
    public void showLeaderboard(String leaderboard){

        if(this.platform.contentEquals("2") && loggedIn){
            Log.d("ScoreHubHighScores","Launching Google Play High Scores...");

            Games.getLeaderboardsClient(activity, account)
                    .getLeaderboardIntent(leaderboardKey(leaderboard))
                    .addOnSuccessListener(
                            new OnSuccessListener<Intent>() {
                                @Override
                                public void onSuccess(Intent intent) {
                                    activity.startActivityForResult(intent, 115);
                                }
                            }
                    );
        }else{
            //retrieve high scores from the score server
            // The "0" becomes the "i" parameter of the scores request.
            new FetchScoresTask().execute(new ListView(activity), leaderboard, "0");

        }
    }

    /**
     * Only request code 114, the sign-in screen started by startSignInIntent, is handled; other
     * codes are ignored. A cancelled or failed sign-in makes getResult throw ApiException, which
     * records loggedIn as false.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 114) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                account = task.getResult(ApiException.class);
                loggedIn = true;
            } catch (ApiException e) {
                loggedIn = false;
                e.printStackTrace();
            }

            // Persisting the outcome lets isLoggedIn, and through it signIn and refreshSignIn,
            // choose silent sign-in on the next launch, or skip it after a failure.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("hs_gplay_logged", loggedIn);
            editor.apply();

            notifyLoginListener();

        }
    }

    /**
     * Shows a text dialog prefilled with the current name, unless that name is empty or "no name".
     * Saving stores the trimmed text and, if a score was parked by submitScore, uploads it.
     */
    public void promptUsername(){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Set Username");
        builder.setMessage("Choose a username for the High Scores server.");

        // Set up the input
        final EditText input = new EditText(activity);
        if(username.length() > 0 && !username.contentEquals("no name")) {
            input.setText(username);
        }
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint("username");
        builder.setView(input);

// Set up the buttons
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String m_Text = input.getText().toString().trim();

                // Blank input keeps the old name and leaves any parked score and pendingSubmit
                // untouched.
                if(m_Text.length() == 0) return;
                username = m_Text;

                //save settings
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("hs_username", username);
                editor.apply();

                dialog.dismiss();

                // submitScore now finds a real name and starts the upload. Cancel never reaches
                // this code, so a parked score survives Cancel and is sent on the next successful
                // Save.
                if(pendingSubmit){
                    //re-attempt score submission
                    submitScore(pendingBoard, pendingScoreValue, null);
                }
                pendingSubmit = false;
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        //show the alert

        AlertDialog alert = builder.create();
        // Neither the back key nor a tap outside closes it; only the two buttons do.
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Uses signInClient, so it must only run when the constructor created it; signIn enforces
     * this. The outcome is persisted and reported the same way as in onActivityResult. A failed
     * silent attempt clears the persisted flag, so the next signIn shows the sign-in screen.
     */
    private void signInSilently() {
        signInClient.silentSignIn().addOnCompleteListener(activity,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            // The signed in account is stored in the task's result.
                            try {
                                account = task.getResult(ApiException.class);
                                loggedIn = true;
                            } catch (ApiException e){
                                loggedIn = false;
                                e.printStackTrace();
                            }
                        } else {
                            // Player will need to sign in explicitly via the UI
                            loggedIn = false;
                        }

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("hs_gplay_logged", loggedIn);
                        editor.apply();

                        notifyLoginListener();
                    }
                });
    }

    private void startSignInIntent() {
        // The result returns to the host activity and must be passed to onActivityResult, which
        // matches code 114.
        activity.startActivityForResult(signInClient.getSignInIntent(), 114);
    }

    /**
     * Reads the persisted flag, not loggedIn, so it reflects the last completed sign-in even from
     * an earlier run. The Google Play calls themselves test loggedIn instead.
     */
    public boolean isLoggedIn(){
        return prefs.getBoolean("hs_gplay_logged", false);
    }

    private void notifyLoginListener(){
        if(loginListener != null){
            loginListener.onLoginChanged(loggedIn);
        }
    }

    /**
     * Counts one step toward a trophy and marks it unlocked once progress reaches the downloaded
     * counter. A counter of 0, or one missing from preferences, unlocks on the first call.
     * Example: counter "3" with stored progress 1 saves 2 and returns; the next call saves 3,
     * stores the date as MM/dd/yyyy and sets the flag.
     */
    @SuppressLint("SimpleDateFormat")
    private void unlockLocalTrophy(String trophyRef){
        Log.d("boosh trophy unlock", "unlocking trophy: " + trophyRef);

        // Already-unlocked trophies are left alone, so repeated calls neither raise progress nor
        // show the toast again.
        if(prefs.getBoolean("hs_achievement_" + trophyRef + "unlocked", false)){
            return;
        }

        int progress = prefs.getInt("hs_trophy_" + trophyRef + "_progress", 0);
        int total = Integer.parseInt(prefs.getString("hs_trophy_" + trophyRef + "_counter", "0"));

        SharedPreferences.Editor editor = prefs.edit();

        if(total > 0) {
            //incrementing, might not be done yet
            progress += 1;

            editor.putInt("hs_trophy_" + trophyRef + "_progress", progress);
            if(progress < total){
                // Partial progress is saved so that it survives restarts and appears as a progress
                // bar in the achievements list.
                editor.apply();
                return;
            }
        }

        String name = prefs.getString("hs_trophy_" + trophyRef + "_name", "achievement");
        Log.d("boosh trophy unlock", "name: " + name);
        String unlockDate = new SimpleDateFormat("MM/dd/yyyy").format(new Date());

        editor.putString("hs_achievement_" + trophyRef + "unlocked_date", unlockDate);
        editor.putBoolean("hs_achievement_" + trophyRef + "unlocked", true);
        // commit writes synchronously, so the unlocked flag is already stored when this returns.
        editor.commit();

        // The Thread object is only used as a Runnable. runOnUiThread calls its run method on the
        // UI thread, which Toast requires, and no new thread is started.
        Thread showToast = new Thread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "Achievement Unlocked:\n" + name, Toast.LENGTH_LONG).show();
            }
        });
        activity.runOnUiThread(showToast);
    }

    /**
     * Returns the Google Play achievement id stored by FetchReferenceTask while signed in (or "no
     * name" if this ref has none), and otherwise the ref unchanged.
     */
    private String trophyKey(String trophyId){
        //check if logged into gplay, and if so return the google play trophy code, otherwise return local trophy id ref

        return (this.platform.contentEquals("2") && loggedIn)?prefs.getString("hs_trophy_"+trophyId+"_gplay", "no name") : trophyId;
    }

    /**
     * Same mapping as trophyKey, using the per-mode leaderboard ids from the f=8 reference list.
     */
    private String leaderboardKey(String leaderboardId){
        //check if logged into gplay, and if so return the google play leaderboard code, otherwise return local leaderboard name

        return (this.platform.contentEquals("2") && loggedIn)?prefs.getString("hs_leaderboard_"+leaderboardId+"_gplay", "no name") : leaderboardId;
    }

    /**
     * Builds a form-encoded body: each key and value is URL-encoded as UTF-8, and the pairs are
     * joined with "&" in list order. For example (g,"7") and (m,"a b") give "g=7&m=a+b". Both
     * parts are cast to String, so each Pair must hold Strings; an empty list gives an empty body.
     */
    private String encodeParams(List<Pair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Pair pair : params) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode((String) pair.first, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode((String) pair.second, "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Downloads the leaderboard list (f=8) and the trophy list (f=7) for gameId. Every field is
     * copied into preferences under keys built from the mode or trophy id, which trophyKey,
     * leaderboardKey, reportAchievement and unlockLocalTrophy read later.
     */
    private class FetchReferenceTask extends AsyncTask<Object, Void, String> {

        protected String doInBackground(Object... args) {
            Log.d("SHHS","Fetching achievements...");
            // One editor collects every write, and apply runs only after both lists have parsed. A
            // failure partway through therefore leaves preferences as they were.
            SharedPreferences.Editor editor = prefs.edit();

            try {
                //fetch leaderboard data
                String url = serverUrl+"?f=8&g="+gameId;

                URL object = new URL(url);

                HttpURLConnection con = (HttpURLConnection) object.openConnection();

                BufferedReader br = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));

                // Only the first line is read, so the whole JSON array must sit on it.
                String response = br.readLine();

                JSONArray jsonarray = new JSONArray(response);
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    String gamemode = jsonobject.getString("gamemode");

                    String gplayid = jsonobject.getString("gplay_id");
                    String amazonid = jsonobject.getString("amazon_id");
                    String modeicon = jsonobject.getString("modeicon");
                    String modename = jsonobject.getString("modename");

                    editor.putString("hs_leaderboard_" + gamemode + "_gplay", gplayid);
                    editor.putString("hs_leaderboard_" + gamemode + "_amazon", amazonid);
                    editor.putString("hs_leaderboard_" + gamemode + "_icon", modeicon);
                    editor.putString("hs_leaderboard_" + gamemode + "_name", modename);
                }

                br.close();
                con.disconnect();

                //fetch achievement data
                String achievementUrl = serverUrl+"?f=7&g="+gameId;

                URL achievementObject = new URL(achievementUrl);

                HttpURLConnection achievementCon = (HttpURLConnection) achievementObject.openConnection();

                BufferedReader achievementReader = new BufferedReader(
                        new InputStreamReader(achievementCon.getInputStream()));

                String achievementResponse = achievementReader.readLine();
                achievementReader.close();
                achievementCon.disconnect();

                JSONArray achievementArray = new JSONArray(achievementResponse);

                Log.d("boosh trophy","parsing: " + achievementResponse);

                for(int i = 0; i < achievementArray.length(); i++) {
                    JSONObject jsonobject = achievementArray.getJSONObject(i);
                    String trophyid = jsonobject.getString("trophyid");

                    String gplayid = jsonobject.getString("gplay_id");
                    String amazonid = jsonobject.getString("amazon_id");
                    String trophyicon = jsonobject.getString("trophyicon");
                    String description = jsonobject.getString("description");
                    String trophyname = jsonobject.getString("trophyname");
                    // counter and value stay strings here; readers convert them with
                    // Integer.parseInt.
                    String counter = jsonobject.getString("counter");
                    String value = jsonobject.getString("value");

                    Log.d("boosh trophy", trophyid + ": " + trophyname);

                    editor.putString("hs_trophy_" + trophyid + "_gplay", gplayid);
                    editor.putString("hs_trophy_" + trophyid + "_amazon", amazonid);
                    editor.putString("hs_trophy_" + trophyid + "_icon", trophyicon);
                    editor.putString("hs_trophy_" + trophyid + "_name", trophyname);
                    editor.putString("hs_trophy_" + trophyid + "_description", description);
                    editor.putString("hs_trophy_" + trophyid + "_counter", counter);
                    editor.putString("hs_trophy_" + trophyid + "_value", value);
                }

                // Recording appVersion marks this version as synced, so the constructor does not
                // fetch again until the version string changes.
                editor.putString("hs_last_updated_version",appVersion);
                editor.apply();

                return "pass";

            }catch(Exception e){
                // Any network, IO or JSON error ends up here, and onPostExecute then resets the
                // version marker.
                return "fail";
            }
        }

        protected void onPostExecute(String result) {
            if(result.contentEquals("pass")) {
                //do nothing loading completed
                Log.d("ScoreHubHighScores","Leaderboard and Achievement Reference Updated Successfully.");
            }else{
                SharedPreferences.Editor editor = prefs.edit();
                // Resetting to "0" makes the next construction retry, unless appVersion is itself
                // "0".
                editor.putString("hs_last_updated_version","0");
                editor.apply();

                Log.e("ScoreHubHighScores","Leaderboard and Achievement Reference Update Failed!");
            }
        }
    }

    /**
     * Pulls the remote user's trophy records (f=11) and merges them into local preferences.
     * Progress is raised to the server value when higher and never lowered. Each listed trophy not
     * yet unlocked locally is marked unlocked with the server's date.
     */
    private class FetchCompletedAchievementsTask extends AsyncTask<Object, Void, String> {

        @SuppressLint("SimpleDateFormat")
        protected String doInBackground(Object... args) {
            Log.d("SHHS","Fetching completed achievements...");
            SharedPreferences.Editor editor = prefs.edit();

            try {
                String url = serverUrl + "?f=11&g=" + gameId + "&u=" + URLEncoder.encode(remoteUser, "utf-8");
                Log.d("act ach url", "url: " + url);

                URL object = new URL(url);

                HttpURLConnection con = (HttpURLConnection) object.openConnection();

                BufferedReader br = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));

                String response = br.readLine();

                JSONArray jsonarray = new JSONArray(response);

                Log.d("boosh trophy", "parsing: " + response);

                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    String achid = jsonobject.getString("achid");
                    String time = jsonobject.getString("time");
                    jsonobject.getString("unlockref");
                    String progress = jsonobject.getString("progress");

                    boolean isUnlocked = prefs.getBoolean("hs_achievement_" + achid + "unlocked", false);
                    int localCount = prefs.getInt("hs_trophy_" + achid + "_progress", 0);
                    Integer.parseInt(prefs.getString("hs_trophy_" + achid + "_counter", "0"));

                    // Example: server progress "4" with local 2 stores 4, while server "1" with
                    // local 3 keeps 3.
                    if(Integer.parseInt(progress) > localCount){
                        editor.putInt("hs_trophy_" + achid + "_progress", Integer.parseInt(progress)); //keep the highest progress
                    }

                    if (!isUnlocked) {
                        // The server time is parsed as yyyy-MM-dd and rewritten as MM/dd/yyyy, the
                        // format unlockLocalTrophy stores. A time that fails to parse throws
                        // ParseException, which ends the task before apply, so nothing from this
                        // response is saved.
                        Date unlockDate = new SimpleDateFormat("yyyy-MM-dd").parse(time);
                        String unlockDateString = new SimpleDateFormat("MM/dd/yyyy").format(unlockDate);

                        editor.putString("hs_achievement_" + achid + "unlocked_date", unlockDateString);
                        editor.putBoolean("hs_achievement_" + achid + "unlocked", true);
                    }
                }

                // A single apply after the loop commits every merged trophy at once.
                editor.apply();

                return "pass";

            }catch(Exception e){
                e.printStackTrace();
                return "fail";
            }
        }

        protected void onPostExecute(String result) {
        }
    }

    /**
     * Downloads the trophy list (f=7) in the background and attaches each trophy's local unlock
     * flag and date. On the UI thread it shows them, with an overall points total, in a dialog.
     * Any failure returns null, and nothing is shown.
     */
    private class FetchAchievementsTask extends AsyncTask<Object, Void, ArrayList<AchievementItem>> {

        protected ArrayList<AchievementItem> doInBackground(Object... args) {

            try {
                String url = serverUrl + "?f=7&g=" + gameId;

                URL object = new URL(url);

                HttpURLConnection con = (HttpURLConnection) object.openConnection();

                BufferedReader br = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));

                String response = br.readLine();

                JSONArray jsonarray = new JSONArray(response);
                ArrayList<AchievementItem> retrieved = new ArrayList<>();

                for(int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    String trophyid = jsonobject.getString("trophyid");
                    String trophyicon = jsonobject.getString("trophyicon");
                    String description = jsonobject.getString("description");
                    String trophyname = jsonobject.getString("trophyname");
                    // counter and value must be integer strings; one bad entry throws and discards
                    // the whole list.
                    int counter = Integer.parseInt(jsonobject.getString("counter"));
                    int value = Integer.parseInt(jsonobject.getString("value"));

                    boolean isUnlocked = prefs.getBoolean("hs_achievement_" + trophyid + "unlocked", false);
                    prefs.getInt("hs_trophy_" + trophyid + "_progress", 0);

                    String unlockDate = "";
                    // Locked trophies get an empty date; an unlocked one without a stored date
                    // shows "Unlocked".
                    if(isUnlocked){
                        unlockDate = prefs.getString("hs_achievement_" + trophyid + "unlocked_date", "Unlocked");
                    }

                    AchievementItem item = new AchievementItem();
                    item.counter = counter;
                    item.description = description;
                    item.iconUrl = trophyicon;
                    item.name = trophyname;
                    item.unlockDate = unlockDate;
                    item.unlocked = isUnlocked;
                    item.value = value;
                    item.id = trophyid;

                    retrieved.add(item);
                }

                return retrieved;

            }catch(Exception e){
                if(e.getMessage() != null){
                    Log.e("ScoreHubHighScores", e.getMessage());
                }
            }

            return null;
        }

        protected void onPostExecute(ArrayList<AchievementItem> result) {

            if(result == null) return;

            //display achievements to user

            //build and display the dialog list
            ArrayList<ListItem> items = new ArrayList<>();
            AppListDialogFragment dialog = AppListDialogFragment.newInstance("Achievements", "Close", darkMode, null, false);

            int totalPossible = 0;
            int totalProgress = 0;

            for(AchievementItem item : result){

                // Locked rows use alpha 0.4, grey text and the locked image. Unlocked rows switch
                // to the default colour (null), alpha 1.4 and the unlock date.
                float alphaLevel = .4f;

                String desc = "Locked";
                int img = TrophyIcons.trophyLocked;

                String color = "#666666";
                if(item.unlocked){
                    color = null;
                    desc = "Unlocked on " + item.unlockDate;

                    alphaLevel = 1.4f;

                    img = TrophyIcons.trophy;
                }
                String payload = "developer";

                ArrayList<SubItem> subItems = null;
                // Only trophies with a positive point value count toward the totals. Example:
                // values 10, 20 and 0 with only the first unlocked give 10/30.
                if(item.value > 0){
                    totalPossible += item.value;

                    if(item.unlocked) totalProgress += item.value;

                    subItems = new ArrayList<>();
                    subItems.add(new SubItem("Point Value", Integer.toString(item.value), null, TrophyIcons.trophy));
                }

                ListItem row;

                // A downloaded .png icon is shown only for unlocked trophies; locked ones, and
                // those without a png, use the built-in images.
                if(item.iconUrl.contains(".png") && item.unlocked){
                    row = new ListItem("https://www.score-hub.example/highscores/gameicons/" + item.iconUrl, item.name, null, item.description, desc, color, subItems, payload);
                    row.setAlpha(alphaLevel);
                }else{
                    row = new ListItem(img, item.name, null, item.description, desc, color, subItems, payload);
                    row.setAlpha(alphaLevel);

                    if(!item.unlocked && item.counter > 0){
                        //show incremental progress bar
                        int localCount = prefs.getInt("hs_trophy_" + item.id + "_progress", 0);

                        if(localCount > 0){
                            // Example: progress 2 of counter 3 gives round(66.67) = 67. Values
                            // past the counter are capped at 100, and zero progress shows no bar.
                            int percent = (int)Math.round(((double)localCount) / ((double)item.counter) * 100.0);
                            row.setProgress(percent > 100 ? 100 : percent);
                        }
                    }
                }

                items.add(row);
            }

            // The summary row uses icon 0 and is inserted at index 0, above every trophy. With the
            // 10/30 example its bar shows 33. It is omitted when no trophy carries points.
            if(totalPossible > 0){
                ListItem row = new ListItem(0, "Total Progress", null, null, Integer.toString(totalProgress) + "/" + Integer.toString(totalPossible), null, null, "developer");
                int percent = (int)Math.round(((double)totalProgress) / ((double)totalPossible) * 100.0);
                row.setProgress(percent > 100 ? 100 : percent);

                items.add(0, row);
            }

            dialog.setApps(items);
            dialog.show(activity.getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Per-trophy holder filled in doInBackground and read in onPostExecute. counter is the step
     * count for incremental trophies, and value is the point value summed into the total.
     */
    private class AchievementItem{
        public String description;
        public String id;
        public String iconUrl;
        public int value;
        public String name;
        public boolean unlocked;
        public int counter;
        public String unlockDate;
    }

    /**
     * POSTs g, m and i to the f=5 score listing, or to f=12 while a remote user is set, and shows
     * the rows in a dialog. The response is one line of "&"-separated "name:score" entries.
     * Entries without a colon are skipped, and text after a second colon is dropped.
     */
    private class FetchScoresTask extends AsyncTask<Object, Void, String> {

        /**
         * Set from args[0] in the background and only tested for null in onPostExecute; the view
         * itself is never filled.
         */
        private ListView listView;

        protected String doInBackground(Object... args) {
            listView = (ListView)args[0];

            try {
                String url = serverUrl + "?f=5";

                if(remoteUser != null){
                    //remote user accounts use a separate score listing
                    url = serverUrl + "?f=12";
                }

                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();

                con.setRequestMethod("POST");

                con.setDoInput(true);
                con.setDoOutput(true);

                List<Pair> params = new ArrayList<Pair>();
                params.add(new Pair<String, String>("g", gameId));
                params.add(new Pair<String, String>("m",(String)args[1]));
                params.add(new Pair<String, String>("i",(String)args[2]));

                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(encodeParams(params));
                writer.flush();
                writer.close();
                os.close();

                con.connect();

                BufferedReader br = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));

                // Only the first line of the response is read.
                String response = br.readLine();
                br.close();
                con.disconnect();
                return response;
            }catch(Exception e){
                // Errors return "fail", which onPostExecute drops without a message. A response
                // with no line at all makes readLine return null, which gives the "No scores!"
                // toast instead.
                return "fail";
            }

        }

        protected void onPostExecute(String response) {
            if(response == null){
                Toast.makeText(activity, "No scores!", Toast.LENGTH_LONG).show();
                return;
            }

            if(activity == null || listView == null || response.contentEquals("fail")) return;

            String[] scores = response.split("&");

            ArrayList<ListItem> items = new ArrayList<>();

            AppListDialogFragment dialog = AppListDialogFragment.newInstance("High Scores", "Close", darkMode, null, false);

            for(String item : scores)
            {

                String[] data = item.split(":");
                if(data.length > 1){
                    // With a remote user, the name is URL-encoded into an avatar image URL; an
                    // encoding error skips only that row.
                    if(remoteUser != null){
                        //display image avatar on left...
                        try {
                            items.add
                                    (
                                            new ListItem
                                                    (
                                                            "https://accounts.score-hub.example/getavatar.php?u=" + URLEncoder.encode(data[0].trim(), "utf-8"),
                                                            data[0].trim(),
                                                            null,
                                                            data[1].trim(),
                                                            null,
                                                            null,
                                                            null,
                                                            "score"
                                                    )
                                    );
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                    }else{
                        items.add
                                (
                                        new ListItem
                                                (
                                                        0, //no icon
                                                        data[0].trim(),
                                                        null,
                                                        data[1].trim(),
                                                        null,
                                                        null,
                                                        null,
                                                        "score"
                                                )
                                );
                    }
                }
            }
            // The dialog opens even when no entry parsed, showing an empty list.
            dialog.setApps(items);
            dialog.show(activity.getSupportFragmentManager(), "dialog");

        }
    }

    /**
     * POSTs gameId, the trophy ref as t and the score as n to f=10. The response is returned, but
     * onPostExecute does nothing with it, so the user sees no result either way.
     */
    private class SubmitScoreTask extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... args) {
            Log.d("ScoreHubHighScores","Submitting score to Score Hub...");
            String scoreVal = args[0];
            String achievement = args[1];

            try {
                String url = serverUrl + "?f=10";
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();

                con.setRequestMethod("POST");
                con.setDoInput(true);
                con.setDoOutput(true);

                List<Pair> params = new ArrayList<Pair>();
                params.add(new Pair<String, String>("g", gameId));
                params.add(new Pair<String, String>("t", achievement));
                params.add(new Pair<String, String>("n", scoreVal));

                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(encodeParams(params));
                writer.flush();
                writer.close();
                os.close();

                con.connect();

                BufferedReader br = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));

                String response = br.readLine();
                br.close();
                con.disconnect();
                return response;
            }catch(Exception e){
                return null;
            }

        }
        protected void onPostExecute(String response) {
        }
    }

    /**
     * POSTs the mode as m, the score as s and the username field as n to f=6. The name is read
     * when the background work runs, so it is the remote name while setRemoteUser has one set.
     */
    private class SubmitLeaderboardScoreTask extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... args) {
            Log.d("ScoreHubHighScores","Submitting score to Score Hub...");
            String level = args[0];
            String scoreVal = args[1];
            pendingScoreValue = scoreVal;

            try {
                String url = serverUrl + "?f=6";
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();

                con.setRequestMethod("POST");
                con.setDoInput(true);
                con.setDoOutput(true);

                List<Pair> params = new ArrayList<Pair>();
                params.add(new Pair<String, String>("g", gameId));
                params.add(new Pair<String, String>("m", level));
                params.add(new Pair<String, String>("s", scoreVal));
                params.add(new Pair<String, String>("n", username));

                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(encodeParams(params));
                writer.flush();
                writer.close();
                os.close();

                con.connect();

                BufferedReader br = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));

                String response = br.readLine();
                br.close();
                con.disconnect();
                return response;
            }catch(Exception e){
                return null;
            }

        }
        protected void onPostExecute(String response) {
        }
    }

    /**
     * Same request shape as SubmitLeaderboardScoreTask, but sent to f=9 with the caller's name
     * from args[2] rather than the stored username.
     */
    private class SubmitScoreWithNameTask extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... args) {
            Log.d("ScoreHubHighScores","Submitting score to Score Hub...");
            String level = args[0];
            String scoreVal = args[1];
            String username = args[2];
            pendingScoreValue = scoreVal;

            try {
                String url = serverUrl + "?f=9";
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();

                con.setRequestMethod("POST");
                con.setDoInput(true);
                con.setDoOutput(true);

                List<Pair> params = new ArrayList<Pair>();
                params.add(new Pair<String, String>("g", gameId));
                params.add(new Pair<String, String>("m", level));
                params.add(new Pair<String, String>("s", scoreVal));
                params.add(new Pair<String, String>("n", username));

                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(encodeParams(params));
                writer.flush();
                writer.close();
                os.close();

                con.connect();

                BufferedReader br = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));

                String response = br.readLine();
                br.close();
                con.disconnect();
                return response;
            }catch(Exception e){
                return null;
            }

        }
        protected void onPostExecute(String response) {
        }
    }

}
