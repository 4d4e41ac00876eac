/*
 * A process-wide singleton: init must be given a context before refreshIfEnabled, which reads
 * Settings on each call and either cancels notification 1 or posts it again. Only the application
 * context is kept, so the singleton does not hold on to an activity. The posted notification shows
 * the new-recordings counter, and it opens MainActivity when tapped.
 */
package polis.app.callrecorder.pro.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import polis.app.callrecorder.pro.MainActivity;
import polis.app.callrecorder.pro.R;
import polis.app.callrecorder.pro.data.Settings;

/**
 * Posts or cancels the app's notification, as the settings say.
 */
public class RecordingNotifier {

    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "recordings";
    private static RecordingNotifier instance;
    private Context context;

    /**
     * Private, so getInstance is the only way to obtain the notifier.
     */
    private RecordingNotifier() {
    }

    public static RecordingNotifier getInstance() {
        if (instance == null) {
            instance = new RecordingNotifier();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void refreshIfEnabled() {
        Settings settings = Settings.getInstance();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean persistent = settings.isPersistentNotification();
        int counter = settings.getNotificationCounter();
        // The notification is cancelled when the status switch is off, or when it is not
        // persistent and the counter is 0 or less. For example, persistent false with counter 0
        // cancels it, while persistent true with counter 0 still posts it with 0.
        if (!settings.isNotificationStatus() || (!persistent && counter <= 0)) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }

        String name = context.getString(R.string.app_name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android 8.0; creating one with an existing id
            // on every refresh keeps the existing channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW));
        }
        // Posting under the same id replaces the earlier notification instead of adding another;
        // setOngoing(persistent) stops the user from swiping a persistent one away.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_btn_speak_now)
                .setContentTitle(name)
                .setContentText(context.getString(R.string.new_recordings, counter))
                .setOngoing(persistent)
                .setContentIntent(PendingIntent.getActivity(context, 0,
                        new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE))
                .build());
    }
}
