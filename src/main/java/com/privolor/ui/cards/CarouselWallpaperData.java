/*
 * Describes one wallpaper carousel row in a GenericAdapter list and supplies the helper that draws
 * it. createView inflates the row, sizes its ViewPager from the parent width and a
 * ThemeCardPagerAdapter2 page width, pads the pager on both sides and hides the header. bindView
 * then gives the pager a new ThemeCardPagerAdapter2 over this item's cards and centers it on the
 * stored offset. All items share one static helper, so per-row state lives in the item.
 */
package com.privolor.ui.cards;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.privolor.keyboard.R;
import com.privolor.ui.adapter.GenericAdapter;

import java.util.List;

public class CarouselWallpaperData implements GenericAdapter.AdapterItem {

    /**
     * Created lazily on the first getHelper call and then returned for every item of this class.
     */
    private static CarouselWallpaperViewHelper viewHelper;
    protected List<AppCard> cards;


    @Override
    public GenericAdapter.GenericViewHelper getHelper() {
        if (viewHelper == null)
            viewHelper = new CarouselWallpaperViewHelper();
        return viewHelper;
    }

    /**
     * Page index handed to centerOnPosition at each bind; it stays 0 until setOffset is called.
     */
    int offset;

    public void setOffset(int offset) {
        Log.d("CarouselWallpaperData", "setCarouselOffset " + offset);
        this.offset = offset;
    }

    public static class CarouselWallpaperViewHelper implements GenericAdapter.GenericViewHelper {

        @Override
        public View createView(ViewGroup parent,  GenericAdapter.AdapterItem item) {
            WallpaperCarouselHolder holder = new WallpaperCarouselHolder(parent);
            holder.rootView.setTag(holder);
            int maxWidth = parent.getWidth();
            // The parent reports 0 before its first layout pass, so the screen width stands in.
            if (maxWidth == 0) {
                maxWidth = parent.getContext().getResources().getDisplayMetrics().widthPixels;
            }

            int pad = parent.getContext().getResources().getDimensionPixelSize(R.dimen.wallpaper_padding_left);

            maxWidth = maxWidth - 2* pad;
            float pageWidth = new ThemeCardPagerAdapter2(null).getPageWidth(0);
            // pager height keeps a 500:1024 aspect ratio of a single page
            int height = (int) ((int) (maxWidth * pageWidth) * 500.0f / 1024.0f);
            ViewGroup.LayoutParams layoutParams = holder.pager.getLayoutParams();
            // The pager is made 93% of that height. For example, a 1000 px wide area and a page
            // width of 0.5 give a 500 px page, which is 244 px after the aspect ratio and 226 px
            // here.
            layoutParams.height = (int) (height * 0.93f);
            holder.pager.setPadding(pad, 0, pad, 0);
            // Turning off clipping lets neighbouring pages draw inside the side padding, so they
            // show at the edges of the row.
            holder.pager.setClipToPadding(false);
            holder.header.setVisibility(View.GONE);
            return holder.rootView;
        }

        @Override
        public ViewType getViewType() {
            return ViewType.ThemeCardCarousel;
        }

        @Override
        public float getWeight() {return 0;}

        @Override
        public void bindView(View contentView, GenericAdapter.AdapterItem data) {
            final WallpaperCarouselHolder holder = (WallpaperCarouselHolder) contentView.getTag();
            final CarouselWallpaperData carouselData = (CarouselWallpaperData) data;
            final ThemeCardPagerAdapter2 categoryCardAdapter = new ThemeCardPagerAdapter2(carouselData.cards);
            holder.pager.setAdapter(categoryCardAdapter);
            holder.pager.setOffscreenPageLimit(1);

            categoryCardAdapter.centerOnPosition(holder.pager, carouselData.offset);
        }

        public int getLayoutId() {return R.layout.local_tab_wallpaper_carousel;}

        public class WallpaperCarouselHolder {
            View rootView;
            ViewPager pager;
            View header;

            public WallpaperCarouselHolder(ViewGroup parent) {
                rootView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
                header = rootView.findViewById(R.id.categoryHeader);
                pager = (ViewPager) rootView.findViewById(R.id.viewPager);
            }
        }
    }
}
