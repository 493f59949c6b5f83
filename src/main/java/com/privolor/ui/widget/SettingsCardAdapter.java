/*
 * A RecyclerView adapter that shows card items in pages of four as a 2×2 grid. Each bind slices
 * out the position's four cards and counts the ad items among them. The layout follows that count:
 * four ads show a separate square view; two ads let an ad span a whole row; one ad occupies a
 * single cell. Ordinary cards are rebuilt into their cells with a CardAdapter used only as a view
 * factory and binder. Ad cells are filled by the current provider from the ads waterfall, or with
 * a settings card when none is available.
 */
package com.privolor.ui.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdProvider;
import app.ads.AdsWaterfall;
import com.privolor.data.SettingsCardAll;
import com.privolor.keyboard.R;
import com.privolor.ui.widget.CardAdapter.CardItem;

import java.util.ArrayList;
import java.util.List;

public class SettingsCardAdapter extends RecyclerView.Adapter<SettingsCardAdapter.CardViewHolder> {

    private List<CardItem> cards;
    private AdsWaterfall adProvider;
    /**
     * Used only to create and bind single card views; its own constructor arguments are not relied
     * on here.
     */
    private CardAdapter cardBinder = new CardAdapter(null, 0);


    public SettingsCardAdapter(List<CardItem> cards, AdsWaterfall adProvider) {
        this.cards = cards;
        this.adProvider = adProvider;
    }

    /**
     * The provider renders into the given cell through its listener's setView and onAdLoaded.
     * Errors are logged, not rethrown, so one failing ad does not break the page.
     */
    private void displayAd(FrameLayout cell) {
        try {
            AdProvider provider = adProvider.current();
            if (provider == null) {
                // With no current provider, a settings card is shown instead of leaving the cell
                // empty.
                inflateSettingsCard(cell);
                return;
            }

            AdProvider.AdListener2 listener = provider.getListener();
            listener.setView(cell);
            listener.onAdLoaded();

        } catch (Exception x) {
            Log.e("FourCellPagerAdapter", "displayAd", x);
        }
    }


    /**
     * Clears the container before inflating, so a recycled cell never holds two layouts.
     */
    private void inflateSettingsCard(ViewGroup root) {
        LayoutInflater inflater = (LayoutInflater) root.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        root.removeAllViews();
        inflater.inflate(R.layout.card_view_settings, root, true);
    }

