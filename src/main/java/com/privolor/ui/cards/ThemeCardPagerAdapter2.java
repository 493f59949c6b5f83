/*
 * Makes a ViewPager appear to cycle endlessly through a card list by reporting many more pages
 * than cards and mapping each page index back with a modulo. Pages are full-width views taken from
 * a static ViewCache that every instance shares. instantiateItem takes a view, binds the card to
 * it and marks it with cardPageId, and destroyItem hands only marked views back to the cache. The
 * cache is rebuilt whenever a container with a different context asks for a page. Calling
 * centerOnPosition once the adapter is attached leaves room to scroll far in both directions.
 */
package com.privolor.ui.cards;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.privolor.data.ViewCache;
import com.privolor.keyboard.R;
import com.privolor.ui.adapter.GenericAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A class to create pager pages.
 */
public class ThemeCardPagerAdapter2 extends PagerAdapter {

    private static final String TAG = "ThemeCardPagerAdapter";

    /**
     * Number of times the card list repeats in the page count; it is public and static, so
     * changing it affects every adapter.
     */
    public static int loopFactor = 30000;
    static ViewCache sharedViewCache;
    private static WeakReference<Context> sharedViewCacheContext;
    List<AppCard> cards;

    ThemeCardPagerAdapter2(List<AppCard> cards) {
        this.cards = cards;
    }

    /**
     * Example: with 4 cards, page 60001 maps to card 1; the list must not be empty.
     */
    public AppCard getCard(int position) {
        int realPosition = position % cards.size();
        return cards.get(realPosition);
    }


    /**
     * Middle page plus offset: with 4 cards the count is 120000, so offset 0 lands on page 60000
     * (card 0) and offset 2 on page 60002 (card 2).
     */
    public void centerOnPosition(ViewPager pager, int positionOffset) {
        Log.d(TAG,"initMiddlePosition offset "+positionOffset);
        pager.setCurrentItem(getCount()/2+positionOffset, false);
    }

    @Override
    public int getCount() {
        // A single card gives exactly one page and no looping; a null or empty list gives zero
        // pages.
        return cards == null ? 0 : cards.size() == 1 ? 1 : cards.size() * loopFactor;
    }

    @Override
    public float getPageWidth(int position) {
        return (1);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AppCard card = getCard(position);
        Log.d(TAG,"instantiateItem "+card.getShortName()+" "+position+" ");

        final GenericAdapter.GenericViewHelper helper = card.getHelper();
        initViewCache(card, container);
        View view = sharedViewCache.get(container);
        helper.bindView(view, card);
        view.setId(R.id.cardPageId);

        ((ViewPager) container).addView(view, 0);
        return view;
    }


    public void initViewCache(final AppCard card, ViewGroup parent) {

        long ts = System.currentTimeMillis();
        final GenericAdapter.GenericViewHelper helper = card.getHelper();
        // The cache is static and built once per context, so the helper and card captured here are
        // those of the first card bound in that context. Ten views are prebuilt.
        if (sharedViewCache == null || sharedViewCacheContext == null
                || sharedViewCacheContext.get() != parent.getContext()) {
            sharedViewCacheContext = new WeakReference<>(parent.getContext());
            sharedViewCache = new ViewCache(View.class) {
                @Override
                public void put(View object) {
                    super.put(object);
                    Log.d(TAG, "put view " + object + " count " + count());
                }

                @Override
                public View runWhenCacheEmpty(ViewGroup parent) {
                    Log.d(TAG, "runWhenCacheEmpty() " + "" + " count " + count());
                    return helper.createView(parent, card);
                }
            };
            for(int i=0;i<10;i++)
                sharedViewCache.put(sharedViewCache.runWhenCacheEmpty(parent));
        }
        Log.d(TAG, "initViewCache took " + (System.currentTimeMillis()-ts));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View viewCard = (View) object;

        if(viewCard.getId()== R.id.cardPageId)
            sharedViewCache.put(viewCard);
        container.removeView(viewCard);
    }



}
