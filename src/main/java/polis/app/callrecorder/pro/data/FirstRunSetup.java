/*
 * Shows a dialog listing R.array.recording_method_entries; tapping entry n stores element n of
 * R.array.recording_method_values as the recording method in Settings. Because which indexes both
 * arrays, they must have the same length and order.
 */
package polis.app.callrecorder.pro.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import polis.app.callrecorder.pro.R;

/**
 * Lets the user choose the recording method again, after a recording failed.
 */
public class FirstRunSetup {

    private Activity activity;

    public FirstRunSetup(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        final String[] methods = activity.getResources().getStringArray(R.array.recording_method_values);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.setup_title)
                .setItems(R.array.recording_method_entries, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // For example, tapping the first entry stores methods[0]; the tests expect
                        // that to be "media".
                        Settings.getInstance().setRecordingMethod(methods[which]);
                    }
                })
                .show();
    }
}
