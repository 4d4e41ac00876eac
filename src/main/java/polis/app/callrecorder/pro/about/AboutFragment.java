/*
 * Builds a TextView, padded by 32 pixels on every side, that reads the app name, a space and the
 * versionName the package manager reports for this package. If that lookup throws
 * NameNotFoundException, the stack trace is printed and the text stays empty.
 */
package polis.app.callrecorder.pro.about;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import polis.app.callrecorder.pro.R;

/**
 * Shows the app's name and its version.
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getContext());
        try {
            text.setText(getString(R.string.app_name) + " " + getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        text.setPadding(32, 32, 32, 32);
        return text;
    }
}
