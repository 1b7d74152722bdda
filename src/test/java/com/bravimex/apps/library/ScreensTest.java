/*
 * Opens two screens under Robolectric and checks the root layout each one inflates. The navbar
 * fragment is driven by hand: onCreate and then onCreateView, with a ThemeActivity's inflater.
 */
package com.bravimex.apps.library;

import static org.junit.Assert.*;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import base.ThemeActivity;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void navbarShowsItsLayout() {
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        NavbarFragment navbar = new NavbarFragment();
        // The fragment is never attached to an activity; only the inflater comes from the
        // activity.
        navbar.onCreate(null);
        View view = navbar.onCreateView(LayoutInflater.from(activity), null, null);
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) view).getOrientation());
    }

    @Test
    public void imageScannerOpensItsScreen() {
        ImageScannerActivity activity = Robolectric.buildActivity(ImageScannerActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of android.R.id.content is the root view set by the activity's layout.
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) content.getChildAt(0)).getOrientation());
        assertFalse(activity.isFinishing());
    }
}
