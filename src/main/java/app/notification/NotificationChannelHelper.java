package app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.privolor.keyboard.R;

/**
 * Creates the notification channel of the app's foreground services ("services"). Creating a
 * channel that exists already changes nothing, so this may be called before every notification.
 */
public class NotificationChannelHelper {
    public static final String CHANNEL_SERVICES = "services";

    public static void createNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(CHANNEL_SERVICES,
                context.getString(R.string.services_channel_name), NotificationManager.IMPORTANCE_LOW);
        manager.createNotificationChannel(channel);
    }
}
