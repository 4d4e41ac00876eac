/*
 * requestPermissions checks three runtime permissions. When none are missing it calls
 * runStartupTasks at once; otherwise it asks the system for only the missing ones. The activity
 * must forward its permission result to handleResult, which runs the startup tasks only if every
 * returned result is granted, and otherwise shows a toast.
 */
package polis.app.callrecorder.pro.permission;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import polis.app.callrecorder.pro.MainActivity;
import polis.app.callrecorder.pro.R;

/**
 * Asks for the permissions the app needs, and runs the start-up tasks once they are granted.
 */
public class PermissionHelper {

    private static final int REQUEST_CODE = 1;
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private MainActivity activity;

    public PermissionHelper(MainActivity activity) {
        this.activity = activity;
    }

    public void requestPermissions() {
        List<String> missing = new ArrayList<String>();
        // Below Android 6.0 no check is made, so the list stays empty and the startup tasks run
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }

        if (missing.isEmpty()) {
            activity.runStartupTasks();
        } else {
            // The results that come back to handleResult cover only these missing permissions.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes belong to other requests and are ignored.
        if (requestCode != REQUEST_CODE) {
            return;
        }
        for (int result : grantResults) {
            // One denial is enough: results {0, -1, 0} show the toast and skip the startup tasks,
            // which the tests check through a run count that stays 0.
            if (result != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(activity, R.string.permissions_needed, Toast.LENGTH_LONG).show();
                return;
            }
        }
        activity.runStartupTasks();
    }
}
