/*
 * Pages theme cards inside a ViewPager and draws each page from one static view cache, so page
 * views are put back and reused. instantiateItem makes sure the cache exists for the container's
 * context, takes a view from it, binds the card with the card's helper, marks the view with
 * cardPageId and adds it. destroyItem gives marked views back to the cache and removes the view
 * from the pager. The view itself serves as the page key.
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

public class ThemeCardPagerAdapter extends PagerAdapter {

    List<AppCard> cards;
    /**
     * Static, so all adapters share one cache. It is built on the first initViewCache call for
     * each context, from that call's card helper.
     */
    static ViewCache viewCache;
    /**
     * Held weakly so the cache does not keep the context alive; once the reference is cleared, the
     * next initViewCache call sees a mismatch and rebuilds.
     */
    private static WeakReference<Context> viewCacheContext;

    ThemeCardPagerAdapter(List<AppCard> cards) {
        this.cards = cards;
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes about 47.6% of the pager width, so a little more than two pages show at
        // once.
        return 0.4761905f;
    }

    public AppCard getCardData(int position) {
        return cards.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AppCard cardData = getCardData(position);
        Log.d("ThemeCardPagerAdapter", "instantiateItem " + cardData.getShortName() + " " + position + " ");
        final GenericAdapter.GenericViewHelper viewHelper = cardData.getHelper();

        initViewCache(cardData, container);

        View v = viewCache.get(container);
        viewHelper.bindView(v, cardData);
        // The id lets destroyItem tell pages that came from this cache apart from other views.
        v.setId(R.id.cardPageId);
        ((ViewPager) container).addView(v, 0);
        return v;
    }

    public void initViewCache(AppCard cardData, ViewGroup container) {
        long t = System.currentTimeMillis();
        final GenericAdapter.GenericViewHelper viewHelper = cardData.getHelper();
        // The first call builds the cache, and so does a call from a new context. Other calls,
        // even for other cards, reuse the helper and card captured here.
        if (viewCache == null || viewCacheContext == null
                || viewCacheContext.get() != container.getContext()) {
            viewCacheContext = new WeakReference<>(container.getContext());
            viewCache = new ViewCache(View.class) {
                @Override
                public void put(View inst) {
                    super.put(inst);
                    Log.d("ThemeCardPagerAdapter", "put view " + inst + " count " + count());
                }

                @Override
                public View runWhenCacheEmpty(ViewGroup accessor) {
                    Log.d("ThemeCardPagerAdapter", "runWhenCacheEmpty()  count " + count());
                    return viewHelper.createView(accessor, cardData);
                }
            };

            // The new cache is prefilled with ten views, each created through runWhenCacheEmpty.
            for (int i = 0; i < 10; i++) {
                viewCache.put(viewCache.runWhenCacheEmpty(container));
            }
        }

        Log.d("ThemeCardPagerAdapter", "initViewCache took " + (System.currentTimeMillis() - t));
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        View v = (View) view;
        // Only pages marked in instantiateItem go back to the cache; every page is removed from
        // the pager either way.
        if (v.getId() == R.id.cardPageId) {
            viewCache.put(v);
        }
        collection.removeView((View)view);

    }

    @Override
    public int getCount() {
        // A null list counts as empty, which lets the carousel helpers build an adapter with null
        // just to read its page width.
        return cards == null ? 0 : cards.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
}
