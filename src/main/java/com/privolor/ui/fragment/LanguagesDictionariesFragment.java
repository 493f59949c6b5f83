/*
 * Preference screen whose entries are inflated in onCreate from the pref_ld XML resource, titled
 * with the same string as the input language list.
 */
package com.privolor.ui.fragment;

import android.content.Context;
import android.os.Bundle;

import com.privolor.keyboard.R;

import titles.TitleProvider;

public class LanguagesDictionariesFragment extends PreferenceFragment implements TitleProvider {


    public static LanguagesDictionariesFragment newInstance() {
        LanguagesDictionariesFragment languagesDictionariesFragment = new LanguagesDictionariesFragment();
        return languagesDictionariesFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per fragment creation, so the preference hierarchy exists before any view is
        // built.
        addPreferencesFromResource(R.xml.pref_ld);
    }

    @Override
    public String provideTitle(Context context) {
        return context.getResources().getString(R.string.input_styles_title);
    }

}
