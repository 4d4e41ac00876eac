/*
 * Robolectric tests that drive MainActivity and its helpers end to end. Each test starts with
 * external storage marked mounted and Settings bound to the test application. start() builds the
 * activity, answers its last permission request with the given results and drains the main looper,
 * so posted work such as fragment changes has run. Other helpers open sections through the drawer
 * callback and create empty files in the recordings directory. The assertions read Settings, the
 * database, the shown fragment and the shadow notification and dialog state.
 */
package polis.app.callrecorder.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import polis.app.callrecorder.pro.data.RecordingDao;
import polis.app.callrecorder.pro.data.Settings;
import polis.app.callrecorder.pro.notification.RecordingNotifier;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    Application app = RuntimeEnvironment.getApplication();
    /**
     * Settings is a shared singleton, so setUp rebinds it to the test application before each
     * test.
     */
    Settings settings = Settings.getInstance();
    MainActivity activity;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        settings.init(app);
    }

    /** Starts the app and answers its permission request with the given results. */
    void start(int... results) {
        // setup() takes the activity through create, start and resume, during which it asks for
        // its permissions.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Each result is a grant code, where 0 means PERMISSION_GRANTED and -1 means
        // PERMISSION_DENIED, one per requested permission.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        idle();
    }

    static void idle() {
        // Runs the tasks queued on the main thread, such as pending fragment transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Selects a section through the same callback the drawer uses, then finds the preference in
     * the fragment now shown; the cast requires that section to be a preference screen.
     */
    Preference open(int section, String key) {
        activity.onNavigationDrawerItemSelected(section);
        idle();
        return ((PreferenceFragmentCompat) shown()).findPreference(key);
    }

    File recordingFile(String name) throws Exception {
        // Creates the parent directories first, then an empty file.
        File file = new File(settings.getRecordingsDirectory(), name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    @Test
    public void opensOnRecordingsAndDrawerOpensEachSection() {
        start(0, 0, 0);
        // The expected classes follow drawer positions 0 to 5; position 0 shows the empty variant
        // because no recordings exist yet.
        String[] sections = {"EmptyRecordingsFragment", "RecordingFragment", "StorageFragment", "CloudFragment",
                "PasscodeFragment", "AboutFragment"};
        ListView drawer = (ListView) activity.drawerFragment.getView();
        for (int i = 0; i < sections.length; i++) {
            // performItemClick fires the drawer's item listener, which goes through selectItem to
            // the activity.
            drawer.performItemClick(null, i, i);
            idle();
            assertEquals(sections[i], shown().getClass().getSimpleName());
        }
        // After the loop the About section is shown, and its text must be the app name followed by
        // the version.
        assertEquals("Call Recorder Pro 1.0", ((TextView) shown().getView()).getText().toString());
    }

    @Test
    public void firstRunImportsSearchFindsAndMaintenanceDropsDeletedFiles() throws Exception {
        File alice = recordingFile("call_alice.wav");
        recordingFile("call_bob.wav");
        // The importer skips ".nomedia", so the list built from the other two files holds 2 rows.
        recordingFile(".nomedia");
        start(0, 0, 0);
        assertEquals(2, ((ListView) shown().getView()).getCount());

        // The search intent carries an uppercase query, so the single match also shows that the
        // filter ignores case.
        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ALICE"));
        idle();
        ListView list = (ListView) shown().getView();
        assertEquals(1, list.getCount());
        assertTrue(list.getItemAtPosition(0).toString().startsWith("call_alice.wav\n"));

        alice.delete();
        // The file is deleted and the app restarted, so the startup maintenance should drop its
        // row.
        start(0, 0, 0);
        RecordingDao dao = new RecordingDao(app);
        // Waits up to 50 × 100 ms = 5 s for the row count to fall to 1, since the removal need not
        // have finished when start returns.
        for (int i = 0; i < 50 && dao.getAllRecordings().size() > 1; i++) {
            Thread.sleep(100);
        }
        assertEquals("call_bob.wav", dao.getAllRecordings().get(0).getName());
        assertEquals(1, dao.getAllRecordings().size());
    }

    @Test
    public void permissionsStartTheStartupTasksOnlyWhenGranted() {
        // A failed last recording makes the granted start below show the method-choice dialog.
        settings.setLastRecordingSuccessful(false);
        // With one permission denied the startup tasks do not run, so the run count stays 0.
        start(0, -1, 0);
        assertEquals(0, settings.getRunCount());
        start(0, 0, 0);
        assertEquals(1, settings.getRunCount());
        // Item 0 of the dialog stores the first method value, "media".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("media", settings.getRecordingMethod());
    }

    @Test
    public void fifteenthStartAsksForRatingAndLaterStartsCountingAgain() {
        // With a count of 14, the next start is the fifteenth, which shows the rating dialog; its
        // neutral button sets the count back to 0.
        settings.setRunCount(14);
        start(0, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.rate), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(0, settings.getRunCount());
    }

    @Test
    public void notificationShowsNewRecordingsUnlessSwitchedOff() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        RecordingNotifier notifier = RecordingNotifier.getInstance();
        notifier.init(app);
        // With the counter raised to 1, a refresh posts one notification.
        settings.incrementNotificationCounter();
        notifier.refreshIfEnabled();
        assertEquals(1, shadowOf(manager).size());

        // The switch is turned off directly in the default shared preferences file; the test
        // relies on Settings reading "notificationStatus" from there, so the next refresh cancels
        // the notification.
        app.getSharedPreferences("polis.app.callrecorder.pro_preferences", Context.MODE_PRIVATE)
                .edit().putBoolean("notificationStatus", false).commit();
        notifier.refreshIfEnabled();
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void bootResetsCounterAndCleansRecordingsOlderThanInterval() throws Exception {
        // One day in milliseconds, as a long. With a 7-day interval, the 10-day-old recording
        // falls before the cutoff and the 5-day-old one does not, leaving 1 row.
        long day = 24L * 60 * 60 * 1000;
        File old = recordingFile("old.wav");
        File recent = recordingFile("recent.wav");
        RecordingDao dao = new RecordingDao(app);
        dao.addRecording(old.getAbsolutePath(), System.currentTimeMillis() - 10 * day);
        dao.addRecording(recent.getAbsolutePath(), System.currentTimeMillis() - 5 * day);
        settings.setCleanStorageInterval(7);
        settings.incrementNotificationCounter();

        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
        // Checks that the manifest registers DeviceBootReceiver for the boot broadcast.
        assertEquals(DeviceBootReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);
        // Calling the receiver directly must reset the counter to 0 and clean out the old
        // recordings.
        new DeviceBootReceiver().onReceive(app, boot);
        assertEquals(0, settings.getNotificationCounter());
        assertFalse(old.exists());
        assertTrue(recent.exists());
        assertEquals(1, dao.getAllRecordings().size());
    }

    /**
     * Mimics a user picking a list entry: the value is stored only if the change listener accepts
     * it, as ListPreference itself does.
     */
    static void choose(Preference preference, String value) {
        if (preference.callChangeListener(value)) {
            ((ListPreference) preference).setValue(value);
        }
    }

    @Test
    public void settingsScreensSaveWhatSettingsReturns() throws Exception {
        start(0, 0, 0);
        // Sections 1 to 4 are recording, storage, cloud and passcode, in drawer order.
        choose(open(1, "recording_method"), "media");
        assertEquals("media", settings.getRecordingMethod());

        choose(open(2, "clean_storage_interval"), "30");
        assertEquals(30, settings.getCleanStorageInterval());
        // Turning the switch on moves the folder under the app's external files directory, and the
        // folder summary must show the same path.
        open(2, "isAllowWriteToSDCard").callChangeListener(true);
        String folder = Environment.getExternalStorageDirectory() + "/Android/data/polis.app.callrecorder.pro/files/CallRecorder/";
        assertEquals(folder, settings.getRecordingsDirectory());
        assertEquals(folder, ((PreferenceFragmentCompat) shown()).findPreference("folder").getSummary());
        // The storage root now points at a plain file, and turning the switch off must leave the
        // folder where it was.
        ShadowEnvironment.setExternalStorageDirectory(recordingFile("not_a_folder").toPath());
        open(2, "isAllowWriteToSDCard").callChangeListener(false);
        assertEquals(folder, settings.getRecordingsDirectory());

        // Both accounts are marked connected; a click on each must clear it and show "Not
        // connected".
        settings.setGoogleDriveConnected(true);
        settings.setGoogleDriveEmail("me@example.org");
        settings.setDropboxAccessToken("token");
        for (String account : new String[]{"google_drive", "dropbox"}) {
            Preference preference = open(3, account);
            preference.getOnPreferenceClickListener().onPreferenceClick(preference);
            assertEquals("Not connected", preference.getSummary());
        }
        assertFalse(settings.isGoogleDriveConnected() || settings.isDropboxConnected());

        Preference passcode = open(4, "passcode");
        passcode.callChangeListener("1234");
        assertEquals("1234", settings.getPasscode());
        // An empty passcode must be reported as "No passcode".
        passcode.callChangeListener("");
        assertEquals("No passcode", passcode.getSummary());
    }
}
