/*
 * Holds eight drawable resource ids as public int constants, each copied from the generated
 * R.drawable class, so code in this package picks an icon by field rather than by its resource
 * name.
 */
package ads;

import com.bravimex.games.mycolonypl.R;

/** Resource ids of the app's about list icons. */
public final class IconResources {
    public static final int defaultIcon = R.drawable.default_icon;
    public static final int showIcon = R.drawable.show_icon;
    public static final int youtubeIcon = R.drawable.youtube_icon;
    public static final int hangarIcon = R.drawable.hangar_icon;
    public static final int twitterIcon = R.drawable.twitter_icon;
    public static final int contactIcon = R.drawable.contact_icon;
    public static final int patreonIcon = R.drawable.patreon_icon;
    public static final int donateIcon = R.drawable.donate_icon;
}