    /**
     * A fresh card view is created on every bind. Setting the cell VISIBLE undoes any GONE or
     * INVISIBLE left by an earlier bind of a recycled holder.
     */
    private void fillSingleCell(FrameLayout cellContainer, CardItem cardItem) {
        cellContainer.setVisibility(View.VISIBLE);
        CardAdapter.CardViewHolder holder = cardBinder.onCreateViewHolder(cellContainer, 0);
        holder.bind(cardItem);
        // The card fills its cell.
        holder.root.setLayoutParams(new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cellContainer.removeAllViews();
        cellContainer.addView(holder.root);
    }

    /**
     * Holds the three layout variants (the square, two full-width rows, and the four grid cells)
     * so onBindViewHolder can switch between them.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {

        // layouts
        FrameLayout square;
        LinearLayout row1;
        LinearLayout row2;

        // content containers (FrameLayout)
        FrameLayout cellRow1, cellRow2, cell11, cell12, cell21, cell22;
        View itemView;
        AspectRatioLinearLayout aspectContainer;

        public CardViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            aspectContainer = itemView.findViewById(R.id.aspectRatioContainer);

            // layouts
            square = this.itemView.findViewById(R.id.square_1_1_2_2);
            row1 = this.itemView.findViewById(R.id.row1);
            row2 = this.itemView.findViewById(R.id.row2);

            // content containers (FrameLayout)
            cellRow1 = this.itemView.findViewById(R.id.cell_1_row);
            cellRow2 = this.itemView.findViewById(R.id.cell_2_row);
            cell11 = this.itemView.findViewById(R.id.cell_1_1);
            cell12 = this.itemView.findViewById(R.id.cell_1_2);
            cell21 = this.itemView.findViewById(R.id.cell_2_1);
            cell22 = this.itemView.findViewById(R.id.cell_2_2);
        }
    }

    /**
     * Rounds up: for example, 9 cards give 9 / 4 = 2 full pages plus 1 partial page, so 3.
     */
    private int computeBlockCount() {
        int count = 0;
        if(cards != null) {
            count = (cards.size() / 4) + (cards.size() % 4 > 0 ? 1 : 0);
        }
        return count;
    }

    @Override
    public int getItemCount() {
        return computeBlockCount();
    }

    /**
     * Returns a new list, so slicing in onBindViewHolder works on a snapshot.
     */
    public List<CardItem> copyCards() {
        List<CardItem> copy = new ArrayList<CardItem>();
        copy.addAll(cards);
        return copy;
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {

        Context context = holder.cell11.getContext();
        List<CardItem> cards = new ArrayList<>();
        // Page p covers items p × 4 up to p × 4 + 3. The loop stops early on the last, partial
        // page.
        int i = position * 4;

        int adCount = 0;

        List<CardItem> allCards = copyCards();
        for(; i < allCards.size() && i != position * 4 + 4; i++) {
            CardItem item = allCards.get(i);

            if(item.isAd()) adCount++;

            cards.add(item);
        }

        List<FrameLayout> cells = new ArrayList<>();
        List<FrameLayout> rowMajorCells = new ArrayList<>();
        List<FrameLayout> rows = new ArrayList<>();

        // The default order is column-major, so cards fill down the first column and then the
        // second: card 1 goes to cell_2_1.
        cells.add(holder.cell11);
        cells.add(holder.cell21);
        cells.add(holder.cell12);
        cells.add(holder.cell22);

        rowMajorCells.add(holder.cell11);
        rowMajorCells.add(holder.cell12);
        rowMajorCells.add(holder.cell21);
        rowMajorCells.add(holder.cell22);

        // With two ads the order is row-major, so indices 0–1 are the first row and 2–3 the
        // second, matching the full-width row containers.
        if(adCount == 2) {
            cells = rowMajorCells;
        }

        rows.add(holder.cellRow1);
        rows.add(holder.cellRow2);

        // Four ads use the separate square view. None of the cells are filled in this branch.
        if(adCount == 4) {
            holder.square.setVisibility(View.VISIBLE);
            holder.row1.setVisibility(View.GONE);
            holder.row2.setVisibility(View.GONE);
        } else {
            holder.square.setVisibility(View.GONE);
            holder.row1.setVisibility(View.VISIBLE);
            holder.row2.setVisibility(View.VISIBLE);

            final int N_ROWS = 2;
            final int N_COLUMNS = 2;
            final int n = cards.size();

            Log.d("FourCellPagerAdapter", "onBindViewHolder - cards.size " + n);

            for(int rowIndex = 0; rowIndex < N_ROWS; rowIndex++) {

                for(int columnIndex = 0; columnIndex < N_COLUMNS; columnIndex++) {

                    // Maps row and column to 0..3 within the page; it is correct only because rows
                    // and columns are both 2.
                    int cellIndexInCard = rowIndex * N_ROWS + columnIndex;
                    CardItem item = cellIndexInCard < n ? cards.get(cellIndexInCard) : null;
                    boolean isAd = item != null && item.isAd();

                    // The row container is hidden first on every cell and shown again only when a
                    // two-ad row claims it.
                    rows.get(rowIndex).setVisibility(View.GONE);

                    Log.d("FourCellPagerAdapter", "onBindViewHolder - rowIndex " + rowIndex + " columnIndex " + columnIndex +
                            " cellIndexInCard " + cellIndexInCard);

                    if(adCount == 2 && isAd) {
                        Log.d("FourCellPagerAdapter", "setUp Ad 1 x 2 in cellIndexInCard " + cellIndexInCard + " in block " + position);
                        rows.get(rowIndex).setVisibility(View.VISIBLE);
                        // hide cells in same row
                        for(int j = cellIndexInCard; j < cellIndexInCard + 2 && j < cells.size(); j++) {
                            cells.get(j).setVisibility(View.GONE);
                        }
                        FrameLayout ad = rows.get(rowIndex);
                        // Only SettingsCardAll items get an ad rendered; other ad items leave the
                        // row shown but unfilled.
                        if(item instanceof SettingsCardAll) {
                            displayAd(ad);
                        }

                        // Together with the loop's own increment, this skips the cell covered by
                        // the spanning ad.
                        columnIndex ++; // skip next cell as ad begins in this cell
                        continue;
                    }

                    if(adCount == 1 && isAd) {
                        Log.d("FourCellPagerAdapter", "setUp Ad 1 x 1 in cellIndexInCard " + cellIndexInCard + " in block " + position);
                        // A single ad keeps the normal column-major cell for its index and is made
                        // visible directly, without fillSingleCell.
                        FrameLayout ad = cells.get(cellIndexInCard);
                        if(item instanceof SettingsCardAll) {
                            displayAd(ad);
                        }
                        ad.setVisibility(View.VISIBLE);
                        continue;
                    }

                    if(cellIndexInCard < n) {
                        Log.d("FourCellPagerAdapter", "fillSingleCell " + context.getString(cards.get(cellIndexInCard).getTitleId()) +
                                " cellIndexInCard " + cellIndexInCard + " in block " + position);
                        fillSingleCell(cells.get(cellIndexInCard), cards.get(cellIndexInCard));
                    } else {
                        Log.d("FourCellPagerAdapter", "onBindViewHolder - cards position " + cellIndexInCard +" is greater than total data size. Hide extra cards");
                        // INVISIBLE, not GONE, keeps the empty cell's space. For example, a last
                        // page with 2 cards keeps its 2×2 shape with cells 2 and 3 blank.
                        cells.get(cellIndexInCard).setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

    }

    @Override
    public SettingsCardAdapter.CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.four_card_square, parent, false);


        CardViewHolder holder = new CardViewHolder(view);
        // The container's width becomes 0.8 × its height: for example, a height of 500 gives a
        // width of 400.
        holder.aspectContainer.setAspectRatio(0.80f);
        return holder;
    }

    /**
     * No change notification is sent here, so rows are not rebound until the adapter is notified.
     */
    public void setCards(List<CardItem> cards) {
        this.cards = cards;
    }
}
