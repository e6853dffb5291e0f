/*
 * Converts one coordinate value between three rows of input fields (degrees, minutes and seconds
 * in row 1; degrees and decimal minutes in row 2; decimal degrees in row 3) and can fill them from
 * the device location. Every conversion goes through row 1: row 2 or row 3 is first turned into
 * row 1, and row 1 then fills the remaining row. calcVollLeer must run before each decision,
 * because umrechnen and getCurrentValueInDegree read the row flags it sets. Location mode lasts
 * from displayLocation until stopLocating, and ortungAktiv, longitude and resumeCheckLocation
 * carry it across onPause and onResume. Cancelling hands control to MainActivity, which switches
 * back to a stored value.
 */
package obleRia.gpskoordinatenumrechner;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The fragment is its own listener for both buttons, the store link, the keyboard action of the
 * last field in each row, location updates and cancelling the progress dialog, so each callback
 * tells its sources apart itself.
 */
public class ConverterFragment extends Fragment implements View.OnClickListener, LocationListener, DialogInterface.OnCancelListener, TextView.OnEditorActionListener {

    private EditText grad1;
    private EditText minuten1;
    private EditText sekunden1;

    private EditText grad2;
    private EditText minuten2;

    private EditText grad3;

    /**
     * Scratch values that the conversion methods share; each method assigns them before reading
     * them, so no value carries over between calls.
     */
    private String string_grad;
    private String string_minuten;
    private String string_sekunden;
    private String string_ergebnis;

    double double_grad;
    double double_minuten;
    double double_sekunden;
    double double_ergebnis;

    int int_grad;
    int int_minuten;
    int int_sekunden;

    double wholeValue;

    double minuten;
    double sekunden;

    /**
     * Set when displayLocation had to open the location settings, so that the next onResume checks
     * the providers once more and then clears it.
     */
    boolean resumeCheckLocation = false;
    /**
     * True from a successful displayLocation until stopLocating; onPause sets it back to true so
     * that onResume can restart location updates.
     */
    boolean ortungAktiv = false;
    /**
     * Skips the first onResume after creation, so that a restored ortungAktiv does not start
     * location updates on its own.
     */
    boolean firstResume = true;
    boolean chooseDialog = false;
    // true=longitude, false=latitude
    boolean longitude;

    /**
     * Row flags written by calcVollLeer. For each row the leer and voll flags are opposites: a row
     * is full only when all its fields hold text, so a partly filled row counts as empty.
     */
    boolean obenleer;
    boolean obenvoll;
    boolean mitteleer;
    boolean mittevoll;
    boolean untenleer;
    boolean untenvoll;

    Button convert;
    Button reset;

    String allFullText;
    String noFullText;

    private LocationManager locationManager;
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bei jedem Start i A:
        grad1 = getView().findViewById(R.id.grad1);
        minuten1 = getView().findViewById(R.id.minuten1);
        sekunden1 = getView().findViewById(R.id.sekunden1);
        grad2 = getView().findViewById(R.id.grad2);
        minuten2 = getView().findViewById(R.id.minuten2);
        grad3 = getView().findViewById(R.id.grad3);

        // Listener auf sekunden1, minuten2 und grad3 setzen, damit sie auch auf 'Umrechnen' der Tastatur reagieren
        sekunden1.setOnEditorActionListener(this);
        minuten2.setOnEditorActionListener(this);
        grad3.setOnEditorActionListener(this);

        convert = getView().findViewById(R.id.umrechnen);
        reset = getView().findViewById(R.id.reseten);
        convert.setOnClickListener(this);
        reset.setOnClickListener(this);
        getView().findViewById(R.id.playstore).setOnClickListener(this);

        allFullText = getString(R.string.allfull);
        noFullText = getString(R.string.nofull);

