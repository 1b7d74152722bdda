/*
 * Shows a frameless dialog with a title, a list of ListItem rows and a close button, in a light or
 * dark theme. newInstance picks the dialog theme, adjusts the accent color so it contrasts with
 * the background, and stores the title, close label, accent and flags as fragment arguments.
 * onCreateView reads those arguments back to color and label the views. The list can arrive
 * through setApps either before or after the view exists, and whichever of the two runs second
 * builds the ItemAdapter. The close button dismisses the dialog and reports null to the
 * AppSelectListener; a row tap, when a listener is set, dismisses and reports that row's item.
 */
package com.bravimex.apps.library;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.ads.ColorUtils;
import common.DrawableIds;
import app.ads.ItemAdapter;
import app.ads.ListItem;
import common.ViewIds;
import common.LayoutIds;

public class AppListDialogFragment extends androidx.fragment.app.DialogFragment {


    private ArrayList<ListItem> apps;
    private ListView listView;
    /**
     * Becomes true in onCreateView when the isDark argument is set, and is passed to every
     * ItemAdapter built after that point.
     */
    private Boolean isDark = false;

    /**
     * A null accent is treated as black before the contrast check. In dark mode, an accent that
     * ColorUtils judges not light becomes white; in light mode, a light accent becomes black.
     * isDarkMode and isDocked are unboxed here, so neither may be null.
     */
    public static AppListDialogFragment newInstance(String title, String closeTitle, Boolean isDarkMode, String accentColor, Boolean isDocked){
        AppListDialogFragment fragment = new AppListDialogFragment();
        if(accentColor == null){
            accentColor = "#000000";
        }

        boolean isLightAccent = ColorUtils.isLightColorValue(accentColor);
        int theme;

        if(isDarkMode){
            theme = android.R.style.Theme_DeviceDefault_Dialog;
            if(!isLightAccent){
                // dark accents on a dark background become white
                accentColor = "#ffffff";
            }
        }else{
            theme =  android.R.style.Theme_DeviceDefault_Light_Dialog;
            if(isLightAccent){
                // light accents on a white background become black - this looks bad
                accentColor = "#000000";
            }
        }


        // setStyle has to run before the dialog is created, so it is applied at construction.
        // STYLE_NO_FRAME drops the system frame, which leaves the layout's own title and close
        // button on screen.
        fragment.setStyle(STYLE_NO_FRAME, theme);

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("dismiss", closeTitle);
        args.putString("accent", accentColor);
        args.putBoolean("isDark", isDarkMode);
        args.putBoolean("isDocked", isDocked);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {

        super.onResume();

    }

    /**
     * Keeps the given list reference. If the view already exists, the adapter is replaced at once;
     * otherwise onCreateView uses the stored list.
     */
    public void setApps(ArrayList<ListItem> apps ){
        this.apps = apps;

        // Before the view exists the list is only stored; onCreateView builds the adapter from it.
        if(listView != null){
            ItemAdapter adapter = new ItemAdapter(getActivity(), apps, isDark);
            listView.setAdapter(adapter);
        }

    }

    public interface AppSelectListener{
        void onAppSelected(ListItem item);
    }

    /**
     * Looks up the item by position in the adapter currently attached. With no listener set, a tap
     * neither dismisses nor reports anything.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            ListItem item = (ListItem) listView.getAdapter().getItem(position);

            if(listener != null){

                // do all the close stuff before calling back
                dismiss();

                listener.onAppSelected(item);
            }
        }
    };

    private AppSelectListener listener = null;
    public void setListener(AppSelectListener listener){
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View mContentView = inflater.inflate(LayoutIds.APP_LIST_DIALOG_FRAGMENT, container, false);
        Bundle args = getArguments();

        LinearLayout layout = mContentView.findViewById(ViewIds.DIALOG_LAYOUT);
        Button close = mContentView.findViewById(ViewIds.DIALOG_CLOSE_BUTTON);
        TextView title = mContentView.findViewById(ViewIds.DIALOG_TITLE);
        listView = mContentView.findViewById(ViewIds.DIALOG_LIST);

        boolean isDocked = args.getBoolean("isDocked");

        // Dark mode paints a #222222 panel with a white title and a custom row selector. Light
        // mode paints a white panel with a black title and keeps the default selector.
        if(args.getBoolean("isDark")){
            isDark = true;

            layout.setBackgroundColor(Color.parseColor("#222222"));

            title.setTextColor( Color.parseColor("#ffffff"));

            listView.setSelector(DrawableIds.IMG_ITEM_BACKGROUND);

        }else{
            layout.setBackgroundColor(Color.parseColor("#ffffff"));
            title.setTextColor( Color.parseColor("#000000"));

        }

        // The accent is applied only when it is present and starts with '#', so Color.parseColor
        // receives a hex string. Otherwise the close button keeps its existing text color.
        if(args.getString("accent") != null && args.getString("accent").startsWith("#")){
            close.setTextColor(Color.parseColor(args.getString("accent")));
        }



        title.setText(args.getString("title"));
        close.setText(args.getString("dismiss"));

        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // If dismiss throws, the listener is not called at all. Otherwise the listener
                // receives null, which lets it tell a close apart from a row tap.
                try
                {
                    dismiss();

                } catch(Exception ex){
                    ex.printStackTrace();
                    return;
                }
                if(listener != null){
                    listener.onAppSelected(null);
                }
            }
        });


        listView.setOnItemClickListener(itemClickListener);

        // Handles the case where setApps ran before this view existed.
        if(apps != null){
            ItemAdapter adapter = new ItemAdapter(getActivity(), apps, isDark);
            listView.setAdapter(adapter);
        }

        return mContentView;
    }



}
