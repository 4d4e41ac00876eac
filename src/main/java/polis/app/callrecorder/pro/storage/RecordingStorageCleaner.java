/*
 * Removes every recording dated before a cutoff of now minus the clean interval in days. For each
 * such recording it deletes both the file and the row.
 */
package polis.app.callrecorder.pro.storage;

import android.content.Context;

import java.io.File;

import polis.app.callrecorder.pro.data.Recording;
import polis.app.callrecorder.pro.data.RecordingDao;
import polis.app.callrecorder.pro.data.Settings;

/**
 * Deletes the recordings older than the clean interval, their files and their rows.
 */
public class RecordingStorageCleaner {

    private Context context;

    public RecordingStorageCleaner(Context context) {
        this.context = context;
    }

    public void cleanOldRecordings() {
        long oldest = System.currentTimeMillis()
                - Settings.getInstance().getCleanStorageInterval() * 24L * 60 * 60 * 1000;
        RecordingDao dao = new RecordingDao(context);
        for (Recording recording : dao.getAllRecordings()) {
            if (recording.getDate() < oldest) {
                // The row is removed whatever File.delete returns.
                new File(recording.getPath()).delete();
                dao.deleteRecording(recording.getId());
            }
        }
        dao.close();
    }
}