        // Ortung vorbereiten
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the settings screen opened by displayLocation. If both providers are still
        // off, location mode is given up; otherwise it starts again for the same axis.
        if (resumeCheckLocation) {
            // Rückkehr aus den Ortungseinstellungen

            // überprüfe, ob GPS/Netzwerkortung auf dem Gerät aktiviert ist
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // Goes through MainActivity to position 2, which calls stopLocating and loads the
                // first stored value.
                onCancel(progressDialog);
            } else {
                int classifier = 0;
                if ( longitude )
                    classifier = 1;
                displayLocation(classifier);
            }
            resumeCheckLocation = false;
        } else {
            // After a pause during location mode, the updates that onPause removed are requested
            // again.
            if ( ortungAktiv && !firstResume ) {
                // unterbrochene Ortung wieder aufnehmen
                int classifier = 0;
                if ( longitude )
                    classifier = 1;
                displayLocation(classifier);
            }
            firstResume = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onCancel switches to position 2, which runs stopLocating and removes the updates.
        // Resetting the flag afterwards lets onResume tell that the pause interrupted an active
        // location mode.
        if ( ortungAktiv ) {
            progressDialog.dismiss();
            onCancel(progressDialog);
            ortungAktiv = true;
        }
    }

    // Speicherort für alle die Daten, die der User länger im Programm haben will
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putBoolean("ortungAktiv", ortungAktiv);
        savedInstanceState.putBoolean("longitude", longitude);
        savedInstanceState.putBoolean("chooseDialog",chooseDialog);
    }

    /**
     * If row 3 is empty it is first computed from row 1, or from row 2 via row 1. The result is ""
     * when no row is complete or the row holds no valid number.
     */
    public String getCurrentValueInDegree() {
        // Row 3 is the result, so it is only filled in when it is empty: row 1 is used directly,
        // or row 2 is first expanded into row 1. A parse error leaves row 3 as it was.
        calcVollLeer();
        try {
            if ( untenleer && obenvoll)
                c1zu3();
            else if ( untenleer && mittevoll) {
                c2zu1();
                c1zu3();
            }
        } catch (NumberFormatException e) {
            // keine gültige Zahl: Zeile 3 bleibt leer
        }

        return grad3.getText().toString();
    }

    /**
     * A reset click clears all six fields first. An empty degree string therefore leaves the form
     * blank and shows no "nothing filled" toast.
     */
    public void setCurrentValue(String degree) {
        onClick(reset);
        grad3.setText(degree);
        if ( degree.length() != 0 )
            umrechnen();
    }

    /**
     * Every flag is cleared first so that stale values from an earlier call cannot survive. Row 3
     * has a single field, so its flags depend on that field alone.
     */
    private void calcVollLeer(){
        obenleer=false;
        obenvoll=false;
        mitteleer=false;
        mittevoll=false;
        untenleer=false;
        untenvoll=false;

        if (     (grad1.getText().length()==0)
                || (minuten1.getText().length()==0)
                || (sekunden1.getText().length()==0))
            obenleer=true;
        if (
                (grad1.getText().length()>0)
                        && (minuten1.getText().length()>0)
                        && (sekunden1.getText().length()>0))
            obenvoll=true;
        if (
                (grad2.getText().length()==0)
                        || (minuten2.getText().length()==0))
            mitteleer=true;
        if (
                (grad2.getText().length()>0)
                        && (minuten2.getText().length()>0))
            mittevoll=true;
        if (
                (grad3.getText().length()>0))
            untenvoll=true;
        if (
                (grad3.getText().length()==0))
            untenleer=true;

    }

    /**
     * Converts only when exactly one row is complete. That row fills the other two and overwrites
     * any partial input in them. Two or more complete rows, or none, only show a toast, as does a
     * field that holds no valid number.
     */
    public void umrechnen(){
        calcVollLeer();
        // Counts complete rows so that an ambiguous input with two or more complete rows can be
        // reported.
        int         outputs=0;
        if ( obenvoll)
            outputs++;
        if ( mittevoll)
            outputs++;
        if ( untenvoll)
            outputs++;

        try {
            // The leer flags also hold for partly filled rows, so a single complete row overwrites
            // any partial input elsewhere. Row 3 to row 2 and row 2 to row 3 both pass through row
            // 1.
            if ( obenvoll && untenleer && mitteleer) {
                c1zu2();
                c1zu3();
            }
            else if ( untenvoll && obenleer && mitteleer) {
                c3zu1();
                c1zu2();
            }
            else if ( mittevoll && obenleer && untenleer) {
                c2zu1();
                c1zu3();
            }
            else if ( outputs>1)
                Toast.makeText(getActivity(), allFullText,Toast.LENGTH_LONG).show();
            else if ( untenleer && obenleer && mitteleer)
                Toast.makeText(getActivity(), noFullText,Toast.LENGTH_LONG).show();
            else
                Toast.makeText(getActivity(), "ERROR mit der if-Konstruktion: " +
                        "obenleer="+obenleer + " obenvoll="+obenvoll +" mitteleer="+mitteleer+ " mittevoll="+mittevoll+
                        " untenleer="+untenleer+ " untenvoll="+untenvoll, Toast.LENGTH_LONG).show();
        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), R.string.ungueltig, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Example: 48° 30' 36" gives 48 + 30/60 + 36/3600 = 48.51. With negative degrees the minutes
     * and seconds count negative too, so -48° 30' 36" and -48° -30' -36" both give -48.51.
     * Non-numeric text makes parseDouble throw NumberFormatException.
     */
    private void c1zu3() {
        // The sign is read from the text rather than the value, because "-0" parses to -0.0, which
        // is not below zero. Example: -0° 30' 0" gives -0 - 30/60 = -0.5.
        double_grad=Double.parseDouble(grad1.getText().toString());
        double_minuten=Double.parseDouble(minuten1.getText().toString());
        double_sekunden=Double.parseDouble(sekunden1.getText().toString());
        if ( grad1.getText().toString().startsWith("-") ) {
            double_minuten=-Math.abs(double_minuten);
            double_sekunden=-Math.abs(double_sekunden);
        }
        double_ergebnis=double_grad+(double_minuten/60)+(double_sekunden/3600);
        string_ergebnis=Double.toString(double_ergebnis);
        grad3.setText(string_ergebnis);
    }

    /**
     * Example: 48° 30' 36" gives row 2 as 48° and 30 + 36/60 = 30.6'. The degree text is copied
     * unchanged.
     */
    private void c1zu2() {
        grad2.setText(grad1.getText());
        double_minuten=Double.parseDouble(minuten1.getText().toString());
        double_sekunden=Double.parseDouble(sekunden1.getText().toString());
        minuten2.setText(Double.toString(double_minuten+double_sekunden/60));
    }

    /**
     * The (int) casts cut toward zero. Example: 48.51 gives 48, then 0.51 * 60 = 30.6, which gives
     * 30', then 0.6 * 60 = 36". For -48.51 they give -48, -30 and -36, and c1zu3 reads that back
     * as -48.51. The seconds may show floating-point noise.
     */
    private void c3zu1() {
        double_ergebnis=Double.parseDouble(grad3.getText().toString());
        int_grad=(int)double_ergebnis;
        wholeValue=int_grad;
        double_minuten=double_ergebnis-wholeValue;
        int_minuten=(int)(double_minuten*60);
        minuten=double_minuten*60;
        sekunden=minuten-int_minuten;
        double_sekunden=sekunden*60;
        string_grad=Integer.toString(int_grad);
        string_minuten=Integer.toString(int_minuten);
        string_sekunden=Double.toString(double_sekunden);
        grad1.setText(string_grad);
        minuten1.setText(string_minuten);
        sekunden1.setText(string_sekunden);
    }

    /**
     * Example: 48° 30.6' gives 48°, then 30' and (30.6 - 30) * 60 = 36". The degree text is copied
     * unchanged.
     */
    private void c2zu1() {
        grad1.setText(grad2.getText());
        double_minuten=Double.parseDouble(minuten2.getText().toString());
        int_minuten=(int)double_minuten;
        wholeValue=int_minuten;
        double_sekunden=(double_minuten-wholeValue)*60;
        minuten1.setText(Integer.toString(int_minuten));
        sekunden1.setText(Double.toString(double_sekunden));

    }

    @Override
    public void onClick(View v) {
        // Any view other than the two buttons is taken as the store link, since that is the only
        // other view given this listener.
        if (v == convert) {
            umrechnen();
        } else if ( v== reset){
            grad1.setText("");
            grad2.setText("");
            grad3.setText("");
            minuten1.setText("");
            minuten2.setText("");
            sekunden1.setText("");
            // Puts the cursor back at the start of row 1 for new input.
            grad1.requestFocus();
        } else {
            // in Play Store zu ELEKTRISCHENSTANGRAM share/gehen

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=example.elektrischestangram"));
            startActivity(intent);
        }
    }

    /**
     * MainActivity passes its drawer position, so 0 selects latitude and 1 selects longitude.
     */
    public void displayLocation(int which) {

        if ( which != 0 )
            longitude=true;
        else
            longitude=false;


        // überprüfe, ob GPS/Netzwerkortung auf dem Gerät aktiviert ist
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // With no provider on, the settings screen is opened and resumeCheckLocation makes
            // onResume retry or cancel.
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            Toast.makeText(getActivity(), R.string.noGPSnoWN,Toast.LENGTH_LONG).show();
            resumeCheckLocation = true;
        } else {
            try {
                // Both providers are requested with no minimum time or distance, so every fix from
                // either one reaches onLocationChanged. Each request has its own catch, so a
                // provider missing from the device does not stop the other request.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0 , 0, this);
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0F, this);
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }
            // While locating, the buttons are hidden and the fields are locked, so that input
            // cannot mix with the incoming location.
            reset.setVisibility(View.GONE);
            convert.setVisibility(View.GONE);
            ortungAktiv=true;
            grad1.setClickable(false);
            grad1.setFocusable(false);
            grad2.setClickable(false);
            grad2.setFocusable(false);
            grad3.setClickable(false);
            grad3.setFocusable(false);
            minuten1.setClickable(false);
            minuten1.setFocusable(false);
            minuten2.setClickable(false);
            minuten2.setFocusable(false);
            sekunden1.setClickable(false);
            sekunden1.setFocusable(false);
            // The dialog is indeterminate and cancelable, with this fragment as its cancel
            // listener, so cancelling it runs onCancel.
            progressDialog
                    = ProgressDialog.show(getActivity(), getString(R.string.progDia_title), getString(R.string.progDia_msg), true, true, this);
        }

    }

    @Override
    public void onLocationChanged(Location location) {
        // leere alle EditText
        onClick(reset);
        progressDialog.dismiss();
        double degree;
        if ( longitude )
            degree = location.getLongitude();
        else
            degree = location.getLatitude();
        grad3.setText(Double.toString(degree));
        umrechnen();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Assumes the host is MainActivity. Position 2 stops location mode through stopLocating and
     * shows the first stored value.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        ((MainActivity) getActivity()).onNavigationDrawerItemSelected(2);
    }

    public void stopLocating() {
        // The guard keeps each updateFragment call for a stored slot from showing the cancel toast
        // or removing updates when nothing is being located.
        if ( ortungAktiv ) {
            ortungAktiv = false;
            reset.setVisibility(View.VISIBLE);
            convert.setVisibility(View.VISIBLE);

            // setFocusable(false) also clears focusable-in-touch-mode, so it has to be restored,
            // or the fields could not be tapped into again.
            grad1.setFocusableInTouchMode(true);
            grad1.setClickable(true);
            grad1.setFocusable(true);

            grad2.setFocusableInTouchMode(true);
            grad2.setClickable(true);
            grad2.setFocusable(true);

            grad3.setFocusableInTouchMode(true);
            grad3.setClickable(true);
            grad3.setFocusable(true);

            minuten1.setFocusableInTouchMode(true);
            minuten1.setClickable(true);
            minuten1.setFocusable(true);

            minuten2.setFocusableInTouchMode(true);
            minuten2.setClickable(true);
            minuten2.setFocusable(true);

            sekunden1.setFocusableInTouchMode(true);
            sekunden1.setClickable(true);
            sekunden1.setFocusable(true);

            Toast.makeText(getActivity(), R.string.cancelLocation, Toast.LENGTH_LONG)
                    .show();

            locationManager.removeUpdates(this);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the GO action converts; returning false for other actions leaves them to the
        // default handling.
        if ( actionId == EditorInfo.IME_ACTION_GO ) { // 'Umrechnen' auf der Tastatur
            umrechnen();
            return true;
        }
        return false;
    }
}
