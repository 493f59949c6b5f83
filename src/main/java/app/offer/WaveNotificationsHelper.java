/*
 * Decides when to show server-defined notifications, picks which one, loads its images and posts
 * it. `initialize` sets up a daily alarm aimed at `WaveNotificationsDailyChecker` and a one-time
 * network job. `selectNextNotification` picks from today's stored set. Either of two image
 * pipelines then fetches the pictures and posts notification id 2 on the "wave_announcements"
 * channel: chained Picasso `Target`s in `createNotification`, or RxJava in
 * `createReactiveNotification`. After posting, every notification already due today is flagged
 * shown in the stored set and an analytics event is logged, so the next selection skips it. State
 * lives in `MultiprocessPreferences` keys and in two static target fields that hold the pending
 * Picasso callbacks.
 */
package app.offer;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.work.BackoffPolicy;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;

import androidx.palette.graphics.Palette;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.privolor.feature.wavenotifications.WaveNotificationsDailyChecker;
import com.privolor.feature.wavenotifications.WaveNotificationsWorker;
import com.privolor.feature.wavenotifications.model.TextContent;
import com.privolor.feature.wavenotifications.model.WaveNotification;
import com.privolor.feature.wavenotifications.model.WaveNotificationSet;
import com.privolor.helper.MultiprocessPreferences;
import com.privolor.keyboard.R;
import com.privolor.ui.activity.MainActivity;


import config.ServerUrl;

import io.reactivex.disposables.CompositeDisposable;

import app.logging.CrashLogger;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.util.StringUtils;

