/*
 * Describes a category carousel row: a ViewPager of ThemeCardPagerAdapter pages under an optional
 * header that names the category, with an optional listener for the header and its more button.
 * getHelper hands out one static CategoryCarouselViewHelper. Its createView fixes the pager height
 * once from the available width, and its bindView installs a fresh adapter over the item's cards
 * and sets up the header. bindView reads the category and listener on every bind, so changes made
 * with setListener or setCategory show on the next bind.
 */
package com.privolor.ui.cards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.privolor.data.AppCategoryDecorator;
import com.privolor.keyboard.R;
import com.privolor.ui.adapter.GenericAdapter;

import java.util.List;

public class CategoryCarouselData implements GenericAdapter.AdapterItem {

    /**
     * Shared by every instance. The helper is an inner class, so it also holds the instance whose
     * getHelper built it, though its methods work only on the item they are passed.
     */
    private static CategoryCarouselViewHelper viewHelper;
    protected List<AppCard> cards;

    private AppCard.CategoryClickListener clickListener;
    protected String category;

    @Override
    public GenericAdapter.GenericViewHelper getHelper() {
        if (viewHelper == null)
            viewHelper = new CategoryCarouselViewHelper();
        return viewHelper;
    }

    /**
     * Returns this so it can be chained after construction.
     */
    public CategoryCarouselData setListener(AppCard.CategoryClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }
    public void setCategory(String category) {
        this.category = category;
    }


    public class CategoryCarouselViewHelper implements GenericAdapter.GenericViewHelper {

        @Override
        public View createView(ViewGroup parent,  GenericAdapter.AdapterItem item) {
            CategoryCarouselData data = (CategoryCarouselData) item;
            CarouselHolder holder = new CarouselHolder(parent);
            holder.rootView.setTag(holder);
            int maxWidth = parent.getWidth();
            if (maxWidth == 0) {
                maxWidth = parent.getContext().getResources().getDisplayMetrics().widthPixels;
            } else {
                // A measured parent's padding is removed, while the screen-width fallback above
                // keeps the full width.
                maxWidth = maxWidth - (parent.getPaddingLeft() + parent.getPaddingRight());
            }

            float pageWidth = new ThemeCardPagerAdapter(null).getPageWidth(0);
            // pager height keeps a 175:240 aspect ratio of a single page
            int height = (int) ((int) (maxWidth * pageWidth) * 175.0f / 240.0f);
            // For a 1080 px area the page is (int) (1080 * 0.4761905) = 514 px, and the height is
            // 514 * 175 / 240 = 374 px.
            holder.cardPager.getLayoutParams().height = height;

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
            final CarouselHolder holder = (CarouselHolder) contentView.getTag();
            final CategoryCarouselData carouselData = (CategoryCarouselData) data;
            // A new adapter on each bind replaces any adapter left on this view by an earlier
            // bind.
            ThemeCardPagerAdapter categoryCardAdapter = new ThemeCardPagerAdapter(carouselData.cards);
            holder.cardPager.setAdapter(categoryCardAdapter);
            // Keeps one page on each side of the current page attached.
            holder.cardPager.setOffscreenPageLimit(1);


            if (carouselData.category != null) {
                holder.header.setVisibility(View.VISIBLE);
                holder.categoryName.setText(AppCategoryDecorator.getCategoryDisplayName(carouselData.category, contentView.getContext()));
                // Without a listener the more button is hidden, and the click handlers of the header
                // and more button are cleared in this bind.
                if (carouselData.clickListener != null) {
                    holder.moreButton.setVisibility(View.VISIBLE);
                    // One listener serves both the header and the more button, and it reports the
                    // category of the item bound here.
                    View.OnClickListener clickL = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            carouselData.clickListener.onClickCategory(carouselData.category);
                        }
                    };
                    holder.header.setOnClickListener(clickL);
                    holder.moreButton.setOnClickListener(clickL);
                } else {
                    holder.moreButton.setVisibility(View.GONE);
                    holder.header.setOnClickListener(null);
                    holder.moreButton.setOnClickListener(null);
                }
            } else {
                // With no category the header is hidden, and any click listeners set by an earlier
                // bind stay on the hidden views.
                holder.header.setVisibility(View.GONE);
            }
        }

        public int getLayoutId() {return R.layout.home_page_carousel_container;}

        /**
         * Looks up the row's views once at creation; the holder travels on the root view's tag so
         * bindView can skip the lookups.
         */
        public class CarouselHolder {
            View rootView;
            ViewPager cardPager;
            RelativeLayout header;
            TextView categoryName;
            Button moreButton;

            public CarouselHolder(ViewGroup parent) {
                rootView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
                cardPager = (ViewPager) rootView.findViewById(R.id.viewPager);
                header = (RelativeLayout) rootView.findViewById(R.id.categoryHeader);
                categoryName = (TextView) rootView.findViewById(R.id.txtCategoryName);
                moreButton = (Button) rootView.findViewById(R.id.btnMore);
            }
        }
    }
}
