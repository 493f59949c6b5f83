/*
 * Builds the navigation drawer's menu list and ties a DrawerLayout, an ActionBarDrawerToggle and
 * the shared EventBus instance together. Menu rows come from the settings_array string resource. A
 * tap on a row becomes a DrawerItemEvent carrying the row index minus one. The toggle's callbacks
 * record the drawer's status in AppState. The host must call setUp before anything that touches
 * drawerLayout, because setUp is the only place that field is assigned. Two annotated methods take
 * a DrawerCommand or a DrawerStateEvent, and onAttach and onDetach pass the fragment itself to the
 * bus's a and b.
 */
package com.privolor.keyboard.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.privolor.keyboard.DrawerState;
import com.privolor.keyboard.R;
import com.privolor.keyboard.log.Logger;
import com.privolor.keyboard.navigation.events.DrawerItemEvent;
import com.privolor.keyboard.events.AppEvents.DrawerEvent;
import com.privolor.keyboard.ui.AppState;
import com.privolor.keyboard.ui.adapter.DrawerListAdapter;
import com.privolor.keyboard.video.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the navigation drawer.
 * Relies on {@link EventBus} for communication with its clients.
 */
public class FragmentDrawer extends Fragment {

    /**
     * Created in setUp and null until then; setDrawerIndicatorEnabled checks for that.
     */
    public android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    private RecyclerView drawerList;
    private DrawerListAdapter adapter;
    /**
     * View found in the activity by the id given to setUp; the runnable that setUp posts passes it
     * to drawerLayout.h.
     */
    private View drawerContainer;
    /**
     * Assigned only in setUp; setDrawerLocked, onDrawerCommand, onDrawerState and row taps use it
     * without a null check.
     */
    private DrawerLayout drawerLayout;
    /**
     * Set to true the first time the toggle's a callback runs and never reset; with isFirstCreate
     * it decides whether setUp's posted runnable calls h on the container.
     */
    private boolean hasOpened = false;
    /**
     * True when onCreate got no saved Bundle, false when the fragment is re-created from saved
     * state.
     */
    private boolean isFirstCreate;

    /**
     * Copies settings_array into a new list in resource order, so list index matches resource
     * index; an empty array gives an empty list. getResources needs the fragment to be attached to
     * an activity.
     */
    public List<String> getMenuItems() {
        List<String> data = new ArrayList<>();
        final String[] titles = getResources().getStringArray(R.array.settings_array);
        for (int i = 0; i < titles.length; i++) {
            data.add(titles[i]);
        }
        return data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstCreate=savedInstanceState==null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // container itself.
        return inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    }

    @Override
    public void onViewCreated(View layout, Bundle b) {
        drawerList = (RecyclerView) layout.findViewById(R.id.drawerList);
        // The adapter gets the same list that getMenuItems builds, so row positions match resource
        // indices.
        adapter = new DrawerListAdapter(getActivity(), getMenuItems());
        drawerList.setAdapter(adapter);
        drawerList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Rows are not given click listeners; RecyclerTouchListener finds the row under the finger
        // and reports it here.
        drawerList.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), drawerList, new DrawerItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position counts from 0, so the event gets -1 for the first row and 2 for the
                // fourth row (position 3).
                Logger.log("FragmentDrawer", "onClick " + position);

