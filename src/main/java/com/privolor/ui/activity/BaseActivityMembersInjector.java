/*
 * Injects a SharedPreferences and a Gson instance into a BaseActivity's fields. injectMembers asks
 * each Provider for a value and hands it to the matching static setter, which writes the field
 * directly.
 */
package com.privolor.ui.activity;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class BaseActivityMembersInjector implements MembersInjector<BaseActivity> {
  private final Provider<SharedPreferences> preferencesProvider;

  private final Provider<Gson> gsonProvider;

  public BaseActivityMembersInjector(Provider<SharedPreferences> preferencesProvider,
      Provider<Gson> gsonProvider) {
    this.preferencesProvider = preferencesProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    injectPreferences(instance, preferencesProvider.get());
    injectGson(instance, gsonProvider.get());
  }

  public static void injectGson(BaseActivity instance, Gson gson) {
    instance.gson = gson;
  }

  public static void injectPreferences(BaseActivity instance, SharedPreferences preferences) {
    instance.appPreferences = preferences;
  }
}
