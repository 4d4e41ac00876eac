/*
 * Builds a white list of the section titles in R.array.sections and reports the chosen position to
 * the host activity through NavigationDrawerCallbacks. A tap, or the first creation without saved
 * state, goes through selectItem, which closes the drawer once setUp has supplied it and then
 * calls the host. The host must implement the callback interface, because onAttach casts it, and
 * must call setUp with the drawer panel's view id and its DrawerLayout. Only setUp creates the
 * toggle that onOptionsItemSelected consults.
 */
package polis.app.callrecorder.pro;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The navigation drawer: lists the app's sections and tells the activity which one was tapped.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the hosting activity; position is the index into the sections array, starting
     * at 0.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private NavigationDrawerCallbacks callbacks;
    private DrawerLayout drawerLayout;
    private View fragmentContainerView;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement
        // NavigationDrawerCallbacks.
        callbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that action bar item taps, including the drawer's home button, reach
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        // Saved state is only null on a fresh creation, so a recreated fragment does not reselect
        // section 0 over the section being restored.
        if (savedInstanceState == null) {
            // setUp has usually not run yet here, so drawerLayout is null and selectItem only
            // notifies the host.
            selectItem(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView drawerListView = new ListView(getContext());
        drawerListView.setBackgroundColor(Color.WHITE);
        drawerListView.setAdapter(new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.sections)));
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return drawerListView;
    }

    /**
     * fragmentId must be the id of the drawer panel view, because selectItem passes that view to
     * closeDrawer. syncState makes the toggle icon match the drawer's current open or closed
     * state.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        this.fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    private void selectItem(int position) {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainerView);
        }
        callbacks.onNavigationDrawerItemSelected(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes home-button taps that open or close the drawer; any other item falls
        // through to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
