/*
 * Builds the cards for a live-wallpaper download carousel: each item becomes an AppCard aimed at
 * ImageHelper.TargetApp.livewallpaper with its download-now flag set, and the cards are then
 * numbered in list order.
 */
package com.privolor.ui.cards;

import android.content.Context;

import com.privolor.data.AppAttrib;
import com.privolor.utils.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class DownloadCardGroup extends CarouselWallpaperData {
	public DownloadCardGroup() {
	}

	public void loadDownloadCards(Context context, List<AppAttrib> items,AppCard.CoverClickListener coverClickListener, AppCard.CategoryClickListener categoryListener) {
		cards = new ArrayList<>();
		for (AppAttrib appAttrib : items) {
			AppCard theme = new AppCard(context, appAttrib, coverClickListener, ImageHelper.TargetApp.livewallpaper);
			theme.appAttrib.downloadNowButton=true;
			cards.add(theme);
		}

		// Numbering starts at 1: two items get positions 1 and 2.
		int position = 0;
		for (AppCard theme : cards) {
			theme.appAttrib.position = ++position;
		}
	}

	public boolean isEmpty() {
		return cards.size() == 0;
	}
}
