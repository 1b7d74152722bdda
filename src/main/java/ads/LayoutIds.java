package ads;

import com.bravimex.games.mycolonypl.R;

/** Resource ids of the app's scanner and navigation bar layouts. */
public final class LayoutIds {
    public static final int imageScanner = R.layout.image_scanner;
    public static final int navbar = R.layout.navbar;
}
