/*
 * Screen that shows a MoreThemesFragment inside its activity_content container.
 */
package com.privolor.keyboard.theme.activation;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.privolor.keyboard.R;

import app.promo.MoreThemesFragment;

public class MoreThemesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_more_themes);

        // Runs only on first creation; after recreation the fragment manager restores the existing
        // fragment, which adding again would replace with a fresh one.
        if( savedInstanceState == null) {
            MoreThemesFragment fragment = new MoreThemesFragment();

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_content, fragment)
                    .commit();
        }
    }
}
