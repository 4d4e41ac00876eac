/*
 * Inflates R.xml.storage and binds three preferences to Settings: the "folder" summary shows the
 * recordings directory, the "clean_storage_interval" list sets the days to keep, and the
 * "isAllowWriteToSDCard" switch chooses the storage root. Each control starts from the value in
 * Settings. Each change listener writes back to Settings and returns true, so the preference also
 * accepts the new value.
 */
package polis.app.callrecorder.pro.storage;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;

import polis.app.callrecorder.pro.R;
import polis.app.callrecorder.pro.data.Settings;

/**
 * The storage settings: the recordings folder and how long recordings are kept.
 */
public class StorageFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.storage, rootKey);
        final Settings settings = Settings.getInstance();
        // Final so the switch listener below can refresh this summary.
        final Preference folder = findPreference("folder");
        folder.setSummary(settings.getRecordingsDirectory());

        ListPreference interval = (ListPreference) findPreference("clean_storage_interval");
        // ListPreference holds string values, so the number is turned into its string form; it
        // appears as selected only if it matches one of the entry values.
        interval.setValue(String.valueOf(settings.getCleanStorageInterval()));
        interval.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Entry values must be integer strings, or parseInt throws NumberFormatException.
                settings.setCleanStorageInterval(Integer.parseInt((String) newValue));
                return true;
            }
        });

        SwitchPreferenceCompat sdCard = (SwitchPreferenceCompat) findPreference("isAllowWriteToSDCard");
        sdCard.setChecked(settings.isAllowWriteToSDCard());
        sdCard.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                settings.setAllowWriteToSdCard((Boolean) newValue);
                // Settings recomputes the recordings folder from the external storage root after
                // the switch changes, so the summary is read back from Settings afterwards rather
                // than derived here.
                settings.updateSdCardPath(Environment.getExternalStorageDirectory().getAbsolutePath(), getContext());
                folder.setSummary(settings.getRecordingsDirectory());
                return true;
            }
        });
    }
}
