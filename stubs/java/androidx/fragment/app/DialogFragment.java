// Stand-in for AndroidX's DialogFragment (androidx.fragment, not served here): show() creates a
// framework Dialog in the given theme, fills it with the view onCreateView returns and shows it;
// dismiss() closes it, and the closed dialog calls onDismiss.
package androidx.fragment.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

public class DialogFragment extends Fragment implements DialogInterface.OnDismissListener {
    public static final int STYLE_NO_FRAME = 2;

    private int style;
    private int theme;
    private Dialog dialog;

    public void setStyle(int style, int theme) {
        this.style = style;
        this.theme = theme;
    }

    public Dialog requireDialog() {
        if (dialog == null) {
            throw new IllegalStateException("DialogFragment " + this + " does not have a Dialog.");
        }
        return dialog;
    }

    public void show(final FragmentManager manager, final String tag) {
        // AndroidX commits the show as a transaction that runs on the main thread; so does a call from
        // another thread here.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> show(manager, tag));
            return;
        }
        this.manager = manager;
        onAttach(manager.activity);
        onCreate(null);
        dialog = new Dialog(manager.activity, theme);
        dialog.setOnDismissListener(this);
        if (style == STYLE_NO_FRAME) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        view = onCreateView(LayoutInflater.from(dialog.getContext()), null, null);
        if (view != null) {
            dialog.setContentView(view);
            onViewCreated(view, null);
        }
        dialog.show();
        onResume();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