import androidx.work.Constraints;
import androidx.work.WorkManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class WaveNotificationsHelper
{

    private static final String TAG = "WaveNotificationsHelper";
    /**
     * Current day and iteration are stored as ints and read back with default 0 when never
     * written.
     */
    private static final String PREF_KEY_CURRENT_DAY = "current_day";
    private static final String PREF_KEY_ITERATION = "iteration";
    private static final String PREF_KEY_LAST_UPDATE_REQUEST = "key_pref_last_update_request";
    /**
     * This key is only read here to attach the saved set's JSON to crash reports when a
     * notification has no text.
     */
    private static final String PREF_KEY_SAVED_NOTIFICATIONS = "notifications_saved";
    /**
     * Image URLs are built as server base URL + "images/" + the file name held in the
     * notification, for example base + "images/" + cover.
     */
    private static final String IMAGE_PATH = "images/";
    /**
     * This asset file is parsed by `loadNotificationSet`.
     */
    private static final String NOTIFICATIONS_FILENAME = "notifications.json";

    /**
     * First stage of the callback chain used by `createNotification`: the icon loads first, and
     * only its success starts the cover load.
     */
    private static class IconLoadTarget implements Target
    {
        private NotificationData data;

        IconLoadTarget(NotificationData data)
        {
            this.data = data;
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable)
        {

        }

        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from)
        {
            Log.d(TAG, "onBitmapLoaded - icon");
            data.icon = bitmap;

            // The new cover target is stored in a static field before `into()` so that something
            // in this class keeps referring to it while Picasso loads.
            WaveNotificationsHelper.setCoverTarget(new WaveNotificationsHelper.CoverLoadTarget(data) );
            Picasso.get().load(ServerUrl.getBaseUrl(data.context)  + WaveNotificationsHelper.IMAGE_PATH + data.notification.cover)
			.into(WaveNotificationsHelper.getCoverTarget());
        }

        /**
         * On icon failure the cover is never requested, no notification appears and both static
         * targets are released.
         */
        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable)
        {
            Log.d(TAG, "onBitmapFailed - cover");
            clearTargets();
        }
    }

    /**
     * Second stage of the chain: it runs only after the icon loaded, and on success it posts the
     * notification.
     */
    private static class CoverLoadTarget implements Target
    {

        private NotificationData data;

        public CoverLoadTarget(NotificationData data)
        {
            this.data = data;
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable)
        {

        }

        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from)
        {
            Log.d(TAG, "onBitmapLoaded - cover");
            data.cover = bitmap;

            // The cover bitmap is passed as `bmpPreview`, so it becomes the big picture and the
            // icon becomes the large icon.
            showNotificationWithBitmaps(data.context, data.notification, data.mode, data.title, data.subtitle, data.icon, bitmap);

            // Releasing the targets after posting lets the next `createNotification` start with
            // empty fields.
            clearTargets();
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable)
        {
            Log.d(TAG, "onBitmapFailed - icon");

            clearTargets();
        }
    }

    /**
     * Carries one notification's inputs between asynchronous steps. `mode` is set only by
     * `createNotification`, so the reactive path leaves it 0. `preview` and `palette` are filled
     * only by the reactive path.
     */
    private static class NotificationData
    {
        Context context;
        WaveNotification notification;
        String title;
        String subtitle;
        int mode;

        Bitmap icon;
        Bitmap cover;
        Bitmap preview;
        Palette palette;
    }

    /**
     * These thin wrappers route every key in this class through `MultiprocessPreferences`, so
     * readers and writers use the same store.
     */
    public static void savePrefString(Context context, String key, String value)
    {
        MultiprocessPreferences.getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getPrefString(Context context, String key, String defaultValue)
    {
        return MultiprocessPreferences.getPreferences(context).readString(key, defaultValue);
    }

    public static void savePrefInt(Context context, String key, int value)
    {
        MultiprocessPreferences.getPreferences(context).edit().putInt(key, value).apply();
    }

    public static int getPrefInt(Context context, String key, int defaultValue)
    {
        return MultiprocessPreferences.getPreferences(context).readInt(key, defaultValue);
    }

    public static void saveIteration(int val, Context context)
    {
        savePrefInt(context, PREF_KEY_ITERATION, val);
    }

    public static int getCurrentDay(Context context)
    {
        return getPrefInt(context, PREF_KEY_CURRENT_DAY, 0);
    }

    public static int getIteration(Context context)
    {
        return getPrefInt(context, PREF_KEY_ITERATION, 0);
    }

    public static void saveCurrentDay(int val, Context context)
    {
        savePrefInt(context, PREF_KEY_CURRENT_DAY, val);
    }

    /**
     * Stored as a long with default 0L when absent.
     */
    public static void saveLastUpdateRequest(Context context, long value)
    {
        MultiprocessPreferences.getPreferences(context).edit().putLong(PREF_KEY_LAST_UPDATE_REQUEST, value).apply();
    }
    public static long getLastUpdateRequest(Context context)
    {
        return MultiprocessPreferences.getPreferences(context).readLong(PREF_KEY_LAST_UPDATE_REQUEST, 0L);
    }

    /**
     * Clears the `shown` flag on every notification in the stored set and saves it back, so
     * `selectNextNotification` can return those notifications again.
     */
    public static void resetShownNotifications(Context context)
    {
        WaveNotificationSet notificationSet = WaveNotificationsDailyChecker.getNotificationSet(context);
        for (WaveNotification notif : notificationSet.notifications)
        {
            notif.shown = false;
        }
        WaveNotificationsDailyChecker.saveNotificationSet(context, notificationSet);
    }

    /**
     * Returns true while the flag is absent or still "yes"; `initialize` writes "no", so this
     * turns false after the first initialization.
     */
    public static boolean isJustInstalled(Context context)
    {
        String result = WaveNotificationsHelper.getPrefString(context, "just_installed_verification_notifs", "yes");
        return "yes".equals(result);
    }

    /**
     * Any failure while building or logging the event is logged and reported, so analytics never
     * interrupts the display path that calls it.
     */
    private static void sendFirebaseEvent(Context context, String event, String action, WaveNotification notification)
    {
        try
        {
            Bundle bundle = buildAnalyticsBundle(action, notification);
            FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
        } catch (Exception e)
        {
            Log.e(TAG, "sendFirebaseEvent", e);
            CrashLogger.recordException(e);
        }
    }

    /**
     * Copies the notification's type, day, time, title and action into string extras; the
     * notification must not be null.
     */
    public static Bundle buildAnalyticsBundle(String action, WaveNotification notification)
    {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("type", notification.type);
        bundle.putString("day", notification.day);
        bundle.putString("time", notification.time);
        bundle.putString("title", notification.getTitle());
        bundle.putString("shortname", notification.action);
        return bundle;
    }

    /**
     * Returns the `WaveNotification.EMPTY` sentinel instead of null whenever nothing qualifies.
     */
    public static WaveNotification selectNextNotification(Context context)
    {
        WaveNotification none = WaveNotification.EMPTY;

        WaveNotificationSet notificationSet = WaveNotificationsDailyChecker.getNotificationSet(context);

        // A recurrence of 0 disables everything; `loadNotificationSet` also returns 0 when its
        // asset is missing or unparsable.
        if (notificationSet.reccurence == 0)
        {
            Log.d(TAG, "No recurrence. Skipping.");
            return none;
        }

        // The check is strictly greater: with recurrence 3, iteration 3 still proceeds and
        // iteration 4 stops.
        if (WaveNotificationsHelper.getIteration(context) > notificationSet.reccurence)
        {
            Log.d(TAG, "recurrence exceeded");
            return none;
        }

        ArrayList<WaveNotification> notificationsToday = WaveNotificationsDailyChecker.getTodaysNotifications(context);
        ArrayList<WaveNotification> notificationsToShow = new ArrayList<>();
        if (notificationsToday != null && notificationsToday.size() > 0)
        {
            long now = System.currentTimeMillis();
            for (WaveNotification notification : notificationsToday)
            {
                // The date part is built from today's fields without zero padding, e.g.
                // "5/3/<year> " + "14:30". Joda's numeric parsing accepts one-digit day and month
                // for dd/MM. The result is interpreted in the default time zone. A `time` not in
                // HH:mm makes `parseDateTime` throw, and nothing here catches it.
                DateTimeFormatter format = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm");
                DateTime now2 = new DateTime(DateTimeZone.getDefault());
                String dateString = now2.getDayOfMonth()+"/"+now2.getMonthOfYear()+"/"+now2.getYear() + " " + notification.time;
                DateTime dt = format.parseDateTime(dateString);

                // A notification is due only once the current time is strictly past its scheduled
                // minute.
                if (now > dt.getMillis())
                {
                    notificationsToShow.add(notification);
                }
            }

            Log.d(TAG, "selectNextNotification - notificationsToShow: " + notificationsToShow.size());

            if (notificationsToShow.size() == 0)
            {
                Log.d(TAG, "selectNextNotification - nothing to show. Skipping.");
                return none;
            }

            // With several due, the last in list order is taken. The earlier due ones are never
            // shown separately, because `markDueNotificationsShown` later flags them all.
            int notifToShowIndex = 0;
            if (notificationsToShow.size() > 1)
            {
                Log.d(TAG, "selectNextNotification - more then one notification, showing the last one");
                notifToShowIndex = notificationsToShow.size()-1;
            }

            WaveNotification notif = notificationsToShow.get(notifToShowIndex);

            // Only the chosen notification is checked. If it is already shown or unknown, the
            // method returns EMPTY without falling back to an earlier due entry.
            boolean openUnknownNotification = !WaveNotification.TYPES.contains(notif.type);

            boolean unknownAction = false;
            // Only the "app_screen" type also requires its action to be in
            // `WaveNotification.ACTIONS`; other types skip the action check.
            if ("app_screen".equals(notif.type))
            {
                unknownAction = !WaveNotification.ACTIONS.contains(notif.action);
            }

            if (notif.shown)
            {
                Log.d(TAG, "selectNextNotification - Already shown. Skipping.");
            } else
            if (openUnknownNotification)
            {
                Log.d(TAG, "selectNextNotification - Unknown type " + notif.type + ". Skipping.");
            } else
            if (unknownAction)
            {
                Log.d(TAG, "selectNextNotification - Unknown action " + notif.action + ". Skipping.");
            } else
            {
                Log.d(TAG, "selectNextNotification - Showing notification");
                return notif;
            }
            return none;
        }

        Log.d(TAG, "selectNextNotification - no notifications found today");


        return none;
    }

    /**
     * Builds the text for the device language and then starts the icon → cover chain. The
     * notification is posted later, from `CoverLoadTarget`, and nothing is shown if either image
     * fails.
     */
    public static void createNotification(Context context, WaveNotification notification, int mode)
    {
        Log.d(TAG, "createNotif");

        // This is the bare language code of the default locale, e.g. "de", matched exactly against
        // each entry's language.
        String appLang = Locale.getDefault().getLanguage();

        String title = "";
        String subtitle = "";
        for (TextContent textContent : notification.text_content)
        {
            if (appLang.equals(textContent.getLanguage()))
            {
                title = textContent.getTitle();
                subtitle = textContent.getSubtitle();
                break;
            }
        }

        // fallback
        if (StringUtils.isEmpty(title))
        {
            for (TextContent textContent : notification.text_content)
            {
                if ("en".equals(textContent.getLanguage()))
                {
                    title = textContent.getTitle();
                    subtitle = textContent.getSubtitle();
                    break;
                }
            }
        }

        // no text in any language: skip
        if (StringUtils.isEmpty(title) && StringUtils.isEmpty(subtitle))
        {
            Log.w(TAG, "createNotif - empty title & subtitle. Skipping.");

            Gson gson = new Gson();
            WaveNotificationSet notificationSet = new WaveNotificationSet();
            // The stored set JSON, or a serialized empty set when absent, is read only to enrich
            // the crash report.
            String notificationSetJSON = getPrefString(context, PREF_KEY_SAVED_NOTIFICATIONS, gson.toJson(notificationSet));
            CrashLogger.recordException(new Exception("WaveNotificationsHelper" + "createNotif - empty title & subtitle. Skipping. notificationSetJSON " + notificationSetJSON));
            return;
        }

        try
        {

            // `mode` is passed through to `showNotificationWithBitmaps`, which posts only for mode
            // 1.
            NotificationData data = new NotificationData();
            data.context = context;
            data.notification = notification;
            data.title = title;
            data.subtitle = subtitle;
            data.mode = mode;

            // The target is assigned to the static field before `into()`, so it stays referenced
            // until a callback clears it. The catch covers only exceptions thrown while building
            // the request; load failures arrive in `onBitmapFailed`.
            iconTarget = new IconLoadTarget(data);
            Picasso.get().load(ServerUrl.getBaseUrl(context)  + IMAGE_PATH + notification.icon).into(iconTarget);

        } catch (Exception e)
        {
            Log.e(TAG, "createNotif", e);
        }
    }

    /**
     * Only one chain is tracked at a time: a second `createNotification` before the first finishes
     * overwrites `iconTarget`.
     */
    private static IconLoadTarget iconTarget;
    private static CoverLoadTarget coverTarget;

    static CoverLoadTarget getCoverTarget() {
        return coverTarget;
    }

    static void setCoverTarget(CoverLoadTarget target) {
        coverTarget = target;
    }

    /**
     * Nulls both fields so the finished or failed targets can be collected.
     */
    static void clearTargets()
    {
        resetTargetFields();
    }

    private static void resetTargetFields()
    {
        if (iconTarget != null)
        {
            iconTarget = null;
        }
        if (coverTarget != null)
        {
            coverTarget = null;
        }
    }

    /**
     * The fixed request code 654654 with `FLAG_UPDATE_CURRENT` makes every call reuse one
     * `PendingIntent` and replace its extras with the latest notification. `FLAG_IMMUTABLE` is
     * added on API 31+, where Android requires a mutability flag. `NEW_TASK | CLEAR_TASK` restarts
     * `MainActivity` in a fresh task.
     */
    private static PendingIntent buildContentIntent(Context context, WaveNotification notification)
    {
        Intent intent;

        intent = new Intent(context, MainActivity.class );
        intent.putExtra("extra_notification_data", notification);
        intent.putExtra("extra_skip_startup_native", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        return PendingIntent.getActivity(context, 654654, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The channel is created on every call; on API 26+ re-creating an existing channel id does not
     * duplicate it. Both SDK branches post the same notification, and only for mode 1. Any other
     * mode posts nothing but still marks the due notifications shown and logs the "show" event.
     * The fixed id 2 replaces any earlier notification from this class.
     */
    public static void showNotificationWithBitmaps(Context context, WaveNotification notification, int mode, String title, String subtitle, Bitmap bmpIcon, Bitmap bmpPreview)
    {
        PendingIntent pendingIntent = buildContentIntent(context, notification);
        if (pendingIntent == null)
        {
            return;
        }

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelName = context.getString(R.string.wave_notifications_channel_name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("wave_announcements", channelName, importance);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            if (mode == 1) // big picture
            {
                mNotificationManager.notify(2, new NotificationCompat.Builder(context, "wave_announcements")
                        .setContentTitle(title)
                        .setContentText(subtitle)
                        .setSmallIcon(R.drawable.ic_stat_default)
                        .setLargeIcon(bmpIcon)
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bmpPreview))
                        .setContentIntent(pendingIntent)
                        .build());
            }
        }else
        {
            if (mode == 1) // big picture
            {
                mNotificationManager.notify(2, new NotificationCompat.Builder(context, "wave_announcements")
                        .setContentTitle(title)
                        .setContentText(subtitle)
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.drawable.ic_stat_default)
                        .setLargeIcon(bmpIcon)
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bmpPreview))
                        .build());
            }
        }

        markDueNotificationsShown(context);
        sendFirebaseEvent(context, "Notification", "show", notification);
    }

    /**
     * Recomputes the due list with the same rule as `selectNextNotification`, then flags every
     * stored entry whose `notif_id` matches a due one. Duplicate ids are all flagged. Saving the
     * set is what makes later selections skip these entries.
     */
    private static void markDueNotificationsShown(Context context)
    {
        // mark all due notifications as shown
        long now = System.currentTimeMillis();
        ArrayList<WaveNotification> notificationsToday = WaveNotificationsDailyChecker.getTodaysNotifications(context);
        ArrayList<WaveNotification> notificationsToShow = new ArrayList<>();
        for (WaveNotification notification : notificationsToday)
        {
            DateTimeFormatter format = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm");
            DateTime now2 = new DateTime(DateTimeZone.getDefault());
            String dateString = now2.getDayOfMonth()+"/"+now2.getMonthOfYear()+"/"+now2.getYear() + " " + notification.time;
            DateTime dt = format.parseDateTime(dateString);
            if (now > dt.getMillis())
            {
                notificationsToShow.add(notification);
            }
        }

        WaveNotificationSet notificationSet = WaveNotificationsDailyChecker.getNotificationSet(context);
        for (WaveNotification newlyShownNotif : notificationsToShow)
        {
            String notif_id = newlyShownNotif.notif_id;
            for (WaveNotification notifSetNotif : notificationSet.notifications)
            {
                if (notifSetNotif.notif_id.equals(notif_id))
                {
                    notifSetNotif.shown = true;
                }
            }
        }

        WaveNotificationsDailyChecker.saveNotificationSet(context, notificationSet);
    }

    /**
     * Lines are joined without separators, which JSON tolerates. On an `IOException` the text is
     * empty or partial; Gson returns null for empty input and throws on malformed input. Both
     * cases fall through to an empty set with recurrence 0, which disables selection.
     */
    public static WaveNotificationSet loadNotificationSet(Context context)
    {
        BufferedReader reader = null;
        StringBuilder str = new StringBuilder();
        try
        {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(NOTIFICATIONS_FILENAME), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null)
            {
                str.append(line);
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        } finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        Gson gson = new GsonBuilder().create();
        try
        {
            WaveNotificationSet notificationSet = gson.fromJson(String.valueOf(str), WaveNotificationSet.class);
            if (notificationSet != null)
            {
                return notificationSet;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        WaveNotificationSet notificationSet = new WaveNotificationSet();
        notificationSet.reccurence = 0;
        return notificationSet;
    }

    /**
     * The reactive variant fetches the cover and preview in parallel, derives a `Palette` from the
     * preview, and posts a custom-layout notification. `mode` is left at its default and never
     * read on this path.
     */
    public static void createReactiveNotification(Context context, WaveNotification notification)
    {
        Log.d(TAG, "createNotifReactive");

        String appLang = Locale.getDefault().getLanguage();

        String title = "";
        String subtitle = "";
        for (TextContent textContent : notification.text_content)
        {
            if (appLang.equals(textContent.getLanguage()))
            {
                title = textContent.getTitle();
                subtitle = textContent.getSubtitle();
                break;
            }
        }

        // fallback
        if (StringUtils.isEmpty(title))
        {
            for (TextContent textContent : notification.text_content)
            {
                if ("en".equals(textContent.getLanguage()))
                {
                    title = textContent.getTitle();
                    subtitle = textContent.getSubtitle();
                    break;
                }
            }
        }

        // no text in any language: skip
        if (StringUtils.isEmpty(title) && StringUtils.isEmpty(subtitle))
        {
            Log.w(TAG, "createNotifReactive - empty title & subtitle. Skipping.");
            Gson gson = new Gson();
            WaveNotificationSet notificationSet = new WaveNotificationSet();
            String notificationSetJSON = getPrefString(context, PREF_KEY_SAVED_NOTIFICATIONS, gson.toJson(notificationSet));
            CrashLogger.recordException(new Exception("WaveNotificationsHelper" + "createNotifReactive - empty title & subtitle. Skipping. notificationSetJSON " + notificationSetJSON));
            return;
        }

        NotificationData data = new NotificationData();
        data.context = context;
        data.notification = notification;
        data.title = title;
        data.subtitle = subtitle;

        Picasso picasso = Picasso.get();
        String urlCover = ServerUrl.getBaseUrl(context) + IMAGE_PATH + notification.cover;
        String urlPreview = ServerUrl.getBaseUrl(context) + IMAGE_PATH + notification.preview;
        Single<Bitmap> cover = singleOfPicasso(picasso, urlCover);
        Single<Bitmap> preview = singleOfPicasso(picasso, urlPreview);
        final CompositeDisposable disposables = new CompositeDisposable();
        // `subscribeOn(io)` runs Picasso's blocking `get()` off the main thread, where Picasso
        // forbids it. The palette step runs on the computation scheduler, and posting happens on
        // the main thread. On error the throwable is only logged: nothing is posted or marked
        // shown, and the disposables are not disposed.
        disposables.add(
                Single.zip(cover, preview, (coverBitmap, previewBitmap) -> setBitmaps(data, coverBitmap, previewBitmap))
                        .subscribeOn(Schedulers.io())
                        .flatMap(d -> buildPaletteStep(data, d))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                readyData -> finishNotification(disposables, readyData),
                                throwable -> logReactiveError(throwable)
                        )
        );
    }

    /**
     * `zip` combiner that stores both bitmaps in the shared data object and returns it.
     */
    private static NotificationData setBitmaps(NotificationData data, Bitmap cover, Bitmap preview) throws Exception
    {
        data.cover = cover;
        data.preview = preview;
        return data;
    }

    private static void logReactiveError(Throwable throwable) throws Exception
    {
        Log.e(TAG, "createNotifReactive", throwable);
    }

    private static NotificationData setPalette(NotificationData data, Palette palette) throws Exception
    {
        data.palette = palette;
        return data;
    }

    /**
     * Disposal happens only after a successful post.
     */
    private static void finishNotification(CompositeDisposable disposables, NotificationData data) throws Exception
    {
        showNotification(data);
        disposables.dispose();
    }

    /**
     * `data` and `d` are the same object from `setBitmaps`; only `data` is used.
     */
    private static Single<NotificationData> buildPaletteStep(NotificationData data, NotificationData d) throws Exception
    {
        return singleOfBitmap(data.preview)
                .observeOn(Schedulers.computation())
                .map(b -> setPalette(data, b));
    }

    /**
     * Wraps `Palette` generation in a `Single`, so it runs on whatever scheduler subscribes it.
     */
    private static Single<Palette> singleOfBitmap(Bitmap preview)
    {
        return Single.create(
                e -> emitBitmap(preview, e)
        );
    }

    private static Single<Bitmap> singleOfPicasso(Picasso picasso, String url)
    {
        return Single.create(
                e -> emitPicassoBitmap(picasso, url, e)
        );
    }

    /**
     * If the subscriber already disposed, nothing is emitted. Any throwable from palette
     * generation becomes `onError`, ending the chain in `logReactiveError`.
     */
    private static void emitBitmap(Bitmap preview, SingleEmitter e) throws Exception
    {
        try
        {
            if(e.isDisposed())
            {
                return;
            }
            e.onSuccess(Palette.from(preview).generate());
        }catch (Throwable th)
        {
            e.onError(th);
        }
    }

    /**
     * `picasso.load(url).get()` blocks until the bitmap arrives; network or decode failures are
     * routed to `onError`, which fails the whole `zip`.
     */
    private static void emitPicassoBitmap(Picasso picasso, String url, SingleEmitter e) throws Exception
    {
        try
        {
            if(e.isDisposed())
            {
                return;
            }
            e.onSuccess(picasso.load(url).get());
        }catch (Throwable th)
        {
            e.onError(th);
        }
    }

    /**
     * Same channel, id, intent and post-processing as `showNotificationWithBitmaps`, but with
     * custom collapsed and expanded layouts instead of a builder style.
     */
    private static void showNotification(NotificationData data)
    {
        Context context = data.context;
        WaveNotification notification = data.notification;
        PendingIntent pendingIntent = buildContentIntent(context, notification);
        if (pendingIntent == null)
        {
            return;
        }

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelName = context.getString(R.string.wave_notifications_channel_name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("wave_announcements", channelName, importance);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        Palette paletteResult = data.palette;
        // The vibrant swatch is preferred, and the dominant swatch is used when the preview has no
        // vibrant colour.
        Palette.Swatch ws = paletteResult.getVibrantSwatch();
        if(ws == null)
        {
            ws = paletteResult.getDominantSwatch();
        }

        final RemoteViews collapsedContentView = new RemoteViews(context.getPackageName(),
                R.layout.custom_notification_wave);

        // The preview fills the icon slot in both layouts; only the expanded layout also shows the
        // cover.
        collapsedContentView.setImageViewBitmap(R.id.notificationImageIcon, data.preview);
        collapsedContentView.setTextViewText(R.id.notif_remind_wallpaper_title, data.title);
        collapsedContentView.setTextViewText(R.id.notif_remind_wallpaper_body, data.subtitle);
        // `RemoteViews` applies the swatch colour by calling `setBackgroundColor` on the view with
        // id `layout` when the notification is inflated.
        collapsedContentView.setInt(R.id.layout, "setBackgroundColor", ws.getRgb());

        final RemoteViews expandedContentView = new RemoteViews(context.getPackageName(),
                R.layout.custom_notification_wave_big);

        expandedContentView.setImageViewBitmap(R.id.notificationImageIcon, data.preview);
        expandedContentView.setTextViewText(R.id.notif_remind_wallpaper_title, data.title);
        expandedContentView.setTextViewText(R.id.notif_remind_wallpaper_body, data.subtitle);
        expandedContentView.setInt(R.id.layout, "setBackgroundColor", ws.getRgb());
        expandedContentView.setImageViewBitmap(R.id.notif_wave_big_image, data.cover);

        mNotificationManager.notify(2, new NotificationCompat.Builder(context, "wave_announcements")
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_stat_default)
                .setAutoCancel(true)
                .setCustomContentView(collapsedContentView)
                .setCustomBigContentView(expandedContentView)
                .build());

        markDueNotificationsShown(context);
        sendFirebaseEvent(context, "Notification", "show", notification);
    }


    /**
     * Instance method, unlike the rest of the class. It schedules the alarm and runs an immediate
     * check first, then clears the just-installed flag, then enqueues the worker.
     */
    public void initialize(Context context)
    {
        Log.d(TAG, "firstTimeInit");
        scheduleDailyChecker(context);
        savePrefString(context, "just_installed_verification_notifs", "no");
        scheduleWorker(context);
    }

    /**
     * Request code 258 with `FLAG_UPDATE_CURRENT` yields the same `PendingIntent` each time, so
     * calling this again replaces the existing alarm instead of adding one.
     */
    private void scheduleDailyChecker(Context context)
    {
        Log.d(TAG, "setDailyChecker");
        Calendar calendar = Calendar.getInstance();
        // The first trigger is 10:00:00 local time today. If that time has passed, AlarmManager
        // fires right away.
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Intent intent = new Intent(context, WaveNotificationsDailyChecker.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 258, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The interval is one day. RTC does not wake the device, and repeating alarms are inexact
        // from API 19 on.
        alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        // Runs one check right away, so the first day does not depend on the alarm firing.
        new WaveNotificationsDailyChecker().checkAndUpdate(context, false);
    }

    /**
     * Enqueues a single delayed run of `WaveNotificationsWorker` that waits for a connected
     * network. Failed runs retry with a linear backoff of 30 s per attempt.
     */
    private void scheduleWorker(Context context)
    {
        Data data = new Data.Builder()
                .putString("worker_name", "WaveNotificationsJobService")
                .build();

        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest.Builder workBuilder = new OneTimeWorkRequest.Builder(WaveNotificationsWorker.class);

        final OneTimeWorkRequest workRequest = workBuilder
                .setInitialDelay(WaveNotificationsWorker.INITIAL_DELAY_SECONDS, TimeUnit.SECONDS)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 30, TimeUnit.SECONDS)
                .setConstraints(constraints)
                .setInputData(data)
                .build();

        // Unique work with `REPLACE` cancels any pending run under this name, so repeated
        // initialization keeps only the newest request.
        WorkManager.getInstance(context)
                .enqueueUniqueWork("WaveNotificationsJobService", ExistingWorkPolicy.REPLACE, workRequest);
    }

}
