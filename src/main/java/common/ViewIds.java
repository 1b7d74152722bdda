/*
 * Collects R.id view ids as int constants, grouped by prefix into the list dialog, feedback and
 * sign-in views. Each constant is only an id: finding the view still needs the inflated layout
 * that holds it, and findViewById returns null when the layout it is called on lacks that id.
 */
package common;

import com.bravimex.games.mycolonypl.R;

/** Resource ids of the app's dialog fragment views. */
public final class ViewIds {
    public static final int DIALOG_LAYOUT = R.id.dialog_layout;
    public static final int DIALOG_CLOSE_BUTTON = R.id.dialog_close_button;
    public static final int DIALOG_TITLE = R.id.dialog_title;
    public static final int DIALOG_LIST = R.id.dialog_list;
    public static final int FEEDBACK_CANCEL_BUTTON = R.id.feedback_cancel_button;
    public static final int FEEDBACK_MESSAGE = R.id.feedback_message;
    public static final int FEEDBACK_SEND_BUTTON = R.id.feedback_send_button;
    public static final int FEEDBACK_INPUT = R.id.feedback_input;
    public static final int FEEDBACK_INFO = R.id.feedback_info;
    public static final int FEEDBACK_SCROLL = R.id.feedback_scroll;
    public static final int SIGN_IN_MESSAGE = R.id.sign_in_message;
    public static final int REGISTER_BUTTON = R.id.register_button;
    public static final int ABOUT_BUTTON = R.id.about_button;
    public static final int SIGN_IN_ICON = R.id.sign_in_icon;
    public static final int SIGN_IN_INFO = R.id.sign_in_info;
    public static final int SIGN_IN_BUTTON = R.id.sign_in_button;
    public static final int USERNAME_INPUT = R.id.username_input;
    public static final int PASSWORD_INPUT = R.id.password_input;
    public static final int SIGN_IN_PROGRESS = R.id.sign_in_progress;
    public static final int SIGN_IN_ERROR = R.id.sign_in_error;
}
