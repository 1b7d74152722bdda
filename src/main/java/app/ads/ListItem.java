/*
 * Holds the data for one ItemAdapter row: texts, optional "#" colour strings, a tag and one image
 * source. The image source depends on which constructor is used: a resource id, a Drawable or an
 * image URL. Alpha starts at 1 and progress at 0; these are the only two fields with setters.
 * Children may start as null, and addChild creates the list on first use.
 */
package app.ads;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class ListItem {
    private String imageUrl;
    private String title;
    private String titleColor;
    private String subtitle;
    private String footer;
    /**
     * 0 means no resource, and ItemAdapter hides the image when no other source is set either.
     */
    private int iconRes = 0;
    private Drawable icon = null;
    /**
     * This boxed Float goes straight to View.setAlpha, so it must stay non-null.
     */
    private Float alpha = 1f;
    private int progress = 0;
    private String footerColor;
    private String tag;

    /**
     * When a list was passed to the constructor, it is appended to directly, so the caller's list
     * changes too.
     */
    public void addChild(SubItem child) {
        if (children == null)
            children = new ArrayList<SubItem>();

        children.add(child);
    }

    public String getSubtitle() {
        return subtitle;
    }
    public Drawable getIcon() {
        return icon;
    }
    public int getIconRes() {
        return iconRes;
    }
    public String getImageUrl() {
        return imageUrl;
    }
    public Float getAlpha() {
        return alpha;
    }
    public ArrayList<SubItem> getChildren() {
        return children;
    }
    public int getProgress() {
        return progress;
    }
    public String getFooter() {
        return footer;
    }
    public String getFooterColor() {
        return footerColor;
    }
    public String getTag() {
        return tag;
    }
    public String getTitle() {
        return title;
    }
    public String getTitleColor() {
        return titleColor;
    }

    public void setAlpha(Float alpha) {
        this.alpha = alpha;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Declared below the methods but assigned by every constructor, possibly to null.
     */
    private ArrayList<SubItem> children;

    public ListItem(int iconRes, String title, String titleColor, String subtitle, String footer, String footerColor, ArrayList<SubItem> children, String tag) {
        this.iconRes = iconRes;
        this.title = title;
        this.subtitle = subtitle;
        this.footer = footer;
        this.children = children;
        this.titleColor = titleColor;
        this.footerColor = footerColor;
        this.tag = tag;
    }

    public ListItem(Drawable icon, String title, String titleColor, String subtitle, String footer, String footerColor, ArrayList<SubItem> children, String tag) {
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.footer = footer;
        this.children = children;
        this.titleColor = titleColor;
        this.footerColor = footerColor;
        this.tag = tag;
    }

    public ListItem(String imageUrl, String title, String titleColor, String subtitle, String footer, String footerColor, ArrayList<SubItem> children, String tag) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.subtitle = subtitle;
        this.footer = footer;
        this.children = children;
        this.titleColor = titleColor;
        this.footerColor = footerColor;
        this.tag = tag;
    }
}
