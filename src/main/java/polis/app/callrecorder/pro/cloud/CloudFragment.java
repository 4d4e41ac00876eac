/*
 * Inflates R.xml.cloud, registers this fragment as the click listener of the "google_drive" and
 * "dropbox" preferences, and writes each account's state into its summary. Clicking a connected
 * account clears its stored state in Settings. Clicking an account that is not connected changes
 * nothing, and in both cases the summaries are rebuilt. Both keys must exist in the XML, or
 * findPreference yields null before the listeners are set.
 */
package polis.app.callrecorder.pro.cloud;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import polis.app.callrecorder.pro.R;
import polis.app.callrecorder.pro.data.Settings;

/**
 * The cloud settings: the connected accounts, which a tap disconnects, and the Wi-Fi switches.
 * Signing in belongs to each service's own sign-in, which the app does not hold.
 */
public class CloudFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {

    private Settings settings = Settings.getInstance();
    private Preference googleDrive;
    private Preference dropbox;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.cloud, rootKey);
        googleDrive = findPreference("google_drive");
        dropbox = findPreference("dropbox");
        googleDrive.setOnPreferenceClickListener(this);
        dropbox.setOnPreferenceClickListener(this);
        showAccounts();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The flag, the email and the folder id are cleared together, so a later summary cannot
        // show the email of a disconnected account.
        if (preference == googleDrive && settings.isGoogleDriveConnected()) {
            settings.setGoogleDriveConnected(false);
            settings.setGoogleDriveEmail(null);
            settings.setGoogleDriveFolderId(null);
        } else if (preference == dropbox && settings.isDropboxConnected()) {
            // Dropbox keeps no email or folder here, so clearing its access token is the whole
            // disconnect.
            settings.clearDropboxAccessToken();
        }
        showAccounts();
        // Returning true marks the click as handled.
        return true;
    }

    private void showAccounts() {
        googleDrive.setSummary(settings.isGoogleDriveConnected()
                ? getString(R.string.connected, settings.getGoogleDriveEmail()) : getString(R.string.not_connected));
        // An empty string fills the format argument, because no Dropbox account name is stored to
        // show.
        dropbox.setSummary(settings.isDropboxConnected()
                ? getString(R.string.connected, "") : getString(R.string.not_connected));
    }
}
