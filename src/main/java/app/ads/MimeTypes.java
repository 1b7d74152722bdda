package app.ads;

import android.util.Log;
import android.webkit.MimeTypeMap;

public class MimeTypes {
    public static String getMimeType(String url)
    {
        // Only mp4 and m4v match anywhere in the URL, so "clip.mp4?dl=1" still gives video/mp4.
        // The other extensions must end the string.
        if (url.toLowerCase().contains(".mp4") || url.toLowerCase().contains(".m4v"))
            return "video/mp4";
        else if (url.toLowerCase().endsWith(".m4a"))
            return "audio/m4a";
        else if (url.toLowerCase().endsWith(".mp3"))
            return "audio/mp3";
        else if (url.toLowerCase().endsWith(".mkv"))
            return "video/x-matroska";
        else if (url.toLowerCase().endsWith(".flv"))
            return "video/x-flv";
        else if (url.toLowerCase().endsWith(".mov"))
            return "video/quicktime";
        else if (url.toLowerCase().endsWith(".avi"))
            return "video/avi";
        else if (url.toLowerCase().endsWith(".mpg"))
            return "video/mpeg";
        else if (url.toLowerCase().endsWith(".ts"))
            return "video/mpeg";
        else if (url.toLowerCase().endsWith(".jpg"))
            return "image/jpeg";
        else if (url.contains(".")) {

            // The last segment keeps its original case and any query text; for example,
            // "a.b/c.PNG" passes "PNG".
            String[] parts = url.split("\\.");
            if (parts.length > 0) {
                // getMimeTypeFromExtension never returns null, so any URL containing a dot
                // returns from this branch.
                String type = MimeTypes.getMimeTypeFromExtension(parts[parts.length - 1]);
                if (type != null)
                    return type;
            }
        }


        return "*/*";
    }
    public static final String getMimeTypeFromExtension(String ext) {
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mimeType == null) {
            if (ext.contentEquals("nnp"))
                mimeType = "application/noteastic-note";
            else
                mimeType = "application/*";
        }
        Log.d("Network Browser", "Found type: " + mimeType);
        return mimeType;
    }
}
