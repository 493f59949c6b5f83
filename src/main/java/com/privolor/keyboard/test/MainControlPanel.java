/*
 * Shows the control panel's entry screen, whose two buttons open the wave notifications console
 * and the custom notification palette screen.
 */
package com.privolor.keyboard.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.privolor.keyboard.R;

public class MainControlPanel extends Activity {

    private void openNotifications(View view) {
        Intent intent = new Intent(this, ControlPanelNotifications.class);
        startActivity(intent);
    }

    private void openCustomNotifications(View view) {
        Intent intent = new Intent(this, ControlPanelCustomNotifications.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cp_main);
        // Method references keep the click handlers private, and each handler ignores its view
        // argument.
        findViewById(R.id.cp_main_notifications).setOnClickListener(this::openNotifications);
        findViewById(R.id.cp_main_custom_notifications).setOnClickListener(this::openCustomNotifications);
    }
}
