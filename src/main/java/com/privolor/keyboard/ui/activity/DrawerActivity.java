/*
 * An empty activity that adds no behavior to AppCompatActivity's defaults.
 */
package com.privolor.keyboard.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

public class DrawerActivity extends AppCompatActivity {
}
