package com.privolor.ui.activity;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import ye.MembersInjector;

/**
 * Writes straight into BaseActivity fields, so those fields must stay visible within this package.
 */
public final class BaseActivityMembersInjector implements MembersInjector<BaseActivity> {
  public static void injectGson(BaseActivity instance, Gson gson) {
    instance.gson = gson;
  }

  public static void injectPreferences(BaseActivity instance, SharedPreferences preferences) {
    instance.appPreferences = preferences;
  }
}
