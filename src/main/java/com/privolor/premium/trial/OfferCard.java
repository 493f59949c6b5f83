/*
 * A card view that inflates its own layout and shows one subscription offer: a duration label with
 * a matching icon, plus a cut-price label. The constructor inflates and looks up the child views
 * at once, so setDuration and showCutPrice can be called right after the card is created, as
 * TrialOffersFragment does.
 */
package com.privolor.premium.trial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privolor.keyboard.R;

public class OfferCard extends RelativeLayout {
    private ImageView icon;
    private TextView duration;
    private TextView price;
    private TextView cutPrice;

    public OfferCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void initViews() {
        // Passing this as the root attaches the layout's views to the card, so the findViewById
        // calls below can find them among its children.
        inflate(getContext(), R.layout.offer_card, this);
        icon = findViewById(R.id.offer_card_icon);
        duration = findViewById(R.id.offer_card_duration);
        price = findViewById(R.id.offer_card_price);
        cutPrice = findViewById(R.id.offer_card_cutprice);
    }

    /**
     * Only 1, 6 and 12 are handled, each setting both the text and the icon; any other value
     * leaves the label and icon as the layout defined them.
     */
    public void setDuration(int months) {
        switch (months) {
            case 1:
                duration.setText(months + " month");
                icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_one_month));
                break;
            case 6:
                duration.setText(months + " months");
                icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_six_months));
                break;
            case 12:
                duration.setText(months + " year");
                icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_one_year));
                break;
        }
    }

    /**
     * Sets fixed text and makes the label visible; nothing in this class hides it again.
     */
    public void showCutPrice() {
        cutPrice.setText("cutted price");
        cutPrice.setVisibility(VISIBLE);
    }
}
