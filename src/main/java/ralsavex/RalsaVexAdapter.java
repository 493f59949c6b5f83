/*
 * Binds a list of QuickOption entries to icon cells in a RecyclerView, giving each option type its
 * own icon and click action. Browser, calendar and contacts clicks start activities, gifs opens
 * the emoji panel, and cleaner, web search and clipboard clicks post events on the global event
 * bus. As the ItemTouchAdapter, it applies drag moves to the shared options list, posts the new
 * order and saves it. The cleaner cell shows the used-memory percentage and a red badge, hidden
 * for six hours after a click, with the last click time kept in default shared preferences.
 * Binding the first item also sets the RecyclerView's layout height.
 */
package ralsavex;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privolor.helper.NetworkUtils;
import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.keyboard.InputViewController;
import com.privolor.keyboard.quickoptionsbar.QuickOption;
import com.privolor.keyboard.ui.widget.QuickAppsLayout;
import com.privolor.keyboard.ui.widget.RalsaVexScrollableBar;

import app.logging.CrashLogger;
import app.util.GlobalEventBus;
import analytics.AnalyticsEvent;
import stats.Stats;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class RalsaVexAdapter extends RecyclerView.Adapter<RalsaVexAdapter.ViewHolder> implements ItemTouchAdapter {

    /**
     * lastClickKey names the preference holding the last cleaner click in whole seconds;
     * cleanerKey, webSearchKey, browserKey, calendarKey, contactsKey, clipboardKey and gifsKey are
     * passed to logIconClick as the clicked icon's name.
     */
    public static String memTotalKey = "MemTotal";
    public static String memFreeKey = "MemFree";
    public static String lastClickKey = "last_click";

    public static String cleanerKey = "cleaner";
    public static String webSearchKey = "web_search";
    public static String browserKey = "browser";
    public static String calendarKey = "calendar";
    public static String contactsKey = "contacts";
    public static String clipboardKey = "clipboard";
    public static String searchDoneKey = "search_done";
    public static String gifsKey = "gifs";

    boolean expanded = false;
    /**
     * Last computed used-memory percentage; 0 means no reading has succeeded yet, which makes the
     * cleaner bind query memory again.
     */
    int cachedMemoryPercent = 0;
    RecyclerView recyclerView;

    private Context context;
    /**
     * Read on every cleaner bind; starts true, is set by updateCleanerVisibility and is cleared by
     * a cleaner click.
     */
    private boolean cleanerVisible  = true;
    /**
     * Kept by reference, so drag swaps and dismissals change the caller's list in place.
     */
    public List<QuickOption> options;

    private final DragStartListener dragStartListener;


    public static final ArrayList<String> colors = new ArrayList<>();
    static {
        colors.add("#D32F2F"); // dark red
        colors.add("#1976D2");
          colors.add("#1976D2");
        colors.add("#FFA000"); // dark yellow
        colors.add("#3949AB"); // indigo
        colors.add("#00796B");
        colors.add("#F4511E");
        colors.add("#722A8F");
        colors.add("#059DE1");
        colors.add("#D81B60"); // red
    }

    /**
     * The context taken here is later replaced by onCreateViewHolder with the parent's context.
     */
    public RalsaVexAdapter(RecyclerView recyclerView, List<QuickOption> options, DragStartListener dragStartListener) {
        this.context = recyclerView.getContext();
        this.dragStartListener = dragStartListener;
        this.options = options;
        this.recyclerView = recyclerView;
    }

    /**
     * Sizes the RecyclerView from one measured item: more than four options get two rows,
     * otherwise one. For example, a 100px item at density 2 gives 2 * 100 + 80 = 280px or 100 +
     * 40 = 140px.
     */
    private void adjustRecyclerHeight(View view) {
        // Unspecified constraints give the item's natural height, independent of the
        // RecyclerView's current bounds.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int itemHeight = view.getMeasuredHeight();

        // Both branches replace the RecyclerView's layout params outright, so earlier rules or
        // margins are dropped; each keeps it below the view with id handler.
        if (options.size() > 4) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight * 2 + dpToPixels(40));
            params.addRule(RelativeLayout.BELOW, R.id.handler);
            this.recyclerView.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight + dpToPixels(20));
            params.addRule(RelativeLayout.BELOW, R.id.handler);
            this.recyclerView.setLayoutParams(params);
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // Later entries shift down one place: removing index 1 of [A, B, C] leaves [A, C].
        options.remove(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps the two entries rather than shifting those between them: moving 0 to 2 in one call
        // turns [A, B, C] into [C, B, A], so an ordered move only results when calls come one
        // neighbor at a time.
        Collections.swap(options, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);

        // Post the reordered list to the scrollable options bar
        RalsaVexScrollableBar.OptionHolder holder = new RalsaVexScrollableBar.OptionHolder(options);
        // Posted after notifyItemMoved, and the list is then saved through QuickOption.saveOptions
        // on every step of a drag, not only when it ends.
        GlobalEventBus.getBus().post(holder);

        QuickOption.saveOptions(context, options);

        // Always reports success; RalsaVexTouchCallback.onMove does not read the result.
        return true;
    }


    /**
     * Returns used memory as a whole percent of the total and caches it. For example, availMem 1.5
     * GB of totalMem 4 GB gives 37.5 percent free, truncated to 37, so 63 is returned. On any
     * exception it logs and returns 0 while leaving the cache as it was.
     */
    protected int getMemoryUsagePercent() {
        try {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);

            // availMem and totalMem are both byte counts, so the ratio has no unit; holding one in
            // a double makes the division floating point, where two longs would give 0 for 1.5 GB
            // over 4 GB.
            double availableMegs = mi.availMem;

            long totalMegs = mi.totalMem;
            double percentAvail = availableMegs / totalMegs * 100.0;
            cachedMemoryPercent = 100 - (int) percentAvail;
            return cachedMemoryPercent;
        } catch(Exception exception) {
            Log.d("RalsaVexBar", "MemoryCheck error");
        }
        return 0;
    }

    /**
     * Scales by the logical density and rounds. For example, 20 dp at density 2 gives 40px.
     */
    public int dpToPixels(int dp) {
        Resources r = context.getResources();
        return Math.round(dp * r.getDisplayMetrics().density);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    protected SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns the current time as whole seconds since the epoch by formatting now to second
     * precision and parsing it back, which drops the milliseconds: 12:00:00.750 gives the same
     * value as 12:00:00.000. On a ParseException it returns 0.
     */
    public Long getCurrentTimeSeconds() {
        DateFormat d_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        d_format.setTimeZone(TimeZone.getDefault());
        String strGetDateTimes = d_format.format(new Date());


        Long time_diff = 0L;
        try {
            Date d_parse = d_format.parse(strGetDateTimes);

            time_diff = d_parse.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return time_diff;
    }

    /**
     * Logs an ICON_CLICK analytics event whose icon_clicked parameter is the given key.
     */
    public static void logIconClick(String iconName) {

        Bundle bundle = new Bundle();
        bundle.putString("icon_clicked", iconName);
        AnalyticsEvent.logEventWithParams(Stats.StatEvents.ICON_CLICK, bundle);
    }

    /**
     * Returns 0 when no cleaner click has been saved yet.
     */
    public long getLastClickTime() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        return preferences.getLong(lastClickKey, 0);
    }

    /**
     * Badge rule: no saved click means visible; otherwise visible only when more than 6 hours
     * (21600 s) have passed. With a click saved at 1000 s, the badge stays hidden at 22600 s and
     * shows at 22601 s. The early return for the unsaved case skips notifyDataSetChanged.
     */
    public void updateCleanerVisibility() {

        if (getLastClickTime() == 0) {
            cleanerVisible = true;
            return;
        }

        // Set visiblity if last cleaner was clicked more than 6 hours ago
        if (getCurrentTimeSeconds() > getLastClickTime() + (60 * 60 * 6)) {
            cleanerVisible = true;
        } else {
            cleanerVisible = false;
        }

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        QuickOption option = options.get(position);

        // Holders are recycled, so each case sets the icon, the badge visibility and the click
        // listener, or a previous option's state would remain on the cell.
        switch (option.getOption()) {
            case Browser:
                holder.icon.setImageResource(R.drawable.browser_icon);
                holder.redCircleContainer.setVisibility(View.INVISIBLE);

                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // FLAG_ACTIVITY_NEW_TASK is needed because the view's context need not
                            // be an Activity; any failure, such as no app handling the URL, goes
                            // to CrashLogger and the click is not logged.
                            String searchTerm = "http://www.google.com";
                            Uri uri = Uri.parse(searchTerm);
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
                            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            view.getContext().startActivity(myIntent);


                            RalsaVexAdapter.logIconClick(browserKey);
                        } catch (Exception e) {
                            CrashLogger.recordException(e);
                        }
                    }
                });
                break;

            case Calendar:
                holder.icon.setImageResource(R.drawable.calendar_icon);
                holder.redCircleContainer.setVisibility(View.INVISIBLE);

                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            try {
                            Intent intent = new Intent(Intent.ACTION_INSERT)
                                    .setData(CalendarContract.Events.CONTENT_URI);
                            // Starts the insert screen only if some activity resolves the intent,
                            // but logs the click either way.
                            if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                view.getContext().startActivity(intent);
                            }

                            RalsaVexAdapter.logIconClick(calendarKey);
                        } catch (Exception e) {
                            CrashLogger.recordException(e);
                        }
                    }
                });
                break;
            case Contacts:
                holder.icon.setImageResource(R.drawable.contacts_icon);
                holder.redCircleContainer.setVisibility(View.INVISIBLE);

                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Starts from the adapter's stored context rather than the view's; a
                            // failure is recorded and the click is not logged.
                            context.startActivity(intent);

                            RalsaVexAdapter.logIconClick(contactsKey);
                        } catch (Exception e) {
                            CrashLogger.recordException(e);
                        }
                    }
                });
                break;
            case Cleaner:
                holder.icon.setImageResource(R.drawable.memoryclean_icon);
                // The badge follows cleanerVisible as it was at bind time; the click listener
                // below also hides it directly on the clicked holder.
                if (cleanerVisible) {
                    holder.redCircleContainer.setVisibility(View.VISIBLE);
                } else {
                    holder.redCircleContainer.setVisibility(View.INVISIBLE);
                }

                // Once a nonzero value is cached it is reused on every bind, so the figure changes
                // only when getMemoryUsagePercent runs again.
                if (cachedMemoryPercent != 0) {
                    holder.percentage.setText(String.valueOf(cachedMemoryPercent));
                } else {
                    holder.percentage.setText(String.valueOf(getMemoryUsagePercent()));
                }

                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // onCleanerClick posts the event and saves the click time; the badge is
                        // hidden here at once without waiting for updateCleanerVisibility.
                        onCleanerClick();
                        holder.redCircleContainer.setVisibility(View.INVISIBLE);
                        cleanerVisible = false;

                        RalsaVexAdapter.logIconClick(cleanerKey);
                    }
                });

                break;
            case WebSearch:
                holder.redCircleContainer.setVisibility(View.INVISIBLE);
                holder.icon.setImageResource(R.drawable.websearch_icon);

                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        onWebSearchClick();
                        RalsaVexAdapter.logIconClick(webSearchKey);
                    }
                });

                break;

            case Clipboard:
                holder.icon.setImageResource(R.drawable.clipboard_icon_qob);
                holder.redCircleContainer.setVisibility(View.INVISIBLE);

                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        onClipboardClick();
                        RalsaVexAdapter.logIconClick(clipboardKey);
                    }
                });
                break;

            case Gifs:
                holder.icon.setImageResource(R.drawable.gif_icon);
                holder.redCircleContainer.setVisibility(View.INVISIBLE);

                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                             try {
                            // Offline, it only shows a toast and nothing is logged; online, it
                            // opens the emoji panel through the InputViewController instance and
                            // logs the click.
                            if(!NetworkUtils.isOnline(context))
                                NetworkUtils.showNoInternetToast(context);
                            else {
                                InputViewController.getInstance().showEmojiPanel();
                                logIconClick(gifsKey);
                            }
                        } catch (Exception e) {
                            CrashLogger.recordException(e);
                        }
                    }
                });
                break;

        }

        // Dims the icon to alpha 125 of 255 while pressed and restores 255 on release or cancel.
        // Returning false leaves the event unconsumed, so the click listener still fires.
        holder.icon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: ((ImageView) view).setImageAlpha(125);
                        view.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: ((ImageView) view).setImageAlpha(255);
                        view.invalidate();
                        break;
                        default:
                            break;
                }

                return false;
            }
        });

        // Only binding position 0 resizes the list, using that holder's item view as the sample
        // height.
        if (position == 0) {
            adjustRecyclerHeight(holder.itemView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Later uses of context, such as dpToPixels, preference access and the contacts launch,
        // get this parent's context.
        context = parent.getContext();

        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_quick_options, parent, false);
        return new ViewHolder(view);


    }

    /**
     * Posts a TypeEvent with code 1 on the global bus, then saves the click time in seconds so
     * updateCleanerVisibility hides the badge for six hours.
     */
    protected void onCleanerClick() {
        GlobalEventBus.getBus().post(new QuickAppsLayout.TypeEvent(1));

        saveLastClickTime(getCurrentTimeSeconds());
    }

    /**
     * Only posts a TypeEvent with code 7 on the global bus.
     */
    protected void onClipboardClick() {
        GlobalEventBus.getBus().post(new QuickAppsLayout.TypeEvent(7));
    }

    /**
     * Only posts a TypeEvent with code 3 on the global bus.
     */
    protected void onWebSearchClick() {
        GlobalEventBus.getBus().post(new QuickAppsLayout.TypeEvent(3));
    }

    /**
     * Stores the flag and rebinds every item.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;

        notifyDataSetChanged();
    }

    /**
     * Written asynchronously with apply(); getLastClickTime reads this key from the default
     * preferences, the same store getPreferences returns.
     */
    public void saveLastClickTime(long clickTime) {
        getPreferences(context).edit().putLong(lastClickKey, clickTime).apply();
    }

    /**
     * The selection callbacks do nothing visual here; RalsaVexTouchCallback.clearView restores
     * the alpha itself.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
        /**
         * Looked up once per holder; percentage is only written when the cell shows the cleaner
         * option.
         */
        private final ImageView icon;
        private final View redCircleContainer;
        private final TextView percentage;


        public ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.imgView);
            redCircleContainer = view.findViewById(R.id.containerRedCircle);
            percentage = view.findViewById(R.id.percentage);
        }

        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
        }
    }
}
