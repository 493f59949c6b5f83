/*
 * Shows the theme editor layout and keeps the image URI passed in the launching intent.
 */
package com.privolor.keyboard.themeeditor;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.privolor.keyboard.R;

public class CropActivity extends Activity {

    Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_editor_layout);

        // The intent must carry extras; without them getExtras() returns null and this line
        // throws.
        String imageUriString = getIntent().getExtras().getString("image_uri");
        imageUri = Uri.parse(imageUriString);
    }


}
