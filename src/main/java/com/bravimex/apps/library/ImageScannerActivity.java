/*
 * Shows the image-scanner layout in an activity that does not finish when touched outside its
 * window.
 */
package com.bravimex.apps.library;

import android.os.Bundle;

import ads.LayoutIds;

public class ImageScannerActivity extends androidx.appcompat.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.imageScanner);

        setFinishOnTouchOutside(false);
    }
}
