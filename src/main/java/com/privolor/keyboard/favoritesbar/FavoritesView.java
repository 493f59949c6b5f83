/*
 * Hosts the favorites bar: a four-column bookmark grid with drag reordering, Add and Edit buttons
 * that read Back and Remove while the adapter is in edit mode, and a disable button that Edit
 * reveals. The list is loaded through BookmarksManager in init and written back after each
 * addition. While attached, the view is registered on GlobalEventBus. VisibilityEvent shows or
 * hides it, and KeyboardEvent leaves edit mode when the keyboard window hides. Disabling stores
 * favorites_bar as false and posts a global ReinitEvent.
 */
package com.privolor.keyboard.favoritesbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.latin.LatinIME;
import com.privolor.navigation.events.ReinitEvent;

import events.KeyboardEvent;

import java.util.ArrayList;

import ralsavex.DragStartListener;
import ralsavex.RalsaVexTouchCallback;
import ralsavex.ItemSpacingDecoration;

import app.events.Produce;

import app.util.GlobalEventBus;

import analytics.AnalyticsEvent;

import stats.Stats;

public class FavoritesView extends RelativeLayout implements DragStartListener {

    /**
     * Matched against VisibilityEvent.value in onVisibilityEvent; any other value leaves
     * visibility unchanged.
     */
    public static int STATE_VISIBLE = 1;
    public static int STATE_HIDDEN = 0;
    /**
     * Sent by logAction as the "specific_action" parameter of the FAVORITES_BAR analytics event.
     */
    public static String ACTION_ADDED = "added";
    public static String ACTION_DISABLED = "disabled";
    public static String ACTION_CLICKED = "clicked_link";

    public static class VisibilityEvent {
        public VisibilityEvent(int value) {
            this.value = value;
        }
        int value;
    }

    FavoritesAdapter adapter;
    RecyclerView recycler;
    TextView firstButton;
    TextView secondButton;
    TextView disableButton;
    GridLayoutManager layoutManager;
    private ItemTouchHelper itemTouchHelper;

