package com.privolor.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.privolor.ui.fragment.SmartLockerSettingsFragment;

/**
 * Opened from the locker's settings button; shows SmartLockerSettingsFragment, whose switch turns
 * the locker on or off.
 */
public class SmartLockerSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SmartLockerSettingsFragment())
                    .commit();
        }
    }
}
