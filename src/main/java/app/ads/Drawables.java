package app.ads;

import com.bravimex.games.mycolonypl.R;

/** Resource ids of the app's placeholder image. */
public final class Drawables {
    public static final int PLACEHOLDER = R.drawable.placeholder;
}
