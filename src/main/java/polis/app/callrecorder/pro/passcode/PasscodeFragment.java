/*
 * Inflates R.xml.passcode and sends each change of the "passcode" preference to Settings. The
 * summary shows only one of two strings, set or not set, and never the passcode itself.
 */
package polis.app.callrecorder.pro.passcode;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import polis.app.callrecorder.pro.R;
import polis.app.callrecorder.pro.data.Settings;

/**
 * The passcode settings: an empty passcode removes it.
 */
public class PasscodeFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

    private Settings settings = Settings.getInstance();

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.passcode, rootKey);
        Preference passcode = findPreference("passcode");
        passcode.setOnPreferenceChangeListener(this);
        showPasscode(passcode);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // An empty string is stored as-is, and showPasscode then reports it as not set.
        settings.setPasscode((String) newValue);
        showPasscode(preference);
        // Returning false stops the preference from saving the value itself, so Settings holds the
        // only stored copy.
        return false;
    }

    private void showPasscode(Preference passcode) {
        // getPasscode must not return null here, since isEmpty is called on it directly.
        passcode.setSummary(settings.getPasscode().isEmpty() ? R.string.passcode_not_set : R.string.passcode_set);
    }
}
