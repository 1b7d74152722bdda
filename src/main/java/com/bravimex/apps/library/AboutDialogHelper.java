/*
 * Builds and shows an About dialog whose list describes the app and its developer and offers
 * places to follow, contact or support them. The list goes to an AppListDialogFragment along with
 * the caller's selection listener. Two caller inputs decide which entries appear:
 * disableAdritorSettings drops the community, show, follow, patron and donation entries, and a
 * platform value of "2" also drops the patron and donation entries. Each entry ends with a short
 * key such as "about" or "contact".
 */
package com.bravimex.apps.library;

import java.util.ArrayList;

import ads.AppIconIds;
import ads.IconResources;
import app.ads.ListItem;

public class AboutDialogHelper {

    /**
     * Five entries are always present: version, developer, both video channels and contact. With
     * disableAdritorSettings false, platform "1" gives eleven entries and platform "2" gives nine.
     * platform must be non-null, since contentEquals is called on it.
     */
    public static void showAboutDialog(
            androidx.fragment.app.FragmentActivity activity,
            String appName,
            String version,
            String about,
            AppListDialogFragment.AppSelectListener listener,
            boolean isDarkMode,
            String accentColor,
            String developerImage,
            boolean disableAdritorSettings,
            String platform)
    {
        //create app list dialog


        final AppListDialogFragment dialog = AppListDialogFragment.newInstance("About "+appName, "Dismiss", isDarkMode, accentColor, false);

        // Entries are appended in a fixed order, and setApps receives them in that order.
        ArrayList<ListItem> dialogItems = new ArrayList<>();

        // Both texts splice appName into fixed prose. The patron text is used only when its entry
        // is added.
        String aboutDeveloper = appName+" was created and developed by Jordan Miller, doing business as Northwind Studio.  Operating out of eastern Kansas, Jordan founded Northwind Studio in the summer of 2010 and has been running the business full-time since 2012.  He has published games and app for most major platforms, including Android, iOS, Windows, Mac, Linux, and the Web.";
        String patreonText = "If you like what Northwind Studio is doing and would like to see more awesome entertainment like "+appName+", consider becoming a patron with Patreon!";

        // Title joins name and version with " v", so appName "Notes" and version "2.1" give "Notes
        // v2.1".
        dialogItems.add(new ListItem(AppIconIds.aboutIcon, appName+" v"+version, null, about, null, null, null, "about"));

        // Icon comes from the caller's developerImage argument rather than a bundled icon
        // constant.
        dialogItems.add(new ListItem(developerImage, "Developer", null, aboutDeveloper, null, null, null, "developer"));

        // Community and show entries are added only when disableAdritorSettings is false.
        if(!disableAdritorSettings) {

            dialogItems.add(new ListItem(IconResources.defaultIcon, "Support Community", null, "Northwind Studio operates a global support forum community where you can get answers to many issues and questions you may have, or share your knowledge with others!  Check it out!", "https://www.northwind-studio.example", "#1E88E5", null, "support"));
            dialogItems.add(new ListItem(IconResources.showIcon, "The Northwind Show", null, "Check out The Northwind Show, the official Northwind Studio podcast from owner and developer Jordan Miller!", "https://www.northwind-studio.example/viewpage.php?p=the-northwind-show", "#1E88E5", null, "theapeshow"));
        }

        dialogItems.add(new ListItem(IconResources.youtubeIcon, "Watch Northwind Studio", null, "Keep up with the best videos on the entire internet by subscribing to the Northwind Studio channel on YouTube!", "https://www.youtube.com/user/northwindstudio", "#F44336", null, "youtube"));

        dialogItems.add(new ListItem(IconResources.hangarIcon, "Dev's Gaming Channel", null, "Subscribe to the Developer's gaming YouTube channel, featuring family friendly gaming videos from the Developer and his family!", "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID", "#F44336", null, "hangar"));

        if(!disableAdritorSettings) {
            // Follow entries carry @-handles where other entries carry web links.
            dialogItems.add(new ListItem(IconResources.twitterIcon, "Follow Northwind Studio", null, "Follow Northwind Studio on Twitter.  You know you want to!", "@northwindstudio", "#29B6F6", null, "apetwit"));
            dialogItems.add(new ListItem(IconResources.twitterIcon, "Follow the Developer", null, "Why not also follow the Developer himself?  All the cool kids have Jordan Miller on their twitter.", "@jmiller_dev", "#29B6F6", null, "devtwit"));
        }

        // Contact passes null for the color, and multi-line postal text in the slot where other
        // entries pass a link.
        dialogItems.add(new ListItem(IconResources.contactIcon, "Contact", null, "If you want to contact the developer the old fashioned way, you can do that too.  Send your awesome letters to the following address.  If you leave a return address, you will get a reply too!", "Attn: Jordan Miller\nNorthwind Studio\nPO Box 00000\nSpringfield, ST 00000\nUnited States of America", null, null, "contact"));

        // Patron and donation entries each need both a platform other than "2" and
        // disableAdritorSettings false, so both checks are repeated for each entry.
        if(!platform.contentEquals("2")){
            if(!disableAdritorSettings)
              dialogItems.add(new ListItem(IconResources.patreonIcon, "Become a Patron", null, patreonText, "https://www.patreon.com/northwindstudio", "#F96854", null, "patreon"));
        }

        if(!platform.contentEquals("2")) {
            if(!disableAdritorSettings)
              dialogItems.add(new ListItem(IconResources.donateIcon, "Donation", null, "If you want to see more glorious low cost entertainment from Northwind Studio in the future, consider making a small donation to support future development!", "https://www.northwind-studio.example/donation/", "#1E88E5", null, "donate"));
        }

        // Items and listener are attached before show is called.
        dialog.setApps(dialogItems);
        dialog.setListener(listener);
        // Any exception from show is printed and swallowed, so the caller returns normally either
        // way.
        try{
            dialog.show(activity.getSupportFragmentManager(), "dialog");
        }catch(Exception e){
            e.printStackTrace();
        }

    }

}
