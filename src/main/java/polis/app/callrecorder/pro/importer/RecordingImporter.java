/*
 * Gathers the paths already in the database, lists the recordings directory named by Settings, and
 * inserts each regular file that is not stored yet and is not named ".nomedia", dated by its
 * last-modified time. It then shows a toast with the count if showResult is set, and in every case
 * asks the activity to show section 0 so the list picks up the new rows.
 */
package polis.app.callrecorder.pro.importer;

import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import polis.app.callrecorder.pro.MainActivity;
import polis.app.callrecorder.pro.R;
import polis.app.callrecorder.pro.data.Recording;
import polis.app.callrecorder.pro.data.RecordingDao;
import polis.app.callrecorder.pro.data.Settings;

/**
 * Adds the files in the recordings directory that the database does not hold yet.
 */
public class RecordingImporter {

    private Context context;
    private MainActivity activity;

    public RecordingImporter(Context context, MainActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void startImport(boolean showResult) {
        int imported = 0;
        RecordingDao dao = new RecordingDao(context);
        Set<String> known = new HashSet<String>();
        // Paths are stored as absolute paths, so comparing them with getAbsolutePath below
        // recognises files this importer added earlier.
        for (Recording recording : dao.getAllRecordings()) {
            known.add(recording.getPath());
        }

        File[] files = new File(Settings.getInstance().getRecordingsDirectory()).listFiles();
        // listFiles returns null when the directory is missing or unreadable; nothing is imported
        // then and the count stays 0.
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && !file.getName().equals(".nomedia")
                        && !known.contains(file.getAbsolutePath())) {
                    dao.addRecording(file.getAbsolutePath(), file.lastModified());
                    imported++;
                }
            }
        }
        dao.close();

        if (showResult) {
            Toast.makeText(context, context.getString(R.string.imported, imported), Toast.LENGTH_LONG).show();
        }
        // Runs even when nothing was imported, so the recordings section is redisplayed on each
        // call.
        activity.onNavigationDrawerItemSelected(0);
    }
}
