/*
 * Persists one theme package's purchase state as Gson JSON under the key transaction. The data
 * lives in a private SharedPreferences file named theme_register_ plus the package value. The
 * context constructor opens that file and loads at once, and setPurchaseState writes back
 * immediately with apply.
 */
package com.privolor.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class ThemeTransaction
{
    public enum PurchaseState
    {
        None, UnlockingWithVideo, UnlockedWithVideo, Purchased
    }

    /**
     * transient keeps Gson from serializing the preferences handle. load and save need this
     * handle, and only the context constructor sets it.
     */
    private transient SharedPreferences mPrefs;
    PurchaseState state = PurchaseState.None;
    public PackageName packageName;

    public ThemeTransaction()
    {
    }

    public ThemeTransaction(Context context, PackageName packageName)
    {
        this();
        mPrefs = context.getSharedPreferences("theme_register_" + packageName.value, Context.MODE_PRIVATE);
        this.packageName = packageName;
        load();
    }

    public PurchaseState getState()
    {
        return state;
    }

    public void load()
    {
        String json = mPrefs.getString("transaction", "");
        if (json.isEmpty())
            state = PurchaseState.None;
        else {
            final Gson gson = new GsonBuilder().create();
            // Only the state is copied from the parsed object; its packageName is not used.
            final ThemeTransaction drawerItemType = gson.fromJson(json, ThemeTransaction.class);
            state = drawerItemType.getState();
        }
    }

    public void save()
    {
        final Gson gson = new GsonBuilder().create();
        final String json = gson.toJson(this);
        mPrefs.edit().putString("transaction", json).apply();
    }

    public ThemeTransaction setPurchaseState(PurchaseState state)
    {
        this.state = state;
        save();
        return this;
    }
}