                    // Close drawer when click on any menu item
                    drawerLayout.g(Gravity.START);
                    // Send the position shifted down by one
                    EventBus.getInstance().c(new DrawerItemEvent(position - 1));

            }

            // Long presses reach this listener but do nothing.
            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any exception from the bus's a is swallowed, so attaching goes ahead whatever the bus
        // does.
        try {
            EventBus.getInstance().a(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Exceptions from the bus's b are likewise swallowed.
            EventBus.getInstance().b(this);
        } catch (Exception e) {
        }
    }

    /**
     * Passes LOCK_MODE_LOCKED_CLOSED to drawerLayout.a when locked is true and LOCK_MODE_UNLOCKED
     * otherwise; setUp must have run first.
     */
    public void setDrawerLocked(boolean locked) {
        Log.d("FragmentDrawer","setLocked "+locked);
        if (locked) {
            drawerLayout.a(android.support.v4.widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            drawerLayout.a(android.support.v4.widget.DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * If forceOpen is true, the posted runnable calls h on the container whatever hasOpened and
     * isFirstCreate hold.
     */
    public void setUp(FragmentActivity activity, int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar, View.OnClickListener listener, boolean forceOpen) {
        Log.d("FragmentDrawer","actionBar drawer setUp");

        // fragmentId is resolved through the activity, so it must name a view in the activity's
        // layout.
        drawerContainer = activity.findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        // The two string resources are the toggle's open and close content descriptions.
        drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(activity, drawerLayout, toolbar, R.string.common_open_on_phone, R.string._new) {
            @Override
            public void a(View drawerView) {
                super.a(drawerView);
                if (!hasOpened) {
                    hasOpened = true;
                }
                if (activity != null) {
                    activity.supportInvalidateOptionsMenu();
                    AppState.getInstance().drawerStatus = AppState.DrawerStatusValue.Opened;

                }
                // Each run of this callback sends a DrawerEvent of type openDrawer to the bus's c,
                // not only the first run.
                EventBus.getInstance().c(new DrawerEvent(DrawerEvent.DrawerEventType.openDrawer));
            }

            @Override
            public void b(View drawerView) {
                super.b(drawerView);
                // This callback only records Closed; it sends nothing to the bus.
                activity.supportInvalidateOptionsMenu();
                AppState.getInstance().drawerStatus = AppState.DrawerStatusValue.Closed;
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // slideOffset runs from 0 (closed) to 1 (open), so the toolbar's alpha fades from
                // 1 to 0.5; at 0.4 it is 0.8.
                toolbar.setAlpha(1 - slideOffset / 2);
                // Each slide step sets Sliding; only the a and b callbacks set Opened or Closed.
                AppState.getInstance().drawerStatus = AppState.DrawerStatusValue.Sliding;
            }
        };
        // The toggle goes to drawerLayout.a, then gets a(true) and the caller's navigation click
        // listener; setDrawerIndicatorEnabled later calls the same a(boolean).
        this.drawerLayout.a(drawerToggle);
        drawerToggle.a(true);
        drawerToggle.setToolbarNavigationClickListener(listener);
        // post queues the runnable on the UI thread, so it runs after setUp has returned and the
        // toggle is fully configured.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.a();
                // A re-created fragment that has not opened yet calls h; a fresh create skips it
                // unless forceOpen is set, and if both conditions hold, h is called twice.
                if (!hasOpened && !isFirstCreate) {
                    FragmentDrawer.this.drawerLayout.h(drawerContainer);
                }
                if(forceOpen) {
                    FragmentDrawer.this.drawerLayout.h(drawerContainer);
                }
            }
        });
    }

    public void setDrawerIndicatorEnabled(boolean enabled) {
        // Does nothing before setUp has created the toggle.
        if(drawerToggle!=null){
            drawerToggle.a(enabled);
        }
    }

    @com.b.a.h
    public void onDrawerCommand(DrawerCommand command) {
        // Only CLOSE is tested, so OPEN and any other value fall through to f(Gravity.START);
        // CLOSE calls b with false as its second argument.
        if (command == DrawerCommand.CLOSE) {
            drawerLayout.b(Gravity.START, false);
        } else {
            drawerLayout.f(Gravity.START);
        }
    }

    @com.b.a.h
    public void onDrawerState(DrawerStateEvent event) {
        // The answer is written into the DrawerState object the sender supplied, not returned.
        event.state.setOpen(drawerLayout.h(Gravity.START));
    }

////////////////////////////////////////////////////////////////
// Nested Classes
////////////////////////////////////////////////////////////////

    public static class DrawerStateEvent {
        /**
         * Filled in by onDrawerState.
         */
        public DrawerState state;

        public DrawerStateEvent(DrawerState mState) {
            state = mState;
        }
    }

    public enum DrawerCommand {OPEN, CLOSE}

    /**
     * Turns raw touches on a RecyclerView into row clicks and long presses for a
     * DrawerItemListener, using a GestureDetector.
     */
    static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private FragmentDrawer.DrawerItemListener listener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final FragmentDrawer.DrawerItemListener listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes the detector's onTouchEvent return true on the lifting
                    // event of a tap, which is what triggers onItemClick in a.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // A press that lands between rows finds no child and is dropped.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onItemLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean a(RecyclerView rv, MotionEvent e) {
            // child and listener are checked before the detector, so the detector never sees
            // touches that miss every row; the method returns false in every case.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(child, rv.getChildPosition(child));
            }
            return false;
        }

        @Override
        public void b(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    /**
     * Positions are row indices from getChildPosition, counted from 0.
     */
    public interface DrawerItemListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

}
