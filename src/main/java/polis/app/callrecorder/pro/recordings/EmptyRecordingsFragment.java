/*
 * Builds a TextView showing R.string.no_recordings, padded by 32 pixels on each side. It keeps no
 * state and reads no data.
 */
package polis.app.callrecorder.pro.recordings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import polis.app.callrecorder.pro.R;

/**
 * Shown in place of the list while there are no recordings.
 */
public class EmptyRecordingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getContext());
        text.setText(R.string.no_recordings);
        text.setPadding(32, 32, 32, 32);
        return text;
    }
}
