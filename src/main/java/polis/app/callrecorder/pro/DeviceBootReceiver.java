package polis.app.callrecorder.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import polis.app.callrecorder.pro.data.Settings;
import polis.app.callrecorder.pro.notification.RecordingNotifier;
import polis.app.callrecorder.pro.storage.RecordingStorageCleaner;

/**
 * This component is used to receive boot event. On boot, we reset the notification counter,
 * refresh the notification and clean old recordings if a clean interval is set.
 *
 */
public class DeviceBootReceiver extends BroadcastReceiver
{

    public DeviceBootReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Only ACTION_BOOT_COMPLETED is handled; any other action leaves everything untouched.
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_BOOT_COMPLETED))
        {
            Settings settings = Settings.getInstance();
            // The process may just have started, so the Settings singleton has to be bound to a
            // context before anything reads or writes it.
            settings.init(context);

            // The counter is zeroed before the notifier refreshes, so the refreshed notification
            // starts from zero.
            settings.resetNotificationCounter();

            // show notification if needed
            RecordingNotifier notifier = RecordingNotifier.getInstance();
            notifier.init(context);
            notifier.refreshIfEnabled();

            // An interval of 0 is the stored default and means no automatic cleaning.
            if (settings.getCleanStorageInterval() != 0)
            {
                RecordingStorageCleaner cleaner = new RecordingStorageCleaner(context);
                cleaner.cleanOldRecordings();
            }
        }

    }
}
