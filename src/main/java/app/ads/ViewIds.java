/*
 * Copies the generated R.id view ids of list rows, their child rows and the dialog layout into int
 * constants. Each name matches its R.id entry, so renaming a view in a layout means renaming it
 * here too, or the build fails.
 */
package app.ads;

import com.bravimex.games.mycolonypl.R;

/** Resource ids of the app's list and dialog views. */
public final class ViewIds {
    public static final int itemImage = R.id.itemImage;
    public static final int itemTitle = R.id.itemTitle;
    public static final int itemSubtitle = R.id.itemSubtitle;
    public static final int itemFooter = R.id.itemFooter;
    public static final int itemProgress = R.id.itemProgress;
    public static final int itemChildren = R.id.itemChildren;
    public static final int childTitle = R.id.childTitle;
    public static final int childSubtitle = R.id.childSubtitle;
    public static final int childImage = R.id.childImage;
    public static final int dialogLayout = R.id.dialogLayout;
    public static final int dialogTitle = R.id.dialogTitle;
    public static final int dialogMessage = R.id.dialogMessage;
    public static final int dialogButtons = R.id.dialogButtons;
    public static final int dialogStatus = R.id.dialogStatus;
    public static final int dialogSeekBar = R.id.dialogSeekBar;
    public static final int dialogImage = R.id.dialogImage;
}
