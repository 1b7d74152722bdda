/*
 * Holds one child row's title, subtitle, colour string and icon resource id, all fixed at
 * construction and read back through getters; nothing checks them, so null text passes straight
 * through.
 */
package app.ads;

/** A child row of a ListItem. iconRes 0 means no icon. */
public class SubItem {
    private String title;
    private String subtitle;
    private String color;
    private String imageUrl;
    private int iconRes;

    public SubItem(String title, String subtitle, String color, int iconRes) {
        this.title = title;
        this.subtitle = subtitle;
        this.color = color;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getColor() {
        return color;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getIconRes() {
        return iconRes;
    }
}
