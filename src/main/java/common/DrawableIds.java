package common;

import com.bravimex.games.mycolonypl.R;

/** Resource ids of the app's list selector. */
public final class DrawableIds {
    public static final int IMG_ITEM_BACKGROUND = R.drawable.img_item_background;
}
