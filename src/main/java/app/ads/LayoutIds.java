package app.ads;

import com.bravimex.games.mycolonypl.R;

/** Resource ids of the app's list and dialog layouts. */
public final class LayoutIds {
    public static final int listItem = R.layout.list_item;
    public static final int listChildItem = R.layout.list_child_item;
    public static final int nativeDialog = R.layout.native_dialog;
}
