package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.R;
import com.privolor.keyboard.favoritesbar.BookmarkEntry;
import com.privolor.keyboard.favoritesbar.BookmarksManager;
import com.privolor.keyboard.favoritesbar.FavoritesAdapter;

import java.util.ArrayList;

import ralsavex.DragStartListener;
import ralsavex.ItemSpacingDecoration;
import ralsavex.RalsaVexTouchCallback;
import app.util.GlobalEventBus;

/**
 * Favourites page: a 4-column grid of bookmarks, always in edit mode and reorderable by drag.
 */
public class KeyboardEmbeddedFavouritesOptions extends RelativeLayout implements DragStartListener {

    private FavoritesAdapter adapter;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private ItemTouchHelper touchHelper;

    public KeyboardEmbeddedFavouritesOptions(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public KeyboardEmbeddedFavouritesOptions(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    /**
     * This is the full display width in pixels, not the width of this view.
     */
    private int getScreenWidth() {
        WindowManager windowManager =  (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        return width;
    }

    /**
     * setup the view
     */
    private void setupView() {
        View.inflate(getContext(), R.layout.favourites_tab, this);
        recyclerView = findViewById(R.id.myRecycler);
        int spaceConst = 10; // side space in dp
        int itemWidth = 56; // item width in dp
        int itemHeight = 20; // in dp
        // calculate the width of the space between the icons and allocate it to the item decoration
        long iconSpace = (getScreenWidth() - (dpToPx(spaceConst) * 2) - (dpToPx(itemWidth) * 4)) / 8;
        int itemSpace = dpToPx(itemHeight);
        // iconSpace example: at density 2 (320 dpi bucket) on a 1080 px screen, (1080 - 2*20 - 4*112) / 8
        // = 74 px. Integer division drops any remainder. The 8 gives two shares per column.
        ItemSpacingDecoration itemDecoration = new ItemSpacingDecoration(iconSpace, itemSpace);

        ArrayList<BookmarkEntry> entries = BookmarksManager.getInstance().loadBookmarks(getContext());
        // Passing this as the DragStartListener lets items start a drag through touchHelper.
        adapter = new FavoritesAdapter(recyclerView, entries, this);
        // set layout manager to the recylerview
        layoutManager = new GridLayoutManager(getContext(), 4);

        // set decoration and layout manager to the recycler view
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        // attach a touch helper to enable drag and drop
        RalsaVexTouchCallback ralsaVexTouchCallback = new RalsaVexTouchCallback(adapter);
        // The touch callback works on the same adapter, so moves reorder the bookmark list shown.
        touchHelper =  new ItemTouchHelper(ralsaVexTouchCallback);
        touchHelper.attachToRecyclerView(recyclerView);

        adapter.setEditMode(true);

    }

    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }
    /**
     * convert the dp to pixel for the device
     */
    public int dpToPx(int dp) {
        // The scale is the logical density (densityDpi / 160). A 320 dpi bucket gives 2, so 56 dp becomes 112 px.
        float density = getContext().getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    @Override
    protected void onAttachedToWindow() {
        Log.d("FavoritesView", "onAttachedToWindow ");
        super.onAttachedToWindow();
        // Registered on attach and unregistered on detach, so the subscription follows the window
        // lifetime.
        GlobalEventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GlobalEventBus.unregister(this);
        Log.d("FavoritesView", "onDetachedFromWindow ");
    }
}
