/*
 * A SQLite helper for "recordings.db", schema version 1, holding one table in which each row is a
 * recording's id, unique path and date. getAllRecordings turns the rows into Recording objects,
 * newest first, while addRecording and deleteRecording change single rows. runMaintenance combines
 * them to drop rows whose file has gone. Callers create a dao for one task and close it
 * afterwards.
 */
package polis.app.callrecorder.pro.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The recordings database.
 */
public class RecordingDao extends SQLiteOpenHelper {

    private static final String TABLE = "recordings";

    public RecordingDao(Context context) {
        super(context, "recordings.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because path is UNIQUE, inserting a path that is already stored fails:
        // SQLiteDatabase.insert then returns -1 rather than throwing.
        db.execSQL("CREATE TABLE " + TABLE
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT NOT NULL UNIQUE, date INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns all recordings, newest first.
     */
    public List<Recording> getAllRecordings() {
        List<Recording> recordings = new ArrayList<Recording>();
        // The columns are requested in this order so that indexes 0, 1 and 2 below read id, path
        // and date.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"_id", "path", "date"},
                null, null, null, null, "date DESC");
        while (cursor.moveToNext()) {
            recordings.add(new Recording(cursor.getLong(0), cursor.getString(1), cursor.getLong(2)));
        }
        // The rows are copied out before the cursor closes, so the returned list stays valid when
        // the database is later changed or closed.
        cursor.close();
        return recordings;
    }

    public long addRecording(String path, long date) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("date", date);
        // Returns the new row id, or -1 if the insert fails, for example on a duplicate path.
        return getWritableDatabase().insert(TABLE, null, values);
    }

    public void deleteRecording(long id) {
        // An id with no matching row deletes nothing.
        getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Removes the recordings whose file no longer exists.
     */
    public void runMaintenance() {
        // The loop runs over a list that has already been read, so deleting rows inside it does
        // not disturb the iteration.
        for (Recording recording : getAllRecordings()) {
            if (!new File(recording.getPath()).exists()) {
                deleteRecording(recording.getId());
            }
        }
    }
}
