/*
 * Builds the card list for one category carousel: populate stores the category listener and name,
 * wraps each item in an AppCard that shares one cover listener, then numbers the cards'
 * attributes.
 */
package com.privolor.ui.cards;

import android.content.Context;

import com.privolor.data.AppAttrib;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of card data.
 */
public class AppCardGroup extends CategoryCarouselData {
	public AppCardGroup() {
	}

	public void populate(Context context, String category, List<AppAttrib> items, AppCard.CoverClickListener coverClickListener, AppCard.CategoryClickListener categoryListener) {
		setListener(categoryListener);
		setCategory(category);
		cards = new ArrayList<>();
		for (AppAttrib appAttrib : items) {
			AppCard theme = new AppCard(context, appAttrib, coverClickListener);
			cards.add(theme);
		}

		// Positions are 1-based and follow list order: three items get 1, 2 and 3.
		int position = 0;
		for (AppCard theme : cards) {
			theme.appAttrib.position = ++position;
		}
	}

	public boolean isEmpty() {
		return cards.size() == 0;
	}
}
