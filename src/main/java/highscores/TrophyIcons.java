package highscores;

import com.bravimex.games.mycolonypl.R;

/** Resource ids of the app's trophy icons. */
public final class TrophyIcons {
    public static final int trophy = R.drawable.trophy;
    public static final int trophyLocked = R.drawable.trophy_locked;
}
