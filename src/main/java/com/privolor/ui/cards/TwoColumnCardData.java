/*
 * Describes a row of side-by-side cards with an optional category header, drawn by one static
 * TwoColumnViewHelper. configure builds the cards from app attributes, configureTwoColumn fixes
 * the column count at 2, and setCards takes ready cards; each of them skips null entries and
 * stores the category listener. createView lays one child per card into a weighted LinearLayout.
 * bindView matches children to cards by index, creates missing children, hides surplus ones and
 * fills the header from the category.
 */
package com.privolor.ui.cards;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privolor.data.AppAttrib;
import com.privolor.data.AppCategoryDecorator;
import com.privolor.keyboard.R;
import com.privolor.ui.adapter.GenericAdapter;

import java.util.ArrayList;
import java.util.List;

public class TwoColumnCardData implements GenericAdapter.AdapterItem {

    private static TwoColumnViewHelper viewHelper;
    public List<AppCard> cards;
    private AppCard.CategoryClickListener clickListener;
    public String category;

    @Override
    public GenericAdapter.GenericViewHelper getHelper() {
        if (viewHelper == null)
            viewHelper = new TwoColumnViewHelper();
        return viewHelper;
    }

    /**
     * Replaces any earlier cards, and columns is passed to every card through setIndex.
     */
    public TwoColumnCardData configure(Context context, AppCard.CoverClickListener coverClickListener, AppCard.CategoryClickListener clickListener, int columns, AppAttrib... items) {
        cards = new ArrayList<>();
        for (AppAttrib item : items) {
            if (item == null)
                continue;

            AppCard ac = new AppCard(context, item, coverClickListener);
            ac.setIndex(columns);
            cards.add(ac);
        }
        this.clickListener = clickListener;
        return this;
    }
    public TwoColumnCardData configureTwoColumn(Context context, AppCard.CoverClickListener coverClickListener, AppCard.CategoryClickListener clickListener, AppAttrib... items) {
        return configure(context, coverClickListener, clickListener, 2, items);
    }

    /**
     * Unlike configure, the cards are kept as given and setIndex is not called.
     */
    public TwoColumnCardData setCards(AppCard.CategoryClickListener clickListener, AppCard... items) {
        cards = new ArrayList<>();
        for (AppCard item : items) {
            if (item == null)
                continue;

            cards.add(item);
        }
        this.clickListener = clickListener;
        return this;
    }

    public TwoColumnCardData setCategory(String category) {
        this.category = category;
        return this;
    }

    /**
     * The helper reads the listener through this accessor, both when binding and when a header
     * click arrives.
     */
    static AppCard.CategoryClickListener getClickListener(TwoColumnCardData data) {
        return data.clickListener;
    }


    public static class TwoColumnViewHelper implements GenericAdapter.GenericViewHelper {

        @Override
        public View createView(ViewGroup parent,  GenericAdapter.AdapterItem item) {
            Context context = parent.getContext();
            final TwoColumnHolder holder = new TwoColumnHolder(parent);
            TwoColumnCardData data = (TwoColumnCardData) item;
            // Each column gets 1/n of a weight sum of 1, capped at 0.5: one card fills half the
            // row, and three cards take a third each. At least one card is needed, since the first
            // card's helper is read next.
            float weight = Math.min(1f/data.cards.size(), 0.5f);
            // all columns are created with the first card's helper
            GenericAdapter.GenericViewHelper fvh = data.cards.get(0).getHelper();

            for (AppCard card : data.cards) {
                View cv = fvh.createView(holder.rowContainer, card);
                cv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("ViewHelperTwoColumn", "onClick " + v);
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = weight;
                holder.rowContainer.addView(cv, params);
                holder.rowContainer.setWeightSum(1);
            }
            holder.rootView.setTag(holder);
            // The row height is fixed only when the parent is already measured and the first
            // helper has a positive weight. For a 1000 px parent with 20 px padding on each side
            // and a weight of 0.72, the height is (int) (0.72 * 480) = 345 px.
            if (parent.getWidth() > 0 && fvh.getWeight() > 0) {
                holder.rowContainer.getLayoutParams().height = (int) (fvh.getWeight() * ((parent.getWidth() - parent.getPaddingRight() - parent.getPaddingLeft()) /  2));
            }
            return holder.rootView;
        }

