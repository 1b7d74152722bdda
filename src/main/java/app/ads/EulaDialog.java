/*
 * Shows a titled alert whose positive button records acceptance by storing true under the given id
 * in the private "eula" preferences. When exit is true, both the negative button and cancelling
 * the dialog finish the activity. When false, no negative button is added, and cancelling just
 * closes the dialog without storing anything.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

public class EulaDialog {
    public static void showEulaDialog(final Activity activity, boolean exit, final String id,
                                      String text, String title, String ok, String cancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(text);
        builder.setCancelable(true);
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences prefs = activity.getSharedPreferences("eula", Context.MODE_PRIVATE);
                // commit writes synchronously and returns only after the flag is stored, so a
                // later read of the same id sees true.
                prefs.edit().putBoolean(id, true).commit();
            }
        });
        if (exit) {
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            });
            // A back-press cancellation also ends the activity, so with exit set the user can only
            // accept or leave.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    activity.finish();
                }

            });
        }
        builder.setTitle(title);
        builder.create().show();
    }
}
