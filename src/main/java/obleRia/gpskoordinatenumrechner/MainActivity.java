/*
 * Hosts the converter fragment and a navigation drawer, and treats drawer positions as modes.
 * Positions 0 and 1 show the current latitude or longitude, and each position from 2 up stands for
 * one stored decimal-degree value, values[position-2]. On every switch and on pause, the
 * fragment's current value is first written back into the slot of the active mode. The slots
 * persist in SharedPreferences "AUTOSAVE" under the keys VALUE-0 to VALUE-19; they are loaded once
 * in onCreate and written in onPause.
 */
package obleRia.gpskoordinatenumrechner;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

public class MainActivity extends ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * There are POSITIONS * 2 = 20 slots, so the stored modes are positions 2 to 21.
     */
    public static final int POSITIONS=10;

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;
    private ConverterFragment converterFragment;
    private int currentSelectedMode;
    private String[] values;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity);

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();
        // The app starts on the first stored slot rather than a location mode.
        currentSelectedMode = 2;
        values = getValues();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        converterFragment = (ConverterFragment) getSupportFragmentManager().findFragmentById(R.id.converterFragment);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // The old mode's value is saved before currentSelectedMode changes, since
        // saveFragmentState indexes by the current mode.
        saveFragmentState();
        currentSelectedMode = position;
        updateFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the stored value. The location modes are taken up again by
        // ConverterFragment.onResume, which requests updates only once.
        if ( currentSelectedMode >= 2 )
            updateFragment();
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveFragmentState();
        saveValues(values);
    }

    private void saveFragmentState() {
        // Location modes keep no slot. getCurrentValueInDegree may fill row 3 from row 1 or 2
        // before it is read.
        if ( currentSelectedMode >= 2 )
            values[currentSelectedMode-2] = converterFragment.getCurrentValueInDegree();
    }

    private void updateFragment() {
        if ( currentSelectedMode < 2 ) {
            // In location mode the position itself is passed as the latitude/longitude selector.
            converterFragment.displayLocation(currentSelectedMode);
        } else {
            // stopLocating unlocks the fields first, or does nothing when no location is running.
            // setCurrentValue then clears the form and converts the slot's value.
            converterFragment.stopLocating();
            converterFragment.setCurrentValue(values[currentSelectedMode-2]);
        }
    }

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }

    private String[] getValues() {
        SharedPreferences pref = getSharedPreferences("AUTOSAVE", MODE_PRIVATE);
        String[] result = new String[POSITIONS * 2];
        for ( int i = 0 ; i < POSITIONS * 2 ; i++ ) {
            // A missing key gives "", which setCurrentValue shows as an empty form.
            result[i] = pref.getString("VALUE-"+i, "");
        }
        return result;
    }

    private void saveValues(String[] values) {
        SharedPreferences.Editor pref = getSharedPreferences("AUTOSAVE", MODE_PRIVATE).edit();
        for ( int i = 0 ; i < POSITIONS * 2 ; i++ ) {
            pref.putString("VALUE-" + i, values[i]);
        }
        // apply writes the 20 entries in one asynchronous commit.
        pref.apply();
    }
}
