/*
 * Lazily created singleton over three preference stores. A private file is read and written
 * through the preferences and editor fields, and the default preferences file is read through
 * defaultPreferences. A separate file, opened by name, is written by the three recording setters.
 * Each getter reads one key with a fixed default, and every setter commits synchronously except
 * the token-clearing one. init must run before any other instance call, because context,
 * preferences and editor are null until then. updateSdCardPath and prepareRecordingDir together
 * choose the recordings base path, check that it is writable, and fall back to external storage
 * when it is not.
 */
package polis.app.callrecorder.pro.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import polis.app.callrecorder.pro.R;

public class Settings {

    /**
     * Created on the first getInstance call and kept after that; calling init again rebinds the
     * context and stores.
     */
    private static Settings instance;
    private Context context;
    private SharedPreferences defaultPreferences;
    private SharedPreferences preferences;
    /**
     * One editor taken in init and shared by the setters; each put is committed before the setter
     * returns, except in clearDropboxAccessToken.
     */
    private SharedPreferences.Editor editor;

    /**
     * Private, so instances come only from getInstance.
     */
    private Settings() {

    }

    public static Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }

        return instance;
    }

    /**
     * Creates the directory tree when it is missing and places an empty .nomedia file inside so
     * media scanners skip the recordings; a failed file creation is ignored and does not change
     * the result. The result is whether the directory is writable. On failure it shows a toast and
     * retries with the external storage root through updateSdCardPath.
     */
    private boolean prepareRecordingDir(Context context, String path) {
        boolean res;
        File dir = new File(path);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }

        File noMedia = null;
        if (dir != null) {
            noMedia = new File(dir, ".nomedia");
            if (!noMedia.exists()) {
                try {
                    noMedia.createNewFile();
                } catch (IOException e) {
                }
            }
        }

        // check dir write access
        res = dir.canWrite();

        if (!res) {
            String error = context.getResources()
                    .getString(R.string.write_ext_storage_problem_description);
            Toast t = Toast.makeText(context, error, Toast.LENGTH_LONG);
            t.show();

            String fallback = Environment.getExternalStorageDirectory().getAbsolutePath();
            // Stops a loop: with root R, a failed retry path R/CallRecorder starts with R/, so a
            // second failure ends here instead of calling updateSdCardPath again.
            if (!path.startsWith(fallback + "/")) {
                updateSdCardPath(fallback, context);
            }
        }

        return res;
    }

    public boolean isAllowWriteToSDCard() {

        // When true, updateSdCardPath nests recordings under the app-specific files directory of
        // the chosen path.
        boolean isAllowWriteToSDCard = preferences.getBoolean("isAllowWriteToSDCard", false);
        return isAllowWriteToSDCard;
    }

    public int getCleanStorageInterval() {
        // Zero, the default, means no periodic cleaning, and the boot receiver skips cleaning in
        // that case.
        int interval = preferences.getInt("clean_storage_interval", 0);
        return interval;
    }

    public float getPlayerYCoordinate() {
        float y = preferences.getFloat("player_y_coordinate", 0);
        return y;
    }

    public boolean isUseExternalPlayer() {
        boolean ret = defaultPreferences.getBoolean("useExternalPlayer",
                false);
        return ret;
    }

    /**
     * Returns the id of the last recording, or -1 if none is stored.
     */
    public long getLastRecordingId() {
        long id = preferences.getLong("last_recording_ID", -1);
        return id;
    }

    /**
     * Stored as a string: the default "1.5" parses to 1.5f, and a stored value that is not a
     * number makes parseFloat throw NumberFormatException.
     */
    public float getInCallDelay() {
        String inCallDelay = defaultPreferences.getString("in_call_delay",
                "1.5");
        float sleepTime = Float.parseFloat(inCallDelay);
        return sleepTime;
    }

    public int getNotificationCounter() {
        int counter = preferences.getInt("notification_counter",
                0);
        return counter;
    }

    /**
     * Reads and then writes the stored value: a count of 2 becomes 3 and is committed before
     * returning.
     */
    public void incrementNotificationCounter() {
        int counter = getNotificationCounter() + 1;
        editor.putInt("notification_counter", counter);
        editor.commit();
    }

    public void resetNotificationCounter() {
        editor.putInt("notification_counter", 0);
        editor.commit();
    }


    public void setPlayerYCoordinate(float coordinate) {
        editor.putFloat("player_y_coordinate", coordinate);
        editor.commit();
    }

    public void setRunCount(int runCount) {
        editor.putInt("RunCount", runCount);
        editor.commit();
    }

    public void setLastRecordingId(long id) {
        editor.putLong("last_recording_ID", id);
        editor.commit();
    }

    public void init(Context context) {
        this.context = context;
        // The private file holds counters, paths, flags and tokens, while defaultPreferences is
        // read for format, source, method, player and notification options.
        this.preferences = context.getSharedPreferences("CALLRECORDER", Context.MODE_PRIVATE);
        this.editor = preferences.edit();
        this.defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Writes through its own editor on the file named here instead of the shared editor.
     * getRecordingMethod reads defaultPreferences, which is this same file only when the app
     * package matches the name's prefix, since default preference files are named after the
     * package plus _preferences.
     */
    public void setRecordingMethod(String recordingMethod) {
        SharedPreferences.Editor preferenceEditor = context.getSharedPreferences(
                "polis.app.callrecorder.pro_preferences", Context.MODE_PRIVATE).edit();
        preferenceEditor.putString("recording_method", recordingMethod);
        preferenceEditor.commit();
    }

    /**
     * Stores the base path, not the final directory. With the allow flag set, base P becomes
     * P/Android/data/polis.app.callrecorder.pro/files, and the directory checked is that path plus
     * /CallRecorder. The base is saved only if that directory is writable, so
     * getRecordingsDirectory rebuilds the checked directory.
     */
    public void updateSdCardPath(String path, Context context) {
        String res = path;
        if (isAllowWriteToSDCard()) {
            res = path + "/Android/data/polis.app.callrecorder.pro/files";
        }

        String finalPath = res + "/CallRecorder";
        if (prepareRecordingDir(context, finalPath)) {
            editor.putString("sd_card", res);
            editor.commit();
        }
    }

    public void setServiceStatus(boolean status) {
        editor.putBoolean("serviceStatus", status);
        editor.commit();
    }

    public void setPasscodeDeleteCount(int count) {
        editor.putInt("passcode_delete_count", count);
        editor.commit();
    }

    public void setFileFormat(String fileFormat) {
        SharedPreferences.Editor preferenceEditor = context.getSharedPreferences(
                "polis.app.callrecorder.pro_preferences", Context.MODE_PRIVATE).edit();
        preferenceEditor.putString("fileFormat", fileFormat);
        preferenceEditor.commit();

    }

    public void setFirstRun(boolean value) {
        editor.putBoolean("isFirstRun", value);
        editor.commit();
    }

    public boolean getServiceStatus() {
        // Defaults to true, so a fresh install reports the service as on.
        boolean status = preferences.getBoolean("serviceStatus", true);
        return status;
    }

    public int getRunCount() {
        int runCount = preferences.getInt("RunCount", 0);
        return runCount;
    }

    public void setCleanStorageInterval(int cleanStorageInterval) {
        editor.putInt("clean_storage_interval", cleanStorageInterval);
        editor.commit();
    }

    public void setAudioSource(String audioSource) {
        SharedPreferences.Editor preferenceEditor = context.getSharedPreferences(
                "polis.app.callrecorder.pro_preferences", Context.MODE_PRIVATE).edit();
        preferenceEditor.putString("audioSource", audioSource);
        preferenceEditor.commit();
    }

    public void setShowHints(boolean showHints) {
        editor.putBoolean("isShowHints", showHints);
        editor.commit();
    }

    public void setPasscode(String passcode) {
        editor.putString("passcode", passcode);
        editor.commit();
    }

    public void setGoogleDriveConnected(boolean connected) {
        editor.putBoolean("google_drive_connected", connected);
        editor.commit();
    }

    public boolean isFirstRun() {
        // Stays true until setFirstRun(false) is stored, which MainActivity does after the
        // first-run import.
        boolean isFirstRun = preferences.getBoolean("isFirstRun", true);
        return isFirstRun;
    }

    public void setGoogleDriveEmail(String email) {
        editor.putString("google_drive_email", email);
        editor.commit();
    }

    public void setLastRecordingSuccessful(boolean flag) {
        editor.putBoolean("isLastRecordingSuccessful", flag);
        editor.commit();
    }

    public boolean isShowHints() {
        boolean showHints = preferences.getBoolean("isShowHints", true);
        return showHints;
    }

    public String getRecordingMethod() {
        String recordingMethod = defaultPreferences.getString("recording_method", "media");
        return recordingMethod;
    }

    public void setGoogleDriveFolderId(String folderId) {
        editor.putString("google_drive_folder_id", folderId);
        editor.commit();
    }

    public void setRecordingMethodFixed(boolean value) {
        editor.putBoolean("isFixRecordingMethodSelectionForExistentUsersDone", value);
        editor.commit();
    }

    public String getFileFormat() {
        String fileFormat = defaultPreferences.getString("fileFormat", "3gp");
        return fileFormat;
    }

    public void setDropboxAccessToken(String accessToken) {
        editor.putString("dropbox_access_token", accessToken);
        editor.commit();
    }

    public void setAllowWriteToSdCard(boolean allow) {
        editor.putBoolean("isAllowWriteToSDCard", allow);
        editor.commit();
    }

    public String getAudioSource() {
        String audioSource = defaultPreferences.getString("audioSource",
                "line");
        return audioSource;
    }

    public boolean isNotificationStatus() {
        boolean status = defaultPreferences.getBoolean("notificationStatus",
                true);
        return status;
    }

    public boolean isPersistentNotification() {
        boolean status = defaultPreferences.getBoolean("persistent_notification",
                false);
        return status;
    }

    public boolean isSaveRecordQuestion() {
        boolean recSave = defaultPreferences.getBoolean("saveReocrdQuestion",
                false);
        return recSave;
    }

    public String getSdCardPath() {
        File dir = Environment.getExternalStorageDirectory();
        // Without a stored value, the external storage root is used.
        String absolutePath = preferences.getString("sd_card", dir.getAbsolutePath());
        return absolutePath;
    }

    public String getRecordingsDirectory() {
        // Base path plus /CallRecorder/ with a trailing slash, which is the same directory
        // prepareRecordingDir checked through updateSdCardPath.
        return getSdCardPath() + "/CallRecorder/";
    }

    public String getPasscode() {
        String passcode = preferences.getString("passcode", "");
        return passcode;
    }

    public boolean isPasscodeDelete() {
        boolean isPasscodeDelete = defaultPreferences.getBoolean("passcode_delete", false);
        return isPasscodeDelete;
    }

    public int getPasscodeDeleteCount() {
        int count = preferences.getInt("passcode_delete_count", 0);
        return count;
    }

    public boolean isGoogleDriveConnected() {
        boolean connected = preferences.getBoolean("google_drive_connected", false);
        return connected;
    }

    public String getGoogleDriveEmail() {
        String email = preferences.getString("google_drive_email", null);
        return email;
    }

    public boolean isGoogleDriveWifiOnly() {
        boolean wifiOnly = defaultPreferences.getBoolean("google_drive_wifi_only", true);
        return wifiOnly;
    }

    public String getGoogleDriveFolderId() {
        String folderId = preferences.getString("google_drive_folder_id", null);
        return folderId;
    }

    public boolean isDropboxWifiOnly() {
        boolean wifiOnly = defaultPreferences.getBoolean("dropbox_wifi_only", true);
        return wifiOnly;
    }

    public String getDropboxAccessToken() {
        String accessToken = preferences.getString("dropbox_access_token", null);
        return accessToken;
    }

    public boolean isDropboxConnected() {
        // Counts as connected whenever any token is stored; the token itself is not validated.
        String accessToken = preferences.getString("dropbox_access_token",
                null);
        return accessToken != null;
    }

    public void clearDropboxAccessToken() {
        editor.remove("dropbox_access_token");
        // Uses apply, so the removal is written to disk asynchronously, unlike the commit in every
        // other setter; reads through preferences see it at once.
        editor.apply();
    }

    public boolean isLastRecordingSuccessful() {
        // Defaults to true, so no failure prompt appears until false is stored.
        boolean isLastRecordingSuccessful = preferences.getBoolean("isLastRecordingSuccessful", true);
        return isLastRecordingSuccessful;
    }

    public boolean isRecordingMethodFixed() {
        // Reads the key that setRecordingMethodFixed writes. It is false by default, so
        // checkFirstInstall runs on every start until the flag is set.
        boolean value = preferences.getBoolean("isFixRecordingMethodSelectionForExistentUsersDone",
                false);
        return value;
    }
}
