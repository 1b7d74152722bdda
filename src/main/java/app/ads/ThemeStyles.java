/*
 * Lists five theme style resource ids from the generated R.style class as int constants, so code
 * can choose a theme by field.
 */
package app.ads;

import com.bravimex.games.mycolonypl.R;

/** Resource ids of the app's themes. */
public final class ThemeStyles {
    public static final int lightTheme = R.style.AppTheme_Light;
    public static final int darkTheme = R.style.AppTheme_Dark;
    public static final int lightColorTheme = R.style.AppTheme_LightColor;
    public static final int darkColorTheme = R.style.AppTheme_DarkColor;
    public static final int altTheme = R.style.AppTheme_Alt;
}
