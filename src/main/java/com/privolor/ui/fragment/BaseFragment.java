package com.privolor.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.settings.ThemeManager;
import app.util.GlobalEventBus;
import events.FragmentAttachEvent;
import events.FragmentDetachEvent;

/**
 * Base of the app's screens: onCreateView inflates getLayoutId(); attaching and detaching are
 * posted on the bus (the navigation updates the action bar and title from them); prefs are the
 * current theme's preferences, set on attach.
 */
public abstract class BaseFragment extends Fragment {

    protected SharedPreferences prefs;

    /**
     * The layout this screen shows.
     */
    public abstract int getLayoutId();

    public String getLogTag() {
        return getClass().getSimpleName();
    }

    /**
     * Told when the fragment becomes, or stops being, the current page of its pager or carousel.
     */
    public void setCurrent(boolean current) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        prefs = ThemeManager.getInstance(context).getThemePreferences();
        GlobalEventBus.post(new FragmentAttachEvent(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        GlobalEventBus.post(new FragmentDetachEvent(this));
    }
}
