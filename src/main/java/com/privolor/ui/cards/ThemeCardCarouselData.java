/*
 * Fills a category carousel from the theme list of one category. load must run before isEmpty,
 * since cards stays null until then. It sets the category and listener, builds a card for each
 * theme not in the exclusion list and drops cards whose source differs from the requested one. It
 * then optionally sorts by popularity and numbers the cards from 1 in display order.
 */
package com.privolor.ui.cards;

import android.content.Context;
import android.util.Log;

import com.privolor.WebReadPack.ReadTopNewJson;
import com.privolor.data.AppAttrib;
import com.privolor.data.AppCategory;
import com.privolor.data.AppCategoryDecorator;
import com.privolor.feature.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ThemeCardCarouselData extends CategoryCarouselData {

    AppCategory appCategory;

    public boolean isEmpty() {
        return cards.size() == 0;
    }

    public void load(Context context, String category, List<String> excludeShortNames, final ReadTopNewJson.Source source, AppCard.CoverClickListener coverClickListener, AppCard.CategoryClickListener clickListener) {
        setListener(clickListener);
        setCategory(category);

        appCategory = AppCategoryDecorator.getThemeListByCategory(category);
        cards = new ArrayList<AppCard>();


        for (AppAttrib attr : appCategory.getList()) {
            // A null exclusion list keeps every theme.
            if (excludeShortNames == null || !excludeShortNames.contains(attr.shortname))
                cards.add(new AppCard(context, attr, coverClickListener));
        }

        if (source != null) {
            // Removals are collected first and applied in one removeAll, so the indexed loop never
            // sees the list shrink.
            List<AppCard> copyToRemove = new ArrayList<>();
            for (int i = 0; i < cards.size(); i++) {
                if (cards.get(i).appAttrib.source != source) {
                    copyToRemove.add(cards.get(i));
                }
            }

            Log.d("CCarouselThemeCardData", "removing " + copyToRemove);
            cards.removeAll(copyToRemove);
        }

        if (Config.THEME_ROW_CAROUSEL_SORT_BY_POPULARITY.isEnabled()) {
            Collections.sort(cards, new Comparator<AppCard>() {
                // Descending by popularity: with rhs 7 and lhs 3 the result is 4, so lhs goes
                // after rhs.
                @Override
                public int compare(AppCard lhs, AppCard rhs) {
                    //sorting in descending order
                    return (int) rhs.appAttrib.popularity - (int) lhs.appAttrib.popularity;
                }
            });
        }

        // Positions are assigned after filtering and sorting, so three remaining cards get 1, 2
        // and 3 in the order shown.
        int i = 0;
        for (AppCard fcard : cards) {
            fcard.appAttrib.position = ++i;
        }
    }

}
