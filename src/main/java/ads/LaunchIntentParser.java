package ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Reads what the app was launched with: a data URI, a .amk licence key file, launch arguments. */
public class LaunchIntentParser {

    public static class LaunchInfo {
        public boolean hasData = false;
        public String action = "";
        public Uri dataUri;
        public File keyFile;
        public boolean hasArgument = false;
        public String argument = "";
        public String altArgument = "";
    }

    public static LaunchInfo parse(Activity activity, Intent intent) {
        LaunchInfo info = new LaunchInfo();
        if (intent == null) {
            return info;
        }

        Uri data = intent.getData();
        if (data != null) {
            info.hasData = true;
            info.dataUri = data;
            info.action = intent.getAction() == null ? "" : intent.getAction();
            String name = data.getLastPathSegment();
            if (name != null && name.toLowerCase().endsWith(".amk")) {
                info.action = "amk";
                info.keyFile = keyFileOf(activity, data);
            }
            // launch argument of a link: its query (game?join=abc gives join=abc)
            if (data.getEncodedQuery() != null) {
                info.argument = data.getQuery();
            }
        }

        // text shared to the app
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (text != null) {
            info.altArgument = text;
        }

        info.hasArgument = info.argument.trim().length() > 0 || info.altArgument.trim().length() > 0;
        return info;
    }

    /** A file URI is the key file itself; other content is copied to a file of the app's cache. */
    private static File keyFileOf(Activity activity, Uri data) {
        if ("file".equals(data.getScheme())) {
            return new File(data.getPath());
        }
        File copy = new File(activity.getCacheDir(), "launch_key.amk");
        try (InputStream in = activity.getContentResolver().openInputStream(data);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            Log.d("LaunchIntentParser", "key file not readable: " + e);
            copy.delete();
        }
        return copy;
    }
}
