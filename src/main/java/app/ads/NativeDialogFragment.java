package app.ads;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;

/**
 * Frameless dialog with a title, a message, and optional buttons, status text, seek bar and image.
 * Buttons and extras are added only after the view exists.
 */
public class NativeDialogFragment extends DialogFragment {

    private Boolean isDark = false;
    private Boolean skipResize = false;
    private String accentColor = null;
    private ButtonListener buttonListener = null;
    private CloseListener closeListener = null;
    private ProgressListener progressListener = null;

    /**
     * The accent is swapped only for the exact lowercase strings listed, so "#333" or "#FFFFFF"
     * pass through unchanged.
     */
    public static NativeDialogFragment newInstance(String title, String message, Boolean isDark, String accentColor) {
        NativeDialogFragment frag = new NativeDialogFragment();
        if(isDark) {
            frag.setStyle(STYLE_NO_FRAME, android.R.style.Theme_DeviceDefault_Dialog);

            // If the accent color is dark, we need to change it to be visible with a darker background
            if (accentColor != null && (accentColor.contentEquals("#000000") || accentColor.contentEquals("#111111") || accentColor.contentEquals("#222222") || accentColor.contentEquals("#333333")))
                accentColor = "#ffffff";

        } else {
            frag.setStyle(STYLE_NO_FRAME, android.R.style.Theme_DeviceDefault_Light_Dialog);

            // If the accent color is light, we need to change it to be visible with a lighter background
            if (accentColor != null && (accentColor.contentEquals("#ffffff") || accentColor.contentEquals("#eeeeee") || accentColor.contentEquals("#dddddd")))
                accentColor = "#000000";

        }

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("accent", accentColor);
        args.putBoolean("isDark", isDark);
        frag.setArguments(args);
        return frag;

    }

    /**
     * Sets the window to 6/8 of the screen width, or 95% when the screen is at most 500dp wide.
     * For example, 1080px at density 3 is 360dp, giving 1026px.
     */
    public void onResume()
    {
        if (!skipResize) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = metrics.widthPixels * 6 / 8;

            // If the display size is small, make the widget more width so it takes up more space.
            float widthDpi = metrics.widthPixels / metrics.density;
            Log.d("SCREEN DPI SIZE", "Size: " + widthDpi);

            if (widthDpi <= 500) {

                width = (int) Math.round(metrics.widthPixels * 0.95);
            }

            // Height stays WRAP_CONTENT, so the dialog grows as buttons and extras are added.
            requireDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        super.onResume();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The close listener fires when the dialog is dismissed.
        if (closeListener != null)
            closeListener.onClose();
    }