        @Override
        public ViewType getViewType() {
            return ViewType.ThemeCardRow;
        }

        @Override
        public float getWeight() {return 0.72f;}

        @Override
        public void bindView(View contentView, GenericAdapter.AdapterItem item) {
            TwoColumnCardData data = (TwoColumnCardData)item;
            TwoColumnHolder holder = (TwoColumnHolder) contentView.getTag();
            View cv;
            int i = 0;
            // Children are matched to cards by index. Missing children are created and added to
            // the row.
            for (AppCard card : data.cards) {
                // Unlike createView, each card's own helper binds it, so a child made by the first
                // card's helper must suit every card in the row.
                GenericAdapter.GenericViewHelper viewHelper = card.getHelper();
                cv = holder.rowContainer.getChildAt(i);
                // A row built for fewer cards gains new children here, using the same weight
                // formula as createView.
                if (cv == null) {
                    cv = viewHelper.createView(holder.rowContainer, card);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.weight = Math.min(1f/data.cards.size(), 0.5f);
                    holder.rowContainer.addView(cv, params);
                }
                // Reset to VISIBLE because a bind with fewer cards may have hidden this child.
                cv.setVisibility(View.VISIBLE);
                viewHelper.bindView(cv, card);
                i++;
            }
            int j = i;
            // Children beyond the card count are made INVISIBLE rather than removed or GONE, so
            // the remaining columns keep their width. A row built for two cards and bound with one
            // shows the first card and an empty half.
            while (i < holder.rowContainer.getChildCount()) {
                cv = holder.rowContainer.getChildAt(j);
                cv.setVisibility(View.INVISIBLE);
                ++i;
                ++j;
            }
            if (j < holder.rowContainer.getChildCount()) {
                cv = holder.rowContainer.getChildAt(j);
                cv.setVisibility(View.INVISIBLE);
            }

            if (data.category != null) {
                holder.header.setVisibility(View.VISIBLE);
                holder.categoryName.setText(AppCategoryDecorator.getCategoryDisplayName(data.category, contentView.getContext()));
                // Header clicks look up the listener when clicked. Unlike the category carousel,
                // this row leaves the more button's visibility to the layout.
                if (getClickListener(data) != null) {
                    View.OnClickListener clickL = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("ViewHelperTwoColumn", "onClick " + getClickListener(data));
                            getClickListener(data).onClickCategory(data.category);
                        }
                    };
                    holder.header.setOnClickListener(clickL);
                    holder.moreButton.setOnClickListener(clickL);
                } else {
                    holder.header.setOnClickListener(null);
                    holder.moreButton.setOnClickListener(null);
                }
            } else {
                // A row without a category hides the header and keeps any click listeners from an
                // earlier bind.
                holder.header.setVisibility(View.GONE);
            }
        }

        public int getLayoutId() {return R.layout.home_page_row_container;}

        public class TwoColumnHolder {
            View rootView;
            LinearLayout rowContainer;
            RelativeLayout header;
            TextView categoryName;
            Button moreButton;

            public TwoColumnHolder(ViewGroup parent) {
                rootView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
                rowContainer = (LinearLayout) rootView.findViewById(R.id.rowContainer);
                header = (RelativeLayout) rootView.findViewById(R.id.categoryHeader);
                categoryName = (TextView) rootView.findViewById(R.id.txtCategoryName);
                moreButton = (Button) rootView.findViewById(R.id.btnMore);
            }
        }
    }
}
