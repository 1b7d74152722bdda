package common;

import com.bravimex.games.mycolonypl.R;

/** Resource ids of the app's dialog fragment layouts. */
public final class LayoutIds {
    public static final int APP_LIST_DIALOG_FRAGMENT = R.layout.app_list_dialog_fragment;
    public static final int FEEDBACK_FRAGMENT = R.layout.feedback_fragment;
    public static final int SIGNIN_FRAGMENT = R.layout.signin_fragment;
}
