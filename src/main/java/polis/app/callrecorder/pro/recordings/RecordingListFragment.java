/*
 * Reads every recording, newest first, keeps those whose file name contains the "query" argument,
 * and shows each as its name and its formatted date on two lines in a plain ListView. Arguments
 * must be set on the fragment; a missing "query" key defaults to "", which every name contains.
 */
package polis.app.callrecorder.pro.recordings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import polis.app.callrecorder.pro.data.Recording;
import polis.app.callrecorder.pro.data.RecordingDao;

/**
 * Lists the recordings whose file name contains the "query" argument; an empty query lists all.
 */
public class RecordingListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both the query and the names are lowercased in the default locale, so matching ignores
        // case: "ALICE" matches "call_alice.wav".
        String query = getArguments().getString("query", "").toLowerCase(Locale.getDefault());
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        List<String> items = new ArrayList<String>();

        RecordingDao dao = new RecordingDao(getContext());
        for (Recording recording : dao.getAllRecordings()) {
            if (recording.getName().toLowerCase(Locale.getDefault()).contains(query)) {
                // The date is epoch milliseconds, formatted in the device's default date-time
                // style; the newline splits each row into two lines.
                items.add(recording.getName() + "\n" + dateFormat.format(new Date(recording.getDate())));
            }
        }
        // The rows have been copied into items, so the database can be closed before the view is
        // built.
        dao.close();

        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
        return listView;
    }
}
