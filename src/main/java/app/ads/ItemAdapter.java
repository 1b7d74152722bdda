/*
 * Builds one row view per ListItem for a list widget. Each row comes from the listItem layout and
 * holds an optional image, title, subtitle, footer, progress bar and a nested stack of SubItem
 * child rows. Colours come from each item's "#"-prefixed strings when given; otherwise text is
 * white on the dark theme and black on the light one. Images come from a drawable, a resource id,
 * a Base64 data URI decoded inline, or a URL handed to the shared Universal Image Loader instance.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public class ItemAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * This value is unboxed in getView, so the dark argument passed to the constructor must not be
     * null.
     */
    private Boolean darkTheme = false;

    /**
     * The caller's list is kept by reference, so changes to it show up after notifyDataSetChanged.
     */
    private ArrayList<ListItem> items;

    public ItemAdapter (Activity activity, ArrayList<ListItem> items, Boolean dark) {
        this.activity = activity;
        this.items = items;
        this.darkTheme = dark;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Row ids are just positions, so an id does not stay with its item when the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItem item = items.get(position);

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated on every call and convertView is not reused, so no state from an
        // earlier row carries over.
        View mainView = inflater.inflate(LayoutIds.listItem, null);

        mainView.setAlpha(item.getAlpha());

        ImageView image = mainView.findViewById(ViewIds.itemImage);
        TextView titleText = mainView.findViewById(ViewIds.itemTitle);
        TextView subTitleText = mainView.findViewById(ViewIds.itemSubtitle);
        TextView footerText = mainView.findViewById(ViewIds.itemFooter);
        ProgressBar progressView = mainView.findViewById(ViewIds.itemProgress);

        LinearLayout children = mainView.findViewById(ViewIds.itemChildren);
        children.removeAllViews();

        // Image source priority is the drawable icon first. With no URL, the resource id is used,
        // and 0 hides the image. Otherwise the URL is used.
        if (item.getIcon() != null)
            image.setImageDrawable(item.getIcon());
        else if (item.getImageUrl() == null) {
            if (item.getIconRes() == 0)
                image.setVisibility(View.GONE);
            else
                image.setImageResource(item.getIconRes());
        } else {
            image.setVisibility(View.VISIBLE);
            // For a data URI such as "data:image/png;base64,AAAA", everything up to the first
            // comma is dropped and spaces become "+" again before Base64 decoding. If the bytes
            // don't decode to a bitmap, the image is left empty.
            if (item.getImageUrl().startsWith("data")) {
                String imageUrl = item.getImageUrl().substring(item.getImageUrl().indexOf(",") + 1);
                imageUrl = imageUrl.replace(" ", "+");

                byte[] imageAsBytes = Base64.decode(imageUrl.getBytes(), Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(imageAsBytes));

                image.setImageBitmap(bitmap);
            } else {
                ImageLoader.getInstance().displayImage(item.getImageUrl(), image);
            }
        }

        // Only a positive progress shows the bar; 0 or a negative value hides it.
        if (item.getProgress() > 0) {
            progressView.setVisibility(View.VISIBLE);
            progressView.setProgress(item.getProgress());
        } else
            progressView.setVisibility(View.GONE);


        if (item.getTitle()==null || item.getTitle().length() == 0)
            titleText.setVisibility(View.GONE);
        else {
            int titleColor = 0;
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(item.getTitle());
            // A custom colour is used only when it starts with "#". Color.parseColor throws
            // IllegalArgumentException for a malformed value such as "#12".
            if (item.getTitleColor() != null && item.getTitleColor().startsWith("#"))
                titleColor = Color.parseColor(item.getTitleColor());
            else {
                if (darkTheme) {
                    titleText.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    titleText.setTextColor(Color.parseColor("#000000"));
                }
                // The theme colour is read back from the view so that the single setTextColor
                // below applies on both paths.
                titleColor = titleText.getTextColors().getDefaultColor();
            }
            titleText.setTextColor(titleColor);
        }



        if (item.getSubtitle()==null || item.getSubtitle().length() == 0)
            subTitleText.setVisibility(View.GONE);
        else {
            subTitleText.setVisibility(View.VISIBLE);
            subTitleText.setText(item.getSubtitle());

            // Subtitles always take the theme colour, since ListItem carries no subtitle colour.
            if (darkTheme) {
                subTitleText.setTextColor(Color.parseColor("#ffffff"));
            } else {
                subTitleText.setTextColor(Color.parseColor("#000000"));
            }
        }

        if (item.getFooter()==null || item.getFooter().length() == 0)
            footerText.setVisibility(View.GONE);
        else {
            footerText.setVisibility(View.VISIBLE);
            footerText.setText(item.getFooter());

            if (item.getFooterColor() != null && item.getFooterColor().startsWith("#"))
                footerText.setTextColor(Color.parseColor(item.getFooterColor()));
            else {
                if (darkTheme) {
                    footerText.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    footerText.setTextColor(Color.parseColor("#000000"));
                }
            }
        }

        // A null children list adds nothing. Otherwise each child gets its own inflated row,
        // appended in list order.
        if (item.getChildren() != null) {
            for (SubItem child : item.getChildren()) {
                View subItem = inflater.inflate(LayoutIds.listChildItem, null);
                int subColor = 0;

                TextView subItemTitle = subItem.findViewById(ViewIds.childTitle);
                subItemTitle.setText(child.getTitle());

                TextView subItemSubtitle = subItem.findViewById(ViewIds.childSubtitle);
                subItemSubtitle.setText(child.getSubtitle());

                // Set the colors for the views
                if (child.getColor() != null && child.getColor().startsWith("#")) {
                    subItemTitle.setTextColor(Color.parseColor(child.getColor()));
                    subColor = Color.parseColor(child.getColor());

                } else {
                    if (darkTheme) {
                        subItemTitle.setTextColor(Color.parseColor("#ffffff"));
                        subColor = Color.parseColor("#ffffff");
                    } else {
                        subItemTitle.setTextColor(Color.parseColor("#000000"));
                        subColor = Color.parseColor("#000000");
                    }
                }

                // The child subtitle reuses the colour chosen for the child title.
                subItemSubtitle.setTextColor(subColor);

                ImageView imageItem = subItem.findViewById(ViewIds.childImage);
                if (child.getImageUrl() == null) {
                    // The parent row hides its image only when the id is exactly 0, but a child
                    // hides it for any id not greater than 0.
                    if (child.getIconRes() > 0) {
                        imageItem.setVisibility(View.VISIBLE);
                        imageItem.setImageResource(child.getIconRes());
                    } else {
                        imageItem.setVisibility(View.GONE);
                    }
                } else {
                    imageItem.setVisibility(View.VISIBLE);
                    if (child.getImageUrl().startsWith("data")) {
                        String imageUrl = child.getImageUrl().substring(child.getImageUrl().indexOf(",") + 1);
                        imageUrl = imageUrl.replace(" ", "+");

                        byte[] imageAsBytes = Base64.decode(imageUrl.getBytes(), Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(imageAsBytes));

                        imageItem.setImageBitmap(bitmap);

                    } else {
                        ImageLoader.getInstance().displayImage(child.getImageUrl(), imageItem);
                    }
                }

                // Add the child to the list
                children.addView(subItem);
            }
        }

        return mainView;
    }
}
