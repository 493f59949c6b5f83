/*
 * Inflates a favourites layout that holds a RecyclerView, then after the first layout pass fills
 * it with the saved quick options as a horizontal row that can be reordered by dragging and snaps
 * into place. The bar passes itself to the adapter as DragStartListener, and startDrag forwards to
 * the ItemTouchHelper built in initRecycler, so drags work only after that setup has run.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import com.privolor.keyboard.R;
import com.privolor.keyboard.quickoptionsbar.QuickOption;

import java.util.List;

import ralsavex.DragStartListener;
import ralsavex.ItemSpacingDecoration;
import ralsavex.RalsaVexAdapter;
import ralsavex.RalsaVexTouchCallback;

import app.util.GlobalEventBus;

import viewutil.ViewUtils;

public class RalsaVexScrollableBar extends RelativeLayout implements DragStartListener {

  private RecyclerView recycler;
  private RelativeLayout container;
  private RalsaVexAdapter adapter;
  private ItemTouchHelper touchHelper;
  private String logTag = "QOB";

  public RalsaVexScrollableBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    inflateViews();
  }

  public RalsaVexScrollableBar(Context context, AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    inflateViews();
  }

  /**
   * Centers the row when it fits, where the needed width is count × (icon size + 2 × spacing).
   * With 5 options, 48 px icons and 8 px spacing that is 240 + 80 = 320 px; a 400 px recycler
   * leaves 80, giving 40 px of padding per side. When delta is zero or negative, no padding is set
   * and the row scrolls.
   */
  private void initRecycler() {
    Context context = getContext();

    int width = recycler.getMeasuredWidth();
    int spacing = getResources().getDimensionPixelSize(R.dimen.margin_between_icons);
    ItemSpacingDecoration decoration = new ItemSpacingDecoration(spacing, 0);
    List<QuickOption> options = QuickOption.loadOptions(context);
    int widthNeeded = options.size() * getResources().getDimensionPixelSize(R.dimen.quickapps_icon_height)
        + options.size() * 2 * spacing;
    Log.d(logTag, "doInitRecycler " + widthNeeded + " width " + width);

    int delta = width - widthNeeded;
    if (delta > 0) {
      container.setPadding(delta / 2, 0, delta / 2, 0);
    }
    adapter = new RalsaVexAdapter(recycler, options, RalsaVexScrollableBar.this);
    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    recycler.addItemDecoration(decoration);
    recycler.setAdapter(adapter);
    recycler.setLayoutManager(layoutManager);

    RalsaVexTouchCallback callback = new RalsaVexTouchCallback(adapter);
    touchHelper = new ItemTouchHelper(callback);
    touchHelper.attachToRecyclerView(recycler);
    adapter.setExpanded(true);
    adapter.updateCleanerVisibility();

    // Snaps the nearest item into place when a scroll settles.
    LinearSnapHelper snapHelper  = new LinearSnapHelper();
    snapHelper.attachToRecyclerView(recycler);
  }

  private void inflateViews() {
    // Inflates into this view, so the layout's root children become this bar's children.
    View.inflate(getContext(), R.layout.favourites_tab, RalsaVexScrollableBar.this);
    recycler = (RecyclerView) RalsaVexScrollableBar.this.findViewById(R.id.myRecycler);
    container = (RelativeLayout) RalsaVexScrollableBar.this.findViewById(R.id.containerRecycler);
  }

  @Override
  public void startDrag(RecyclerView.ViewHolder viewHolder) {
    // touchHelper is null until initRecycler has run.
    touchHelper.startDrag(viewHolder);
  }

  @Override
  protected void onAttachedToWindow() {
    Log.d("FavoritesView", "onAttachedToWindow ");
    super.onAttachedToWindow();
    GlobalEventBus.register(this);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    GlobalEventBus.unregister(this);
    Log.d("FavoritesView", "onDetachedFromWindow ");
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Deferred because initRecycler reads the recycler's measured width, which is 0 before
    // measurement.
    ViewUtils.runAfterLayout(this, new Runnable() {
      @Override
      public void run() {
        initRecycler();
      }
    });
  }

  /**
   * Holds a list of quick options.
   */
  public static class OptionHolder {
    public List<QuickOption> options;

    public OptionHolder(List<QuickOption> options) {
      this.options = options;
    }
  }
}