    @Override
    public View onCreateView (LayoutInflater inflater,
                               ViewGroup container, Bundle savedInstanceState) {

        // Inflate the dialog layout
        View view = inflater.inflate(LayoutIds.nativeDialog, container, false);

        // Reads the arguments stored by newInstance. Creating the fragment any other way leaves
        // them null.
        Bundle args = getArguments();

        LinearLayout mainLayout = view.findViewById(ViewIds.dialogLayout);
        TextView titleView = view.findViewById(ViewIds.dialogTitle);
        TextView textView = view.findViewById(ViewIds.dialogMessage);

        // Handles settings dark theme
        if (args.getBoolean("isDark")) {
            isDark = true;
            mainLayout.setBackgroundColor(Color.parseColor("#222222"));
            titleView.setTextColor(Color.parseColor("#ffffff"));
            textView.setTextColor(Color.parseColor("#ffffff"));
        } else {
            mainLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            titleView.setTextColor(Color.parseColor("#000000"));
            textView.setTextColor(Color.parseColor("#000000"));
        }

        // determines the accent color that should be used for buttons
        if (args.getString("accent") != null && args.getString("accent").startsWith("#"))
            accentColor = args.getString("accent");

        String title = args.getString("title");
        // A title that is blank after trimming hides the title view entirely.
        if (title != null && title.trim().length() > 0)
            titleView.setText(args.getString("title"));
        else
            titleView.setVisibility(View.GONE);

        textView.setText(args.getString("message"));


        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public interface CloseListener {
        void onClose();
    }

    public interface ButtonListener {
        public void onButtonClick(String tag);
    }

    public interface ProgressListener {
        void onProgress(int value);
    }

    /**
     * Must be called after the view is created, because the container is found through getView(). The
     * context is only logged when null, and still used.
     */
    public void addButton(String label, String color, final String tag) {
        if (getContext() == null)
            Log.d("NATIVE LIST FRAGMENT", "DEAD CONTEXT");

        // Creates a new button for the alert dialog.
        final Button button = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);

        button.setFocusable(true);

        SpannableString spanString = new SpannableString(label.toUpperCase());
        StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
        spanString.setSpan(boldStyle, 0, spanString.length(), 0);
        button.setText(spanString);

        // Without a valid color of its own, the button takes the accent color
        if (color == null || color.trim().length() != 7) {
            color = accentColor;
        }

        // With no valid color and no accent, the button keeps its theme text color.
        if (color != null)
            button.setTextColor(Color.parseColor(color));

        Log.d("NATIVE DIALOG", "ADDED " + label);

        // determine a margin so that the buttons have spacing between them
        int margin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));

        LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayout.setMargins(0, 0, margin, margin);

        button.setLayoutParams(buttonLayout);
        button.setPadding(margin, margin, margin, margin);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vw) {
                // Clicks report only the tag, so buttons are told apart by tag rather than label.
                if (buttonListener != null)
                    buttonListener.onButtonClick(tag);
            }
        });

        // add the button to the view hierarchy
        LinearLayout buttonContainer = getView().findViewById(ViewIds.dialogButtons);
        buttonContainer.addView(button);
    }

    public void setButtonListener(ButtonListener listener) {
        this.buttonListener = listener;
    }

    public void setCloseListener(CloseListener listener) {
        this.closeListener = listener;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * Shares the dialogStatus view with showSeekBar, so each call overwrites the other's text.
     */
    public void showStatusText(String msg) {
        TextView txt = getView().findViewById(ViewIds.dialogStatus);
        txt.setVisibility(View.VISIBLE);
        txt.setTextColor(isDark ? Color.WHITE : Color.BLACK);
        txt.setText(msg);
    }

    /**
     * The bar itself runs from 0 to maximum - minimum (SeekBar has no minimum before API 26), and
     * the listener hears its position plus minimum.
     */
    public void showSeekBar(final int minimum, final int maximum, final int progress, final String textDescription) {
        SeekBar seekBar = getView().findViewById(ViewIds.dialogSeekBar);
        TextView txt = getView().findViewById(ViewIds.dialogStatus);

        seekBar.setMax(maximum - minimum);
        seekBar.setProgress(progress - minimum);
        txt.setText(textDescription);

        seekBar.setVisibility(View.VISIBLE);
        txt.setVisibility(View.VISIBLE);
        txt.setTextColor(isDark ? Color.WHITE : Color.BLACK);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
                // Reports every change, including ones made in code, since the user flag fromUser
                // is ignored.
                if (progressListener != null)
                    progressListener.onProgress(position + minimum);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

    }

    public void loadImage(String imageUrl) {
        ImageView imgView = getView().findViewById(ViewIds.dialogImage);
        imgView.setVisibility(View.VISIBLE);

        // The data-URI header up to the comma is stripped. Spaces are turned back into "+", as form
        // encoding can turn "+" into a space.
        if (imageUrl.startsWith("data")) {
            imageUrl = imageUrl.substring(imageUrl.indexOf(",") + 1);
            imageUrl = imageUrl.replace(" ", "+");
            byte[] imageAsBytes = Base64.decode(imageUrl.getBytes(), Base64.DEFAULT);
            Bitmap image = BitmapFactory.decodeStream(new ByteArrayInputStream(imageAsBytes));
            imgView = getView().findViewById(ViewIds.dialogImage);
            imgView.setImageBitmap(image);

        } else {
            ImageLoader.getInstance().displayImage(imageUrl, imgView);
        }
    }
}
