/*
 * Navigation drawer fragment: it lists the settings names with icons from a subclass and reports
 * taps through a global event bus. onAttach registers it on the bus and onDetach unregisters it,
 * so bus events reach it only while attached. The host must call setUp to hand over the
 * DrawerLayout and build the toolbar toggle. Until then mDrawerLayout is null, and drawer
 * commands, state queries, setLocked and item taps would throw. The toggle callbacks keep
 * AppState.drawerState current as Closed, Sliding or Opened.
 */
package com.privolor.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.app.AppState;
import com.privolor.gdpr.GDPRHelper;
import com.privolor.keyboard.R;
import com.privolor.navigation.events.DrawerSelectEvent;
import com.privolor.statistics.UserActions;
import com.privolor.ui.adapter.DrawerAdapter;
import com.privolor.utils.DrawerStateCallback;
import app.util.GlobalEventBus;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragmentDrawer extends Fragment {
    private static final String TAG = "FragmentDrawer";

    private View mContainer;
    /**
     * Null until setUp runs; setDrawerIndicatorEnabled checks for that.
     */
    public ActionBarDrawerToggle mDrawerToggle;
    /**
     * Assigned only in setUp and used elsewhere without a null check.
     */
    private DrawerLayout mDrawerLayout;
    private RecyclerView mRecyclerDrawer;
    private DrawerAdapter mAdapter;

    private boolean mFromSavedInstanceState;
    /**
     * Becomes true on the first open and is never reset.
     */
    private boolean isSDrawerSetup = false;

    public DrawerAdapter getAdapter() {
        return mAdapter;
    }

    // Obtains data to be displayed in the drawer
    public List<String> getData() {
        // One entry per element of settings_array, in resource order, handed to the adapter with
        // the icon array.
        List<String> data = new ArrayList<>();
        String[] settings = getResources().getStringArray(R.array.settings_array);
        for (String settingName : settings) {
            data.add(settingName);
        }

        return data;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Exceptions from the bus are swallowed so attaching never fails because of registration.
        try {
            // Register the fragment with the event bus
            GlobalEventBus.getBus().register(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFromSavedInstanceState = savedInstanceState == null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view itself.
        return inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Mirrors onAttach; unregister errors are ignored.
        try {
            GlobalEventBus.getBus().unregister(this);
        } catch (Exception ignored) {
        }
    }

    public enum DrawerCommand {OPEN, CLOSE}

    @app.events.Subscribe
    // Opens or closes the drawer based on the selected command
    public void onDrawerCommand(DrawerCommand event) {

        // Only CLOSE takes the first branch, which calls e with START and false; OPEN goes to K
        // with START.
        if (event == DrawerCommand.CLOSE)
            mDrawerLayout.e(Gravity.START, false);
        else {
            mDrawerLayout.K(Gravity.START);
        }
    }

    /**
     * A query event: the poster supplies a callback, and the subscriber answers it with the
     * drawer's state.
     */
    public static class DrawerStateEvent {
        public DrawerStateCallback callback;

        public DrawerStateEvent(DrawerStateCallback callback) {
            this.callback = callback;
        }
    }

    @app.events.Subscribe
    public void onDrawerState(DrawerStateEvent event) {
        // Passes the result of C for the START edge to the callback; a null callback throws.
        event.callback.finish(mDrawerLayout.C(Gravity.START));
    }

    /**
     * Drawable ids matched with getData entries and passed to the adapter.
     */
    protected abstract int[] getIcons(Context context);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Passed to the adapter so GDPR users get their variant of the list.
        boolean isGdpr = GDPRHelper.isGdprUser(getContext());

        mRecyclerDrawer = view.findViewById(R.id.drawerList);
        mAdapter = new DrawerAdapter(getActivity(), getData(), getIcons(view.getContext()), isGdpr);
        mRecyclerDrawer.setAdapter(mAdapter);
        mRecyclerDrawer.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A single touch listener on the list turns taps into positions, so rows need no click
        // handlers of their own.
        mRecyclerDrawer.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerDrawer, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // d is called on the START edge before the selection event is posted.
                mDrawerLayout.d(Gravity.START);
                // The posted index is one below the row position, so a tap on row 3 posts 2 and a
                // tap on row 0 posts -1.
                GlobalEventBus.getBus().post(new DrawerSelectEvent(position - 1));
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Consume clicks on the fragment so they don't reach the views behind it
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                return;
            }
        });
    }

    /**
     * Safe to call before setUp; it does nothing then.
     */
    public void setDrawerIndicatorEnabled(boolean enabled) {
        if (mDrawerToggle != null)
            mDrawerToggle.setDrawerIndicatorEnabled(enabled);
    }

    /**
     * true passes LOCK_MODE_LOCKED_CLOSED to U, and false passes LOCK_MODE_UNLOCKED.
     */
    public void setLocked(boolean lock) {
        String message = "setLocked " + lock;
        if (lock)
            mDrawerLayout.U(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        else
            mDrawerLayout.U(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * fragmentId names the drawer's container in the activity layout. clickListener handles
     * toolbar navigation taps while the indicator is off. setupActionBarDrawerToggle decides
     * whether M is called on that container once setup finishes.
     */
    public void setUp(final FragmentActivity activity, int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar, View.OnClickListener clickListener, boolean setupActionBarDrawerToggle) {
        String message = "actionBar drawer setUp " + setupActionBarDrawerToggle;
        // Find a reference to the fragment container in the Drawer base layout
        mContainer = activity.findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // The toggle subclass keeps AppState.drawerState and the options menu in step with the
        // drawer.
        mDrawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar, com.facebook.ads.R.string.common_open_on_phone, R.string._new) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Rebuilds the options menu so its items can reflect the drawer state.
                activity.supportInvalidateOptionsMenu();
                AppState.getInstance().drawerState = AppState.DrawerState.Closed;
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isSDrawerSetup) {
                    isSDrawerSetup = true;
                }

                if (activity != null) {
                    activity.supportInvalidateOptionsMenu();
                    AppState.getInstance().drawerState = AppState.DrawerState.Opened;
                }
                // Every open posts an openDrawer user action for statistics.
                GlobalEventBus.getBus().post(new UserActions.Action(UserActions.Action.Type.openDrawer));
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Fades the toolbar as the drawer slides: offset 0 gives alpha 1, and a fully open
                // drawer (offset 1) gives alpha 0.5.
                if (toolbar != null)
                    toolbar.setAlpha(1 - (slideOffset / 2));
                // Each slide frame sets Sliding; the Opened or Closed callbacks replace it once
                // the motion ends.
                AppState.getInstance().drawerState = AppState.DrawerState.Sliding;
            }
        };

        // Configure the drawer layout to add the toggle behavior
        mDrawerLayout.T(mDrawerToggle);
        // While the indicator is on, the toolbar shows the toggle icon; the navigation click
        // listener is used only after the indicator is turned off.
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerToggle.setToolbarNavigationClickListener(clickListener);
        // Posting defers syncState until after the current layout pass, when the drawer's open or
        // closed state has settled.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();     // this is for the hamburger

                // Open the drawer on the container if requested
                if (setupActionBarDrawerToggle)
                    mDrawerLayout.M(mContainer);
            }
        });
    }

    /* Way to receive click events from the list of items in the drawer */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /* And implement that interface to define a helper class for handling touch interaction */
    static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        /**
         * Decides whether a touch sequence was a tap or a long press.
         */
        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes the detector report the up event of a tap, which is
                    // what triggers onClick below.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Fires from the detector while the finger is still down, for the row under
                    // the press point.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Every event is fed to the detector; onClick runs only when a finished tap lands on a
            // row.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Always false, so the RecyclerView keeps scrolling and its rows still get touches; as
            // a result the onTouchEvent below is never called.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
}
