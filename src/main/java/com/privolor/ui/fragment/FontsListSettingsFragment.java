/*
 * Settings tab that lists the fonts from ThemeManager, with a checkbox that turns a custom-font
 * preference on or off. Views are bound in onCreateView, the list is filled in onActivityCreated,
 * and the checkbox is synced from prefs in onResume. Picking a font calls back into invalidated.
 * Invalidated deselects the other items, saves the font, and posts a whole-theme reset. Toggling
 * the checkbox writes the preference and posts the same reset.
 */
package com.privolor.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.privolor.keyboard.R;
import com.privolor.navigation.events.ReinitEvent;
import com.privolor.ui.adapter.Font;
import com.privolor.ui.adapter.FontListItem;
import com.privolor.ui.adapter.GenericAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.settings.ThemeManager;
import app.util.GlobalEventBus;

public class FontsListSettingsFragment extends BaseFragment implements AreFontsActive, NotifyDataSetInvalidated {

    private static final String TAG = "FontList";
    GenericAdapter mAdapter;
    private ArrayList<GenericAdapter.AdapterItem> mFontDataList;
    private ListView mFontList;
    private CheckBox checkCustomFont;
    private RelativeLayout rlCustomFontActivate;
    String customFontName;

    private void applySavedSettings() {
        // Defaults to false when the preference was never written.
        boolean customFontEnabled = prefs.getBoolean("font.settings.custom.activation", false);

        checkCustomFont.setEnabled(false);
        checkCustomFont.setChecked(customFontEnabled);
        checkCustomFont.setEnabled(true);
    }

    private void setCustomFontEnabled(boolean enabled) {
        prefs.edit().putBoolean("font.settings.custom.activation", enabled).apply();
        // Redrawing the list lets each item re-read areThey, since the checkbox state has just
        // changed.
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        GlobalEventBus.getBus().post(new ReinitEvent(ReinitEvent.Type.wholeThemeReset));
    }

    @Override
    public boolean areThey() {
        // Items see this through the AreFontsActive interface; it reflects the checkbox, not the
        // stored preference.
        return checkCustomFont.isChecked();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_font_list_settings_tab;
    }

    @Override
    public void invalidated(FontListItem invalidatedItem) {
        Iterator<GenericAdapter.AdapterItem> it = mFontDataList.iterator();
        while (it.hasNext()) {
            // The cast holds because onActivityCreated fills the list only with FontListItem
            // entries. Items equal to the chosen one keep their selection state.
            FontListItem item = (FontListItem) it.next();
            if (!invalidatedItem.equals(item)) {
                item.setSelected(false);
            }
        }
        ThemeManager manager = ThemeManager.getInstance(getContext());
        manager.saveDefaultFont(invalidatedItem.font);
        GlobalEventBus.getBus().post(new ReinitEvent(ReinitEvent.Type.wholeThemeReset));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ThemeManager manager = ThemeManager.getInstance(getActivity());
        rlCustomFontActivate = getView().findViewById(R.id.rlCustomFontActivate);
        List<Font> fonts = manager.getFontList();
        mFontDataList = new ArrayList<GenericAdapter.AdapterItem>();
        for (Font f : fonts) {
            // Each item gets this fragment twice, as AreFontsActive for the custom-font state and
            // as NotifyDataSetInvalidated for selection callbacks.
            mFontDataList.add(new FontListItem(f, this, this));
        }
        mAdapter = new GenericAdapter(getContext(), mFontDataList);
        mFontList.setAdapter(mAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =  super.onCreateView(inflater, container, savedInstanceState);

        checkCustomFont = view.findViewById(R.id.checkCustomFontActivate);
        rlCustomFontActivate = view.findViewById(R.id.rlCustomFontActivate);

        checkCustomFont.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "onChekedChanged " + isChecked);
                setCustomFontEnabled(isChecked);
            }
        });

        rlCustomFontActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling the checkbox fires its change listener, so a row tap also saves the
                // preference and resets the theme.
                checkCustomFont.setChecked(!checkCustomFont.isChecked());
            }
        });

        // Bound here so that onActivityCreated, which runs later, can attach the adapter.
        mFontList = view.findViewById(R.id.listView);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        applySavedSettings();
    }
}
