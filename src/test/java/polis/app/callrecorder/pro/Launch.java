/*
 * Prints rather than asserts: it starts MainActivity under Robolectric with external storage
 * mounted, grants every requested permission and drains the main looper. It then prints to
 * standard output the action bar title, the texts in the drawer and in the section container, and
 * the texts of a dialog if one is showing. This lets the screen contents after a first launch be
 * read without a device.
 */
package polis.app.callrecorder.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start, no test: starts MainActivity as the launcher does on a device with its SD card mounted,
 * grants what it asks for and prints what the screen shows. Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Granting in the shadow application as well makes later checkSelfPermission calls
        // succeed, not just this one callback.
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
        System.out.println("Drawer:");
        print(activity.drawerFragment.getView());
        System.out.println("Section:");
        print(activity.findViewById(R.id.container));
        // The latest dialog may be null or already dismissed; only one still showing is printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Walks the view tree depth first and prints each TextView's text, indented by two spaces. The
     * loop condition re-checks instanceof ViewGroup, so a view that is not a group ends the loop
     * at once.
     */
    private static void print(View view) {
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
