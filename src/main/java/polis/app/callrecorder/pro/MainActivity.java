/*
 * Main screen that swaps fragments into one container when a navigation drawer item is picked or a
 * search intent arrives, and runs start-up chores against the shared Settings singleton. onCreate
 * initialises Settings before anything else uses it. It then wires the drawer, handles the
 * launching intent, refreshes the notification and asks for permissions. runStartupTasks runs, in
 * order, a storage check, a one-time recording-method migration, background database maintenance,
 * the failed-recording prompt, the rate prompt, and the first-run import with per-device defaults.
 * onResume and onNewIntent repeat the notification refresh and the search handling on later
 * visits.
 */
package polis.app.callrecorder.pro;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import polis.app.callrecorder.pro.about.AboutFragment;
import polis.app.callrecorder.pro.data.FirstRunSetup;
import polis.app.callrecorder.pro.data.Recording;
import polis.app.callrecorder.pro.data.RecordingDao;
import polis.app.callrecorder.pro.data.Settings;
import polis.app.callrecorder.pro.permission.PermissionHelper;
import polis.app.callrecorder.pro.cloud.CloudFragment;
import polis.app.callrecorder.pro.recording.RecordingFragment;
import polis.app.callrecorder.pro.importer.RecordingImporter;
import polis.app.callrecorder.pro.notification.RecordingNotifier;
import polis.app.callrecorder.pro.passcode.PasscodeFragment;
import polis.app.callrecorder.pro.recordings.EmptyRecordingsFragment;
import polis.app.callrecorder.pro.recordings.RecordingListFragment;
import polis.app.callrecorder.pro.storage.StorageFragment;

public class MainActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {


    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    public NavigationDrawerFragment drawerFragment;
    /**
     * Created in onCreate, and onRequestPermissionsResult forwards to it, so it must exist before
     * any permission result arrives.
     */
    public PermissionHelper permissionHelper;
    Settings settings;
    /**
     * Reused across visits to drawer position 0: it is cleared and refilled from the database each
     * time, so it holds the stored recordings only as of the last such selection.
     */
    List<Recording> recordings = new ArrayList<Recording>();

    /**
     * Only search intents are acted on; any other action leaves the current fragment in place. The
     * query comes from the standard search extra. When that is absent, it is the last path segment
     * of the intent data, lowercased with the default locale, and it is passed to a new list
     * fragment under the "query" key.
     */
    private void handleSearchIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            Bundle args = new Bundle();
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (query == null) {
                query = intent.getData().getLastPathSegment().toLowerCase(Locale.getDefault());
            }
            args.putString("query", query);
            RecordingListFragment searchList = new RecordingListFragment();
            searchList.setArguments(args);

