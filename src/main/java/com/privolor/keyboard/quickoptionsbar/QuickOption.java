package com.privolor.keyboard.quickoptionsbar;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Quick Options Bar
 * The Quick Options bar is the bar with the icons containing quick options.
 */
public class QuickOption {

	protected boolean enabled = true;	// TODO check if this makes sense and can be in a list?

	/**
	 * Default bar order. readOptions hands back this same list instance when nothing usable is
	 * saved.
	 */
	static final List<QuickOption> defaultOptions = new ArrayList<>();

	static List<QuickOption> savedOptions = new ArrayList<>();

	static List<QuickOption> cachedOptions = new ArrayList<>();


	/**
	 * Add icons in the order they should appear here.
	 * A saved order replaces this one.
	 */
	static {
		// The order of these adds is the default order of the bar.
		defaultOptions.add(new QuickOption(Option.Lockapp));
		defaultOptions.add(new QuickOption(Option.Cleaner));
		defaultOptions.add(new QuickOption(Option.Browser));
		defaultOptions.add(new QuickOption(Option.WebSearch));
		defaultOptions.add(new QuickOption(Option.Calendar));
		defaultOptions.add(new QuickOption(Option.Contacts));
		defaultOptions.add(new QuickOption(Option.Clipboard));
		defaultOptions.add(new QuickOption(Option.Gifs));
	}


	public static List<QuickOption> loadOptions(Context context) {
		// The list is refilled in place, so every call returns the same instance and earlier
		// holders see the new contents.
		cachedOptions.clear();

		cachedOptions.addAll(readOptions(context));

		return cachedOptions;
	}

	/**
	 * Read saved options order.
	 * If nothing is saved or it cannot be read then the default order will be returned.
	 */
	public static List<QuickOption> readOptions(Context context) {

		try {
			SharedPreferences prefs = context.getSharedPreferences("options_order", 0);
			Gson gson = new GsonBuilder().create();
			String savedString = prefs.getString("order", "");
			Type type = new TypeToken<List<QuickOption>>() {}.getType();
			// Gson builds each item with the no-argument constructor and sets the private field
			// "option" by name. Renaming that field changes the stored JSON key.
			List<QuickOption> saved = gson.fromJson(savedString, type);

			// If empty return default value
			if(saved==null)
				saved = defaultOptions;

			return saved;
		} catch (Exception e) {
			// Any read or parse failure falls back to the default order.
			return defaultOptions;
		}
	}

	/**
	 * Save current order
	 */
	public static void saveOptions(Context context, List<QuickOption> options) {
		try {
			SharedPreferences prefs = context.getSharedPreferences("options_order", 0);
			SharedPreferences.Editor editor = prefs.edit();

			Gson gson = new GsonBuilder().create();
			// apply() writes in the background; failures are swallowed and the order is simply not
			// saved.
			editor.putString("order", gson.toJson(options)).apply();
		} catch (Exception e) { }
	}

	public QuickOption(Option option) {
		this.option = option;
	}

	public QuickOption() {
	}


    /**
     * Saved orders store these constants by name, so renaming one changes how existing saved
     * orders read back.
     */
    public enum Option {
        Lockapp,
        Cleaner,
        Browser,
        WebSearch,
        Calendar,
        Contacts,
        Clipboard,
        Gifs,
		PremiumApps,
	}


    private Option option;


	public Option getOption() {
		return option;
	}
}
