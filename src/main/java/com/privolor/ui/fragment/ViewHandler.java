/*
 * Abstract callbacks a screen's view logic implements for showing a NetworkAppList: view creation,
 * data errors and a ready adapter, with T as the type of its adapter view.
 */
package com.privolor.ui.fragment;

import android.view.View;

public abstract class ViewHandler<T> {
    public abstract void onViewCreated(NetworkAppList networkAppList);

    public abstract void onCreateView(View rootView);

    public abstract void onDataError();

    public abstract void onAdapterReady(NetworkAppList networkAppList);

    /**
     * Returns the type-specific adapter view.
     */
    public abstract T getAdapterView();
}
