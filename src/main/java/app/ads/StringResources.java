/*
 * Maps the string resources of the store prompt, the update notices and the reminder dialog to int
 * constants taken from the generated R.string class; every value is a resource id to resolve
 * through a Context, not the text itself.
 */
package app.ads;

import com.bravimex.games.mycolonypl.R;

/** Resource ids of the app's store prompt strings. */
public final class StringResources {
    public static final int promptTitle = R.string.prompt_title;
    public static final int acceptButton = R.string.accept_button;
    public static final int declineButton = R.string.decline_button;
    public static final int promptMessageStart = R.string.prompt_message_start;
    public static final int promptMessageMiddle = R.string.prompt_message_middle;
    public static final int promptMessageEnd = R.string.prompt_message_end;
    public static final int noUpdateTitle = R.string.no_update_title;
    public static final int noUpdateMessage = R.string.no_update_message;
    public static final int updateAvailableTitle = R.string.update_available_title;
    public static final int updateButton = R.string.update_button;
    public static final int dismissButton = R.string.dismiss_button;
    public static final int updateAvailableMessage = R.string.update_available_message;
    public static final int updateAvailableHint = R.string.update_available_hint;
    public static final int nagTitle = R.string.nag_title;
    public static final int nagMessage = R.string.nag_message;
    /**
     * This is a string resource id, not a tag; it must go through getString before use as a log
     * tag.
     */
    public static final int LOG_TAG = R.string.log_tag;
}
