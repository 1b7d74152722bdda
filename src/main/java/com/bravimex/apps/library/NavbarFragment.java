/*
 * Hosts a navigation menu fragment whose view is inflated from the navbar layout. Its constructor
 * builds three handlers that read the fragment's fields: an item-click handler that routes menu
 * entries by their result key, a sign-in handler that updates the label and avatar views, and a
 * premium handler that turns a request into a synthetic "premium" menu item. The click and premium
 * handlers report to itemSelectionListener and do nothing while it is null. The handlers need
 * menuItems, appSettings and the two views set before they run.
 */
package com.bravimex.apps.library;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ads.IconResources;
import ads.LayoutIds;
import app.ads.PromotionHelper;
import app.ads.ResultHolder;

public class NavbarFragment extends Fragment {

    /**
     * Receives menu items the click handler does not handle itself, plus the synthesized premium
     * item.
     */
    public interface MenuItemListener
    {

        void onItemSelected(ResultHolder itemSelected);

    }

    public interface SignInStateListener
    {

        void onSignInStateChanged(boolean isSignedIn);

    }

    /**
     * Looked up by the clicked position, so that position must be a valid index into it.
     */
    private ArrayList<ResultHolder> menuItems;

    private MenuItemListener itemSelectionListener;
    private PromotionHelper appSettings;


    private CloudAccount accountManager;

    /**
     * Passed to fetchAvatarUrl together with the version and platform from appSettings.
     */
    private String aboutText = null;
    private boolean isTv = false;
    private String premiumTitle = null;
    /**
     * Used only when its trimmed text has at least four characters. Otherwise the loader gets
     * null.
     */
    private String categoryFilter = null;

    private boolean isDarkMode = false;

    private TextView signInLabel;
    private ImageView avatarView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }

    public NavbarFragment() {
        new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // No entry is routed, not even the special ones, until a selection listener is
                // set.
                if(itemSelectionListener==null)
                    return;

                ResultHolder item = menuItems.get(position);

                // "aboutapp" goes to the account manager only when one exists. With accountManager
                // null, it falls through every branch and reaches the selection listener like an
                // ordinary item.
                if(accountManager!=null && item.getResult().contentEquals("aboutapp"))
                {

                    accountManager.fetchAvatarUrl(isDarkMode, isTv, appSettings.getVersion(), aboutText, appSettings.getPlatform());

                }
                else if(item.getResult().contentEquals("feedback"))
                {
                    //create feedback fragment

                    String userName = null;
                    // A user name is passed only for a logged-in account. Otherwise the feedback
                    // fragment gets null.
                    if(accountManager!=null && accountManager.isLoggedIn())
                        userName = accountManager.getUserName();

                    final FeedbackFragment feedback = FeedbackFragment.newInstance(appSettings.getAppId(), appSettings.getPlatform(), userName, isDarkMode);
                    feedback.setListener(new FeedbackFragment.DismissListener() {
                        @Override
                        public void onDismiss() {
                            // The follow-up message is shown by the same fragment instance that is
                            // being dismissed.
                            feedback.showMessage("I am always looking for ways to expand and improve "+appSettings.getAppName()+".  Updates are made based on user suggestions, so please let me know what updates you want to see!");
                        }
                    });
                    feedback.show(getParentFragmentManager(), "feedbackdialog");

                }
                else if(item.getResult().contentEquals("categoriesmenu"))
                {

                    // For example, "  ab " trims to "ab" (length 2), so null is passed. "games"
                    // has length 5, so the else branch passes it untrimmed.
                    if(categoryFilter ==null || categoryFilter.trim().length()<4)
                    {
                        new CategoryAppsLoader(getActivity(), null, appSettings.getPlatform(), appSettings.getAppId(), true, isDarkMode);

                    }
                    else
                    {

                        new CategoryAppsLoader(getActivity(), categoryFilter, appSettings.getPlatform(), appSettings.getAppId(), true, isDarkMode);

                    }


                }
                else
                {
                    itemSelectionListener.onItemSelected(item);
                }
            }
        };

        // While this stays null, the sign-in handler skips its final callback.
        signInListener = null;

        new CloudAccount.StateListener() {
            @Override
            public void onStateChanged(boolean isSignedIn) {

                // The views are updated first, and only then is signInListener notified. Signing
                // out restores the "Sign in" label and the default icon.
                if(isSignedIn)
                {

                    accountManager.loadAvatar(avatarView, true);
                    signInLabel.setText(accountManager.getUserName());
                }
                else
                {
                    signInLabel.setText("Sign in");
                    avatarView.setImageResource(IconResources.defaultIcon);

                }

                if(signInListener !=null)
                    signInListener.onSignInStateChanged(isSignedIn);

            }
        };

        new CloudAccount.PremiumListener() {

            @Override
            public void onPremiumRequested() {

                if(itemSelectionListener ==null)
                    return;

                String title = "Remove Advertising";
                // Title falls back to "Remove Advertising" when no premiumTitle is set.
                if(premiumTitle !=null)
                    title = premiumTitle;

                // This item goes to the same listener as real menu clicks and is keyed "premium".
                ResultHolder item = new ResultHolder(title, "premium", null, "premium");

                itemSelectionListener.onItemSelected(item);

            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private SignInStateListener signInListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        return inflater.inflate(LayoutIds.navbar, container, false);
    }

}