    /**
     * Returns the full width of the default display in pixels, not this view's width. The padding
     * calculation in init uses it.
     */
    private int getDisplayWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    private void init() {
        inflate(getContext(), R.layout.favorites_view, this);
        RelativeLayout mainView = (RelativeLayout) findViewById(R.id.wholeFavView);
        recycler = (RecyclerView) findViewById(R.id.myRecycler);
        int screenWidth = getDisplayWidth();
        // Splits the width left after a 10dp margin on each side and four 56dp tiles into 8 gaps,
        // one on each side of each tile. E.g. 1080 px wide at density 3: (1080 - 60 - 672) / 8 = 43
        // px.
        long leftPadding = (screenWidth - dpToPx(10)*2 - dpToPx(56)*4)/8;
        int bottomSpacing = dpToPx(20);
        // Horizontal spacing comes from the screen-width calculation above; the bottom spacing is
        // a fixed 20 dp.
        ItemSpacingDecoration decoration = new ItemSpacingDecoration(leftPadding, bottomSpacing);
        // Holds the same list object the adapter edits. That lets the Add button and the adapter's
        // saves work on one list.
        ArrayList<BookmarkEntry> bookmarks = BookmarksManager.getInstance().loadBookmarks(getContext());
        adapter = new FavoritesAdapter(recycler, bookmarks, this);
        // The four columns match the four 56 dp tiles in the padding calculation and the
        // more-than-4 threshold in FavoritesAdapter.adjustHeight.
        layoutManager = new GridLayoutManager(getContext(), 4);
        recycler.addItemDecoration(decoration);
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(layoutManager);
        // The callback receives the adapter, which implements ItemTouchAdapter. startDrag below
        // depends on itemTouchHelper being set here.
        RalsaVexTouchCallback callback = new RalsaVexTouchCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recycler);
        disableButton = (TextView) findViewById(R.id.disableButton);
        disableButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FavoritesView.this.setVisibility(GONE);
                // commit writes synchronously, so the flag is stored before the ReinitEvent is
                // posted on the next line.
                PreferenceManager.getDefaultSharedPreferences(FavoritesView.this.getContext()).edit().putBoolean("favorites_bar", false).commit();
                disableButton.setVisibility(View.GONE);
                GlobalEventBus.getBus().post(new ReinitEvent(ReinitEvent.Type.global));
                logAction(ACTION_DISABLED);
            }
        });
        setupButtons();
    }

    public static Boolean isFavoritesBarEnabled(Context context) {
        // A preference never written reads as false, so the bar starts disabled until
        // favorites_bar is set to true.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("favorites_bar", false);
    }

    public static void logAction(String action) {
        Bundle bundle = new Bundle();
        bundle.putString("specific_action", action);
        AnalyticsEvent.logEventWithParams(Stats.StatEvents.FAVORITES_BAR, bundle);
    }

    private void setupButtons() {
        firstButton = (TextView) findViewById(R.id.firstButton);
        secondButton = (TextView) findViewById(R.id.secondButton);
        firstButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // While in edit mode this button acts as Back: it restores the labels, leaves edit
                // mode and drops the selections without removing any entries.
                if(adapter.isEditMode()) { //user clicked OK/Done when in editMode
                    disableButton.setVisibility(View.GONE);
                    firstButton.setText(getResources().getString(R.string.favorites_bar_add));
                    secondButton.setText(getResources().getString(R.string.favorites_bar_edit));
                    adapter.notifyDataSetChanged();
                    adapter.setEditMode(false);
                    if(adapter.selectedItems!=null)
                        adapter.selectedItems.clear();
                } else { //user clicked Add button
                    // The current input text becomes both the title and the url of the new entry.
                    // Empty or null text adds nothing.
                    String link = LatinIME.instance.inputState.getCurrentText();
                    if (link != null && !link.equals("")) {
                        BookmarkEntry newEntry = new BookmarkEntry();
                        newEntry.setTitle(link);
                        newEntry.setUrl(link);
                        // Duplicates are judged by title alone, so an existing entry with the same
                        // text blocks the addition with no message.
                        if (isNewBookmark(newEntry)) {
                            adapter.bookmarks.add(newEntry);
                            BookmarksManager.getInstance().saveBookmarks(adapter.bookmarks, getContext());
                            adapter.notifyDataSetChanged();
                            // Scrolls to the new entry, which is always appended last.
                            recycler.scrollToPosition(adapter.bookmarks.size() - 1);
                            logAction(ACTION_ADDED);
                        }
                    }
                }
            }
        });
        secondButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts as Remove in edit mode. removeSelectedItems runs before setEditMode(false),
                // so the rebind from that call shows the shortened list.
                if(adapter.isEditMode()) { //user clicked OK/Done when in editMode
                    secondButton.setText(getResources().getString(R.string.favorites_bar_edit));
                    firstButton.setText(getResources().getString(R.string.favorites_bar_add));
                    disableButton.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    adapter.removeSelectedItems();
                    adapter.setEditMode(false);
                } else { //user clicked Edit button
                    // Entering edit mode reveals the disable button and relabels the buttons to
                    // Remove and Back.
                    disableButton.setVisibility(View.VISIBLE);
                    secondButton.setText(getResources().getString(R.string.favorites_bar_remove));
                    firstButton.setText(getResources().getString(R.string.back_button_label));
                    adapter.notifyDataSetChanged();
                    adapter.setEditMode(true);
                }
            }
        });
    }

    public FavoritesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FavoritesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        // Receives the touch-down from FavoritesAdapter in edit mode and passes the holder to
        // ItemTouchHelper to begin a drag.
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Scales by the logical density, e.g. 10 dp at density 2 gives 20 px. Same formula as
     * FavoritesAdapter.dpToPx.
     */
    public int dpToPx(int dp) {
        Resources r = getContext().getResources();
        return Math.round(dp * r.getDisplayMetrics().density);
    }

    public boolean isNewBookmark(BookmarkEntry newItem) {
        boolean isNew = true;
        for(int i=0; i<adapter.bookmarks.size(); i++) {
            if(adapter.bookmarks.get(i).title.equals(newItem.title))
                isNew = false;
        }
        return isNew;
    }

    @Produce
    public void onVisibilityEvent(VisibilityEvent event) {
        if(event.value==STATE_VISIBLE)
            this.setVisibility(VISIBLE);
        if(event.value==STATE_HIDDEN)
            this.setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        Log.d("FavoritesView", "onAttatchedToWindow ");
        super.onAttachedToWindow();
        // Registering here and unregistering in onDetachedFromWindow limits event delivery to the
        // time the view is attached.
        GlobalEventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GlobalEventBus.unregister(this);

        Log.d("FavoritesView", "onDetachedFromWindow ");
    }


    @Produce
    public void onKeyboardEvent(KeyboardEvent event) {
        Log.d("FavortiesView", "onKeyboardEvent " + event.type);
        switch (event.type) {
            case "window.hiding":
            case "window.hidden":
                try {
                    disableButton.setVisibility(View.GONE);
                    // Unlike setupButtons, these labels are fixed English strings rather than
                    // string resources.
                    firstButton.setText("ADD");
                    secondButton.setText("EDIT");
                    adapter.setEditMode(false);
                    if(adapter.selectedItems!=null)
                        adapter.selectedItems.clear();
                } catch (Exception ex) {
                    // ignored
                }
                break;
        }
    }

}
