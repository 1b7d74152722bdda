package ads;

import com.bravimex.games.mycolonypl.R;

/** Resource ids of the app's app icon. */
public final class AppIconIds {
    public static final int aboutIcon = R.drawable.about_icon;
}
