package polis.app.callrecorder.pro.data;

import java.io.File;

/**
 * One recorded call: its database id, the path of its file and its date.
 */
public class Recording {

    private long id;
    private String path;
    private long date;

    public Recording(long id, String path, long date) {
        this.id = id;
        this.path = path;
        this.date = date;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public long getDate() {
        return date;
    }

    /**
     * This is the last path segment, e.g. "call_alice.wav" for ".../CallRecorder/call_alice.wav".
     * The date is in milliseconds since the epoch.
     */
    public String getName() {
        return new File(path).getName();
    }
}
