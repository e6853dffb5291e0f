/*
 * Builds the drawer's entry list as a plain ListView, wires it to a DrawerLayout and the action
 * bar's home button, and passes each chosen position to the hosting activity. onCreateView creates
 * the list. The host must then call setUp, which stores the drawer and container view that
 * selectItem and onOptionsItemSelected use. A click checks the entry, closes the drawer and calls
 * onNavigationDrawerItemSelected, and closing the drawer also makes MainActivity restore its
 * action bar.
 */
package obleRia.gpskoordinatenumrechner;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Drawer with the live latitude (0), the live longitude (1) and the stored slots (2 to 21), see
 * {@link MainActivity}.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Created in setUp and null until then, so onOptionsItemSelected relies on setUp having run.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    /**
     * The view found under the id passed to setUp; closeDrawer identifies the drawer by this view.
     */
    private View mFragmentContainerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // damit onOptionsItemSelected den Home-Button erhält
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Two live entries come first, then a latitude and a longitude per stored position;
        // POSITIONS = 10 gives the 22 entries the test counts.
        String[] titles = new String[2 + MainActivity.POSITIONS * 2];
        titles[0] = getString(R.string.aktuelle_breite);
        titles[1] = getString(R.string.aktuelle_laenge);
        for ( int i = 0 ; i < MainActivity.POSITIONS ; i++ ) {
            // Stored position i + 1 takes items 2 + 2i and 3 + 2i, e.g. i = 0 fills items 2 and 3
            // with position 1's latitude and longitude.
            titles[2 + i * 2] = getString(R.string.position_breite, i + 1);
            titles[3 + i * 2] = getString(R.string.position_laenge, i + 1);
        }
        mDrawerListView = new ListView(getActivity());
        mDrawerListView.setBackgroundColor(Color.WHITE);
        // Single choice keeps exactly one entry highlighted through setItemChecked, drawn by the
        // activated list item layout.
        mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_activated_1, titles));
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        // MainActivity startet selbst auf Position 2, daher hier kein Callback
        mDrawerListView.setItemChecked(2, true);
        return mDrawerListView;
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The activity's layout must already be in place, since the view is looked up in it.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // These casts require the host to be an ActionBarActivity, and onDrawerClosed below
        // requires a MainActivity.
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                ((MainActivity) getActivity()).restoreActionBar();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Makes the home indicator match whether the drawer is open right now.
        mDrawerToggle.syncState();
    }

    private void selectItem(int position) {
        // The highlight moves before the activity reacts; mDrawerLayout is set only by setUp.
        mDrawerListView.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mFragmentContainerView);
        ((NavigationDrawerCallbacks) getActivity()).onNavigationDrawerItemSelected(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer; any other item falls
        // through to the default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
