/*
 * Builds a chooser that lists gallery apps, camera apps and network scanners, launches whichever
 * the user picks, and turns a returned photo into a downscaled, upright Bitmap. launchImagePicker
 * gathers the choices into ListItems. Each item's tag joins kind, package or server address, and
 * activity or scanner id with "@@@". The selection listener splits that tag to start an activity
 * for result under the caller's request code, or to run a scan whose outcome goes to the JS
 * bridge. When the activity result comes back, getImageFromResult decodes through resizeBitmap and
 * rotates using EXIF or MediaStore orientation. Captures share one fixed temp file, so launch and
 * result must resolve the same path.
 */
package imagepicker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.bravimex.apps.library.AppListDialogFragment;
import com.bravimex.games.mycolonypl.R;
import com.bravimex.webapp.core.WebAppActivity;
import com.bravimex.webapp.core.WebAppInterface;

import app.ads.ListItem;
import app.ads.ScannerDiscovery;
import app.ads.ScannerDiscovery.Scanner;
import app.ads.ScannerDiscovery.ServerInfo;

import base.ThemeActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

    private static final String LOG_TAG = "ImagePicker";

    /**
     * Smallest decoded width resizeBitmap tries to reach. It is public and static, so a change
     * affects every later decode in the process.
     */
    public static int targetWidth = 400;

    /**
     * Opens the URI through the content resolver and decodes it with inSampleSize set to the given
     * ratio, so a ratio of 2 roughly halves each side. Returns null when the URI cannot be opened
     * or the data does not decode, and callers treat null as failure.
     */
    private static Bitmap loadSampledBitmap(Context context, Uri selectedImage, int sampleRatio) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleRatio;
        AssetFileDescriptor fileDescriptor = null;
        try
        {
            fileDescriptor = context.getContentResolver().openAssetFileDescriptor( selectedImage, "r" );
        }
        catch ( FileNotFoundException e )
        {
            e.printStackTrace();
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor( fileDescriptor.getFileDescriptor(), null, options );
        if (bitmap == null) return null;
        Log.d(LOG_TAG, options.inSampleSize + " sample method bitmap ... " + bitmap.getWidth() + " " + bitmap.getHeight());
        return bitmap;
    }

    /**
     * Returns null unless resultCode is RESULT_OK, and also when decoding fails. On success it
     * returns the resized bitmap, turned upright by the stored orientation.
     */
    public static Bitmap getImageFromResult(Context context, int resultCode, Intent imageReturnedIntent) {
        Log.d(LOG_TAG, "getImageFromResult, resultCode: " + resultCode);
        // The temp file path is needed even for album results, because the camera test below
        // compares the returned URI against it.
        File imageFile = getTempImageFile(context);
        Bitmap bm = null;
        if (resultCode == Activity.RESULT_OK) {
            Uri selectedImage;
            // A missing intent, a missing data URI, or a data URI whose text contains the temp
            // file path all count as a camera capture into the temp file. Any other data URI is
            // treated as a gallery pick.
            boolean isCamera = (imageReturnedIntent == null ||
                    imageReturnedIntent.getData() == null ||
                    imageReturnedIntent.getData().toString().contains(imageFile.toString()));
            if (isCamera) {     /** CAMERA **/
                selectedImage = Uri.fromFile(imageFile);
            } else {            /** ALBUM **/
                selectedImage = imageReturnedIntent.getData();
            }
            Log.d(LOG_TAG, "selectedImage: " + selectedImage);

            // Resizing happens before rotation, so the rotation matrix works on the smaller
            // bitmap. Orientation is read from the source, not from the decoded pixels.
            bm = resizeBitmap(context, selectedImage);
            // the camera wrote through the app's FileProvider on API 24+, and to the file itself before
            int rotation = getRotation(context, isCamera && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(context,context.getString(R.string.wac_file_provider), imageFile) : selectedImage, isCamera);
            // rotateBitmap passes a null bitmap through unchanged, so a failed decode still
            // returns null here.
            bm = rotateBitmap(bm, rotation);
        }
        return bm;
    }

    /**
     * Tries sample ratios 5, 3, 2 and 1 in that order and keeps the first bitmap at least
     * targetWidth wide. A 3000-pixel-wide photo passes on the first try. A 300-pixel-wide one
     * stays too narrow at every ratio, so the loop runs out and returns the ratio-1 decode, still
     * 300 wide.
     */
    private static Bitmap resizeBitmap(Context context, Uri selectedImage) {
        int[] samplerates = new int[]{5,3,2,1};
        Bitmap newBitmap;
        int count = 0;
        do{
            newBitmap = loadSampledBitmap(context, selectedImage, samplerates[count]);
            // A null decode at any ratio aborts the whole resize instead of trying the next ratio.
            if (newBitmap == null) return null;
            Log.d(LOG_TAG, "resizer: new bitmap width = " + newBitmap.getWidth());
            count++;
        } while (newBitmap.getWidth() < targetWidth && count < samplerates.length);
        return newBitmap;
    }

    /**
     * Chooses the orientation source: EXIF for camera captures, the MediaStore column for gallery
     * picks. Any exception leaves the result at 0, meaning no rotation.
     */
    private static int getRotation(Context context, Uri selectedImage, boolean isCamera) {
        int rotate = 0;
        try {

            if (isCamera) {
                rotate = getExifRotation(context, selectedImage);
            } else {
                rotate = getMediaStoreRotation(context, selectedImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(LOG_TAG, "Image rotation: " + rotate);
        return rotate;
    }

    /**
     * Maps only the three pure rotation tags to 90, 180 or 270 degrees. Normal, missing, mirrored
     * or transposed orientations, and any read error, all give 0.
     */
    private static int getExifRotation(Context context, Uri selectedImage) {
        int result = 0;
        try {
            context.getContentResolver().notifyChange(selectedImage, null);
            ExifInterface ei;
            // On API 24 and later the capture URI is a content URI, so EXIF has to be read from a
            // resolver stream. Earlier versions get a file URI, whose path can be opened directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                InputStream in=context.getContentResolver().openInputStream(selectedImage);
                ei = new ExifInterface(in);
            } else {
                ei = new ExifInterface(selectedImage.getPath());
            }
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    result = 270;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the ORIENTATION column for the given URI and returns it in degrees. It returns 0 when
     * the cursor is null or empty, or when the query or column read throws. The finally block
     * closes the cursor on every path.
     */
    public static int getMediaStoreRotation(Context context, Uri uri) {

        String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};
        Cursor cursor = null;
        int rotation = 0;

        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            // Only the first row is read; a URI names a single image.
            if ((cursor != null) && cursor.moveToFirst()) {
                rotation = cursor.getInt(cursor.getColumnIndex(projection[0]));
            }
        }
        catch (Exception ex) {
            // fall back to no rotation
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rotation;
    }

    /**
     * Finds a scanner again from the address and id stored in a list item's tag. It scans servers
     * for an exact, case-sensitive address match, then that server's scanners for an exact id
     * match. It returns the first hit, or null when discovery is null or nothing matches.
     */
    public static Scanner findScanOption(ScannerDiscovery discovery, String address, String scannerId) {
        if (discovery != null) {
            for (int i = 0; i < discovery.getServers().size(); i++) {
                ServerInfo serv = discovery.getServers().get(i);
                if (serv.getAddress().contentEquals(address)) {
                    if (serv.getScanners().size() > 0) {
                        for (int j = 0; j < serv.getScanners().size(); j++) {
                            Scanner scan = serv.getScanners().get(j);
                            if (scan.getId().contentEquals(scannerId)) {
                                return scan;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }




    /**
     * Always yields the same file, tempImage.jpg, in the app's external files directory. That lets
     * the capture launch and the later result handling agree on the path, and each capture
     * overwrites the previous one. mkdirs makes sure the directory exists before a camera app
     * writes there.
     */
    private static File getTempImageFile(Context context) {
        File imageFile = new File(context.getExternalFilesDir(null), "tempImage.jpg");
        imageFile.getParentFile().mkdirs();
        return imageFile;
    }

    /**
     * The scanner branch casts act to WebAppActivity to reach its JS bridge, so scanners only work
     * when the activity really is one. Gallery and camera results arrive later through act's
     * onActivityResult under the given code.
     */
    public static void launchImagePicker(final ThemeActivity act, final ScannerDiscovery discovery, final int code) {
        Log.d("IMAGE PICKER","LAUNCH IMAGE PICKER");
        ArrayList<ListItem> items = new ArrayList<>();

        PackageManager packageManager = act.getPackageManager();
        // These intents only probe which apps can pick or capture. The listener builds fresh
        // intents for the actual launch.
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra("return-data", true);
        Uri photoUri = Uri.fromFile(getTempImageFile(act));
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        /**
         *  PICK (Gallery)
         */
        List<ResolveInfo> pickActivities = packageManager.queryIntentActivities(pickIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // On API 23 and later, the MATCH_ALL query replaces the default-only list. It also finds
        // activities that lack the default category.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pickActivities = packageManager.queryIntentActivities(pickIntent, PackageManager.MATCH_ALL);
        }
        for (int i = 0; i < pickActivities.size(); i++) {
            ResolveInfo pickActivity = pickActivities.get(i);
            // The tag has the form "pick@@@package@@@activityClass". The listener depends on this
            // exact three-part layout to rebuild the launch intent.
            items.add(new ListItem(
                    pickActivity.loadIcon(packageManager),
                    pickActivity.loadLabel(packageManager).toString(),
                    null,
                    null,
                    null,
                    null,
                    null,
                    "pick@@@" + pickActivity.activityInfo.packageName +"@@@"+ pickActivity.activityInfo.name));
        }

        /**
         *  CAPTURE (Camera)
         */
         List<ResolveInfo> captureActivities = packageManager.queryIntentActivities(captureIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            captureActivities = packageManager.queryIntentActivities(captureIntent, PackageManager.MATCH_ALL);
        }
        for (int j = 0; j < captureActivities.size(); j++) {
            ResolveInfo captureActivity = captureActivities.get(j);
            items.add(new ListItem(
                    captureActivity.loadIcon(packageManager),
                    captureActivity.loadLabel(packageManager).toString(),
                    null,
                    null,
                    null,
                    null,
                    null,
                    "capture@@@" + captureActivity.activityInfo.packageName +"@@@"+ captureActivity.activityInfo.name));
        }

        /**
         *  SCANNERS (feeder or flatbed)
         */
        if (discovery != null) {
            for (int k = 0; k < discovery.getServers().size(); k++) {
               ServerInfo serv = discovery.getServers().get(k);
               if (serv.getScanners().size() > 0) {
                   for (int l = 0; l < serv.getScanners().size(); l++ ) {
                       Scanner scan = serv.getScanners().get(l);
                       // Only scanners reporting a feeder or a flatbed are offered. The tag stores
                       // the server address and scanner id, so findScanOption can look the scanner
                       // up again at selection time.
                       if (scan.hasFeeder() || scan.hasFlatbed()) {
                           items.add(new ListItem(
                                   R.drawable.image_scanner,
                                   scan.getName(),
                                   null,
                                   null,
                                   serv.getName(),
                                   null,
                                   null,
                                   "scanner@@@" + serv.getAddress() + "@@@" + scan.getId()));
                       }
                   }
               }
            }
        }

        AppListDialogFragment diag = AppListDialogFragment.newInstance("Pick Image",
                "Dismiss",
                false,
                "#009688",
                false
                );
        diag.setApps(items);
        diag.setListener(new AppListDialogFragment.AppSelectListener() {
            @Override
            public void onAppSelected(ListItem item) {
                if (item != null) {
                    String log = item.getTag();
                    String[] parts = log.split("@@@");
                    // A tag that does not split into exactly three parts is only logged, and
                    // nothing is launched.
                    if (parts.length == 3) {
                        String type = parts[0];
                        String pack = parts[1];
                        String name = parts[2];
                        Log.d("IMAGEPICKER", type);
                        if (type.contentEquals("pick")) {
                            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            // Pinning the component sends the intent straight to the app the user
                            // chose, skipping the system chooser.
                            pickIntent.setComponent(new ComponentName(pack, name));
                            act.startActivityForResult(pickIntent, code);
                        }
                        if (type.contentEquals("capture")) {
                            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            Uri photoUri;
                            captureIntent.putExtra("return-data", true);
                            // From API 24 a file URI cannot be handed to another app, so the temp
                            // file is shared through the app's FileProvider. The intent grants the
                            // camera read access to that URI.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                captureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                File photoFile = getTempImageFile(act);
                                // getTempImageFile always returns a File object, so the else
                                // branch is the one that runs.
                                if (photoFile == null) {
                                    Log.d("IMAGE PICKER", "PHOTO FILE IS NULL");
                                } else {
                                    photoUri = FileProvider.getUriForFile(act, act.getString(R.string.wac_file_provider), photoFile);
                                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                }
                            } else {
                                photoUri = Uri.fromFile(getTempImageFile(act));
                                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                            }
                            // The chosen camera activity writes to the temp file.
                            // getImageFromResult later finds the photo there when the returned
                            // intent carries no data.
                            captureIntent.setComponent(new ComponentName(pack, name));
                            act.startActivityForResult(captureIntent, code);

                        }
                        // A scanner with both sources asks the user which one to use. Any other
                        // scanner is scanned with source "default". Each path first reports
                        // SCAN_STARTED to the JS bridge, then reports SCAN_RESULT with the scanned
                        // string in the "data-from-server" extra. These results skip
                        // onActivityResult entirely.
                        if (type.contentEquals("scanner")) {
                            Scanner scan = findScanOption(discovery, pack, name);
                            // findScanOption returns null whenever discovery is null, so a
                            // non-null scan means discovery is non-null for the scanImage calls
                            // below.
                            if (scan != null) {
                                if (scan.hasFlatbed() && scan.hasFeeder()) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(act);
                                    builder.setMessage("Please select your scan source.");
                                    builder.setTitle(scan.getName());
                                    builder.setPositiveButton("Feeder", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            ((WebAppActivity) act).getJsBridge().onActivityResult(code, WebAppInterface.SCAN_STARTED, null);
                                            discovery.scanImage(scan, "feeder", new ScannerDiscovery.ScanCallback() {
                                                @Override
                                                public void onResult(String strImg) {
                                                    Intent scannerIntent = new Intent();
                                                    scannerIntent.putExtra("data-from-server", strImg);
                                                    ((WebAppActivity) act).getJsBridge().onActivityResult(code, WebAppInterface.SCAN_RESULT, scannerIntent);
                                                }
                                            });
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setNegativeButton("Flatbed", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ((WebAppActivity) act).getJsBridge().onActivityResult(code, WebAppInterface.SCAN_STARTED, null);
                                            discovery.scanImage(scan, "flatbed", new ScannerDiscovery.ScanCallback() {
                                                @Override
                                                public void onResult(String strImg) {
                                                    Intent scannerIntent = new Intent();
                                                    scannerIntent.putExtra("data-from-server", strImg);
                                                    ((WebAppActivity) act).getJsBridge().onActivityResult(code, WebAppInterface.SCAN_RESULT, scannerIntent);
                                                }
                                            });
                                            dialog.dismiss();
                                        }
                                    });

                                    AlertDialog finalDialog;
                                    finalDialog = builder.create();
                                    // The dialog can be dismissed by back or by an outside tap
                                    // without starting a scan, and nothing is reported to the
                                    // bridge in that case.
                                    finalDialog.setCancelable(true);
                                    finalDialog.setCanceledOnTouchOutside(true);

                                    // If showing the dialog throws, the exception is only printed
                                    // and no scan starts.
                                    try {
                                        finalDialog.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    ((WebAppActivity) act).getJsBridge().onActivityResult(code, WebAppInterface.SCAN_STARTED, null);
                                    discovery.scanImage(scan, "default", new ScannerDiscovery.ScanCallback() {
                                        @Override
                                        public void onResult(String strImg) {
                                            Intent scannerIntent = new Intent();
                                            scannerIntent.putExtra("data-from-server", strImg);
                                            ((WebAppActivity) act).getJsBridge().onActivityResult(code, WebAppInterface.SCAN_RESULT, scannerIntent);
                                        }
                                    });
                                }
                            }
                            // Returning here skips the log below. Pick and capture selections fall
                            // through and log the replacement text instead of their tag.
                            return;
                        }
                        log = "no scanner?!?!?!";
                    }
                    Log.d("IMAGEPICKER", log);
                }
            }
        });

        // Showing through the support fragment manager lets the dialog's lifecycle follow the
        // activity's.
        diag.show(act.getSupportFragmentManager(),"dialog");
    }

    /**
     * Returns the input unchanged for a rotation of 0 or a null bitmap. Otherwise it builds a
     * rotated, filtered copy, so a 400x300 bitmap turned 90 degrees becomes 300x400.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int rotation)
    {
        if(rotation != 0 && bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }
}
