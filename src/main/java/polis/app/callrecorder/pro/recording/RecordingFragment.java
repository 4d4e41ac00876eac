package polis.app.callrecorder.pro.recording;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import polis.app.callrecorder.pro.R;

/**
 * The recording settings: method, file format, audio source and notification.
 */
public class RecordingFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The preference framework stores the R.xml.recording keys itself. No listener is set
        // here.
        setPreferencesFromResource(R.xml.recording, rootKey);
    }
}