            getSupportFragmentManager().beginTransaction().replace(R.id.container
                    , searchList).commit();


        }
    }

    /**
     * A package whose last update time equals its first install time has never been updated, so
     * its settings are left as they are. An updated install instead derives the recording method
     * from the stored file format. In both cases the fixed flag is set, so runStartupTasks skips
     * this on later starts. A missing package name only prints the stack trace and leaves the flag
     * unset.
     */
    private void checkFirstInstall() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (info.lastUpdateTime == info.firstInstallTime) {
                settings.setRecordingMethodFixed(true);

            } else {
                String format = settings.getFileFormat();
                // Example: a stored format of "3gp" or "mp4" selects "media", while "wav" or any
                // other format selects "audio".
                if (format.contains("3gp") || format.contains("mp4")) {
                    settings.setRecordingMethod("media");
                } else {
                    settings.setRecordingMethod("audio");
                }
                settings.setRecordingMethodFixed(true);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a plain background thread so maintenance does not hold up the UI. The DAO uses the
     * application context rather than the activity, and it is closed in finally even when
     * maintenance throws.
     */
    private void runDatabaseMaintenanceAsync() {
        new Thread() {
            public void run() {
                RecordingDao dao = new RecordingDao(getApplicationContext());
                try {
                    dao.runMaintenance();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dao.close();
                }


            }
        }.start();


    }


    /**
     * Returns false and shows a non-cancelable alert when external storage is not in the mounted
     * state; pressing OK finishes the activity. When storage is mounted, nothing is shown and true
     * is returned.
     */
    private boolean checkSdCardMounted() {
        boolean mounted = true;
        boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!isSDPresent) {
            mounted = false;
            AlertDialog.Builder alert_box = new AlertDialog.Builder(MainActivity.this);
            alert_box.setMessage(getString(R.string.sd)).setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            AlertDialog alert = alert_box.create();
            alert.show();
        }
        return mounted;
    }

    /**
     * The positive button opens the market URI for this app through an ACTION_VIEW intent. The
     * neutral button resets the run count to zero, so the prompt returns after another 15
     * launches, because runStartupTasks shows it only when the count equals 15 exactly.
     */
    private void showRateDialog() {
        AlertDialog.Builder alert_box = new AlertDialog.Builder(MainActivity.this);
        alert_box.setMessage(getString(R.string.rate)).setCancelable(false)
                .setPositiveButton(getString(R.string.rateOk), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Intent rate = new Intent(Intent.ACTION_VIEW);
                        rate.setData(Uri.parse("market://details?id=polis.app.callrecorder.pro"));
                        startActivity(rate);
                    }
                }).setNeutralButton(getString(R.string.rateLater), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                settings.setRunCount(0);
            }
        });
        AlertDialog alert = alert_box.create();
        alert.show();
    }

    /**
     * The custom layout is inflated with no parent and installed as the action bar's custom view;
     * when there is no support action bar, nothing changes.
     */
    private void setupActionBar() {
        View actionBarLayout = getLayoutInflater().inflate(
                R.layout.action_bar, null);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);

            actionBar.setCustomView(actionBarLayout);
        }

    }

    /**
     * Applied on first run only. The API-level block sets audio, wav and microphone for API level
     * M and later. The manufacturer block runs afterwards, so on matching devices its media, 3gp
     * and line values win whatever the API level.
     */
    private void configureRecordingForDevice() {

        String manufacturer = Build.MANUFACTURER.toLowerCase();
        String brand = Build.BRAND.toLowerCase();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settings.setRecordingMethod("audio");
            settings.setFileFormat("wav");
            settings.setAudioSource("mic");
        }

        // Recording defaults for LGE devices
        if (manufacturer.contentEquals("lge")) {
            settings.setRecordingMethod("media");
            settings.setFileFormat("3gp");
            settings.setAudioSource("line");
            // For that manufacturer, a matching brand string switches the source back to the
            // microphone while keeping media and 3gp.
            if (brand.contentEquals("google")) {
                settings.setAudioSource("mic");
            }
        }
    }

    /**
     * The counter is reset before the refresh, so the refresh sees a count of zero; init is
     * repeated on each call so the notifier holds this activity as its context.
     */
    private void refreshNotification() {
        RecordingNotifier notifier = RecordingNotifier.getInstance();
        notifier.init(this);
        settings.resetNotificationCounter();
        notifier.refreshIfEnabled();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Positions 1 to 5 each replace the container with a new fragment, position 0 needs a
        // database read, and any other position changes nothing.
        switch (position) {
            case 0:
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayShowTitleEnabled(true);
                    actionBar.setTitle(getString(R.string.app_name));
                }

                RecordingDao dao = new RecordingDao(this.getApplicationContext());
                recordings.clear();
                recordings.addAll(dao.getAllRecordings());

                // An empty database shows the empty-state fragment; otherwise the list receives an
                // empty query string instead of a search term.
                if (recordings.isEmpty()) {
                    fragmentManager.beginTransaction().replace(R.id.container, new EmptyRecordingsFragment()).commit();
                } else {
                    Bundle args = new Bundle();
                    args.putString("query", "");
                    RecordingListFragment list = new RecordingListFragment();
                    list.setArguments(args);
                    fragmentManager
                            .beginTransaction()
                            .replace(R.id.container, list)
                            .commit();

                }
                // Closed only after the rows have been copied into recordings, since neither
                // fragment is handed the DAO.
                dao.close();
                break;
            case 1:
                RecordingFragment settingsFragment = new RecordingFragment();
                fragmentManager.beginTransaction().replace(R.id.container, settingsFragment).commit();
                break;
            case 2:
                StorageFragment storageSettings = new StorageFragment();
                fragmentManager.beginTransaction().replace(R.id.container, storageSettings).commit();
                break;
            case 3:
                CloudFragment cloudSettings = new CloudFragment();
                fragmentManager.beginTransaction().replace(R.id.container, cloudSettings).commit();
                break;
            case 4:
                PasscodeFragment passcodeSettings = new PasscodeFragment();
                fragmentManager.beginTransaction().replace(R.id.container, passcodeSettings).commit();
                break;
            case 5:
                AboutFragment about = new AboutFragment();
                fragmentManager.beginTransaction().replace(R.id.container, about).commit();
                break;
            default:
                break;
        }
    }

    /**
     * Runs the startup checks and the first-run setup.
     */
    public void runStartupTasks() {
        //check if SD card is mounted
        checkSdCardMounted();

        // Skipped once checkFirstInstall has stored the fixed flag.
        if (!settings.isRecordingMethodFixed()) {
            checkFirstInstall();
        }

        //run database maintenance jobs in separate thread
        runDatabaseMaintenanceAsync();

        //handle a failed last recording
        boolean isLastRecordingSuccessful = settings.isLastRecordingSuccessful();
        // The setup dialog is shown once and success is stored straight away, so it does not
        // appear on the next start unless the flag is set to false again.
        if (!isLastRecordingSuccessful) {
            FirstRunSetup setup = new FirstRunSetup(this);
            setup.show();
            settings.setLastRecordingSuccessful(true);
        }

        //show rate this app dialog
        int runCount = settings.getRunCount();
        // Example: a stored count of 14 becomes 15 here and triggers the prompt; 15 becomes 16,
        // and the prompt does not reappear unless the count is reset.
        runCount++;

        settings.setRunCount(runCount);
        if (settings.getRunCount() == 15) {
            showRateDialog();
        }

        // import recordings on first run
        if (settings.isFirstRun()) {
            // The import starts before the device defaults are applied, and the first-run flag is
            // cleared last, so anything that stops this block earlier makes the whole block run
            // again on the next start.
            RecordingImporter importer = new RecordingImporter(this.getApplicationContext(), this);
            importer.startImport(false);
            this.configureRecordingForDevice();
            settings.setFirstRun(false);
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Settings is initialised with the application context before any later step reads or
        // writes preferences.
        super.onCreate(savedInstanceState);
        settings = Settings.getInstance();
        settings.init(this.getApplicationContext());

        setupActionBar();
        setContentView(R.layout.main);

        // The drawer fragment is declared in the main layout, so it can only be found after
        // setContentView; setUp binds it to the drawer layout.
        drawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        drawerFragment.setUp(R.id.navigation_drawer
                , (DrawerLayout) findViewById(R.id.drawer_layout));
        // A search intent that launched the activity is handled here; later ones arrive through
        // onNewIntent.
        handleSearchIntent(getIntent());

        refreshNotification();

        permissionHelper = new PermissionHelper(this);
        permissionHelper.requestPermissions();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so later getIntent calls return this search instead of the
        // launching intent.
        setIntent(intent);
        handleSearchIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        permissionHelper.handleResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground resets the notification counter and refreshes the
        // notification.
        this.refreshNotification();
    }


}
