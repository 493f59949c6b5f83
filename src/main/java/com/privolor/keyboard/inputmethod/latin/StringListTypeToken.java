/*
 * Captures List<String> as a Gson type token for reading JSON string lists, and keeps the LatinIME
 * instance given at construction.
 */
package com.privolor.keyboard.inputmethod.latin;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class StringListTypeToken extends TypeToken<List<String>> {
	final LatinIME latinIme;

	StringListTypeToken(final LatinIME latinIme) {
		this.latinIme = latinIme;
	}

}
