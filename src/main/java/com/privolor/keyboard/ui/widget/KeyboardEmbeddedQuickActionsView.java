/*
 * Shows the quick-actions banner as a card grid inside the keyboard. It gives the base grid view
 * its title and name from one QuickMessageKind entry, reports the card as enabled, and uses the
 * currently active QuickActionsCard elements as its items. Reinit and resize events call
 * refreshAdapter, while premium-app data and the view becoming visible call only
 * refreshAdapterItems.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.privolor.ads.QuickMessageKind;
import com.privolor.bus.event.ReinitEvent;
import com.privolor.data.ConfigResponse;
import com.privolor.data.QuickActionsCard;
import com.privolor.keyboard.ui.view.ResizeKeyboard;
import com.privolor.ui.widget.QuickActionWidget;

import java.util.List;

public class KeyboardEmbeddedQuickActionsView extends KeyboardEmbeddedCardGridView {
	
	public KeyboardEmbeddedQuickActionsView(Context context,
			AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);
	}

	public KeyboardEmbeddedQuickActionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	@Override
	protected String getTitle() {
		return QuickMessageKind.QM_Quick_Actions_Banner.getLabel();
	}
	
	@Override
	protected String getName() {
		return QuickMessageKind.QM_Quick_Actions_Banner.name();
	}

	@Override
	protected boolean isCardEnabled() {
		return true; 
	}
	@Override
	protected List<QuickActionWidget.CardElement> getCardItems() {
		return QuickActionsCard.getActiveElements();
	}

	@com.b.a.h
	public void onReinit(ReinitEvent event) {
		// Only a global reinit refreshes; reinit events with any other target are ignored.
		if ( event.getTarget().equals(ReinitEvent.ReinitTarget.global)){ 
			refreshAdapter();
		}
	}

	@com.b.a.h
	public void resize(ResizeKeyboard.ResizeEvent event) {
		refreshAdapter();
	} 

    @com.b.a.h
    public void onPremiumApp(ConfigResponse.PremiumApp premiumApp) {
        // A premium-app update without data leaves the items as they are.
        if ( premiumApp.hasData() ) {
            refreshAdapterItems();
        }
    }

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if ( visibility == VISIBLE ) {
			Log.d("KESettingsView", "turning visible, refreshing adapter ");
			refreshAdapterItems();
		} 
	}
}
