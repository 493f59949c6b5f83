package app.offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.privolor.feature.wavenotifications.NewPhoneWakeListener;
import com.privolor.feature.wavenotifications.WaveNotificationsDailyChecker;
import com.privolor.feature.wavenotifications.model.WaveNotification;
import com.privolor.keyboard.R;
import com.privolor.navigation.ScreenLayer;
import com.privolor.receiver.PowerConnectedReceiverTest;
import com.privolor.ui.activity.MainActivity;
import com.privolor.ui.activity.MainActivityTest;
import com.privolor.ui.fragment.FragmentAllNew;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.List;

import app.zalnovex.KeyboardCarouselFragment;
import config.ServerUrl;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WaveNotificationsHelperTest {

    private StubServer server;
    private Context context;
    private NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
        System.setProperty(ServerUrl.PROPERTY, server.getUrl());
        context = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Picasso.get() takes its context from a library provider that this build does not merge
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(context).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier test in this process
        }
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerUrl.PROPERTY);
        server.stop();
    }

    /** Waits until the images are loaded and a notification is posted. */
    private Notification waitForNotification() throws Exception {
        // Picasso's dispatcher delays each result batch by 200 ms of the paused (fake) clock
        for (int i = 0; i < 200 && shadowOf(manager).size() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    @Test
    public void theLaunchSchedulesTheDailyCheckAndTheWorker() throws Exception {
        MainActivityTest.launch(new Intent(context, MainActivity.class));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm daily = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent target = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (target != null && target.getComponent() != null
                    && WaveNotificationsDailyChecker.class.getName().equals(target.getComponent().getClassName())) {
                daily = alarm;
            }
        }
        assertNotNull(daily);
        assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());
        // the first check ran at once: the bundled set is new, so its first iteration starts
        assertEquals(1, WaveNotificationsHelper.getIteration(context));
        // and the worker that checks for due notifications is queued
        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("WaveNotificationsJobService").get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    }

    @Test
    public void aDueNotificationIsPostedOnceWithItsTitle() throws Exception {
        // the bundled set's first notification is due on day 0 at 00:00
        new NewPhoneWakeListener().onReceive(context, new Intent(Intent.ACTION_USER_PRESENT));
        Notification notification = waitForNotification();
        assertEquals("Neon Night", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // it is now marked shown in the saved set: neither the next unlock nor the worker posts it
        manager.cancelAll();
        new NewPhoneWakeListener().onReceive(context, new Intent(Intent.ACTION_USER_PRESENT));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(0, shadowOf(manager).size());
        assertTrue(WaveNotificationsHelper.selectNextNotification(context).isEmpty());
    }

    @Test
    public void anUnlockAfterTheFirstStartPostsTheNextNotificationOnce() throws Exception {
        PowerConnectedReceiverTest.sendNoImplicitBroadcastToTheManifest(RuntimeEnvironment.getApplication(), Intent.ACTION_USER_PRESENT);
        MainActivityTest.launch(new Intent(context, MainActivity.class));
        assertEquals(0, shadowOf(manager).size());

        // the system sends USER_PRESENT when the phone is unlocked
        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Notification notification = waitForNotification();
        assertEquals("Neon Night", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    /** Posts the notification as the unlock and the worker do, and taps it. */
    private MainActivity postAndTap(WaveNotification notification) throws Exception {
        manager.cancelAll();
        WaveNotificationsHelper.createNotification(context, notification, 1);
        Intent tap = shadowOf(waitForNotification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        return MainActivityTest.launch(tap);
    }

    @Test
    public void aTappedNotificationOpensWhatItsTypeNames() throws Exception {
        List<WaveNotification> bundled = WaveNotificationsDailyChecker.getNotificationSet(context).notifications;

        // a keyboard theme (its short name): that theme's detail
        MainActivity activity = postAndTap(bundled.get(0));
        Fragment top = activity.getSupportFragmentManager().findFragmentById(ScreenLayer.CONTENT.getContainerId());
        assertTrue(top instanceof KeyboardCarouselFragment);
        assertEquals("com.privolor.keyboard.theme.neon_night", top.getArguments().getString("themeName"));

        // an app screen (new_tab): Home's New list
        activity = postAndTap(bundled.get(1));
        assertTrue(isShown(activity.getSupportFragmentManager(), FragmentAllNew.class));

        // another app: the offer dialog, whose button opens that package's store page
        activity = postAndTap(bundled.get(2));
        DialogFragment offer = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("WaveNotificationDialogFragment");
        offer.getDialog().findViewById(R.id.offer_dialog_cta).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.privolor.keyboard.theme.forest_leaf", store.getData().getQueryParameter("id"));
    }

    private static boolean isShown(FragmentManager fragments, Class<? extends Fragment> type) {
        for (Fragment fragment : fragments.getFragments()) {
            if ((type.isInstance(fragment) && fragment.isVisible()) || isShown(fragment.getChildFragmentManager(), type)) {
                return true;
            }
        }
        return false;
    }
}
