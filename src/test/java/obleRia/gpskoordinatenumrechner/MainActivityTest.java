/*
 * Runs MainActivity under Robolectric and checks its behaviour from the outside. It covers
 * conversion between the three coordinate rows (degrees, minutes and seconds; degrees with decimal
 * minutes; decimal degrees), the error toasts, the keyboard action, reset, switching stored values
 * through the drawer list, persistence in the AUTOSAVE preferences, and the location items 0 and
 * 1. Every test calls starte first, drives fields and buttons through the small helpers, and then
 * inspects texts, toasts, dialogs and started intents. Steps that click list items or wait for
 * location results idle the main looper so that posted work has run before the asserts.
 */
package obleRia.gpskoordinatenumrechner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so a test can drive the lifecycle further, as in a restart or destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void starte() {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // drawer fragment already has its list.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private EditText feld(int id) {
        return (EditText) activity.findViewById(id);
    }

    private String text(int id) {
        return feld(id).getText().toString();
    }

    /**
     * Numeric fields are compared with a tolerance, since the conversions yield doubles whose text
     * need not match exactly.
     */
    private double zahl(int id) {
        return Double.parseDouble(text(id));
    }

    private void tippe(int id, String text) {
        feld(id).setText(text);
    }

    /** 48° 30' 36" */
    private void tippeZeile1() {
        tippe(R.id.grad1, "48");
        tippe(R.id.minuten1, "30");
        tippe(R.id.sekunden1, "36");
    }

    /** 48° 30.6' */
    private void tippeZeile2() {
        tippe(R.id.grad2, "48");
        tippe(R.id.minuten2, "30.6");
    }

    /** Die Aktionstaste der Tastatur sendet die imeOptions des Feldes. */
    private void los(int id) {
        // The mask keeps only the action bits of imeOptions, so the call sends what the field's
        // own keyboard action key would.
        feld(id).onEditorAction(feld(id).getImeOptions() & EditorInfo.IME_MASK_ACTION);
    }

    private void klicke(int id) {
        activity.findViewById(id).performClick();
    }

    private ListView liste() {
        // The fragment's root view is the ListView built in its onCreateView.
        return (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    private void waehle(int position) {
        // The shadow click runs the list's item listener like a tap, and idling then runs whatever
        // the selection posted to the main thread.
        shadowOf(liste()).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Robolectric zeichnet keine Frames: die Animation der Schublade wird hier zu Ende geführt. */
    private void bewege(DrawerLayout schublade) {
        // Advancing the clock first means computeScroll finds the settle time passed and puts the
        // drawer at its end position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        schublade.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LocationManager ortung() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void startZeigtUmrechnerMitGespeichertemWertAufPosition2() {
        // Written before starte so the value is present when the activity starts; item 2 shows it
        // in grad3, and grad1 gets 48 from it.
        RuntimeEnvironment.getApplication().getSharedPreferences("AUTOSAVE", Context.MODE_PRIVATE)
                .edit().putString("VALUE-0", "48.51").commit();
        starte();
        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertEquals("Umrechnen", ((Button) activity.findViewById(R.id.umrechnen)).getText().toString());
        assertEquals("Reset", ((Button) activity.findViewById(R.id.reseten)).getText().toString());
        // Two live items plus a latitude and a longitude for each of ten stored positions.
        assertEquals(22, liste().getCount());
        assertEquals(2, liste().getCheckedItemPosition());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        assertEquals("48", text(R.id.grad1));
        assertEquals("48.51", text(R.id.grad3));
    }

    @Test
    public void zeile1WirdInZeile2Und3Umgerechnet() {
        starte();
        tippeZeile1();
        // Worked example: 36 seconds are 0.6 minutes, giving 30.6 minutes, and 30.6 / 60 = 0.51,
        // giving 48.51 degrees.
        klicke(R.id.umrechnen);
        assertEquals("48", text(R.id.grad2));
        assertEquals(30.6, zahl(R.id.minuten2), 1e-9);
        assertEquals(48.51, zahl(R.id.grad3), 1e-9);

        klicke(R.id.reseten);
        tippeZeile1();
        // A minus sign on the degrees alone makes the whole value negative: -48.51 rather than -48
        // + 0.51 = -47.49.
        tippe(R.id.grad1, "-48");
        klicke(R.id.umrechnen);
        assertEquals(-48.51, zahl(R.id.grad3), 1e-9);
    }

    @Test
    public void zeile2WirdInZeile1Und3Umgerechnet() {
        starte();
        tippeZeile2();
        // The reverse path splits 30.6 minutes into 30 whole minutes and 0.6 × 60 = 36 seconds.
        klicke(R.id.umrechnen);
        assertEquals("48", text(R.id.grad1));
        assertEquals("30", text(R.id.minuten1));
        assertEquals(36, zahl(R.id.sekunden1), 1e-9);
        assertEquals(48.51, zahl(R.id.grad3), 1e-9);
    }

    @Test
    public void negativeZeile3WirdInZeile1Und2Umgerechnet() {
        starte();
        tippe(R.id.grad3, "-48.51");
        // Every part of the split carries the sign: -48 degrees, -30 minutes and -36 seconds.
        klicke(R.id.umrechnen);
        assertEquals("-48", text(R.id.grad1));
        assertEquals("-30", text(R.id.minuten1));
        assertEquals(-36, zahl(R.id.sekunden1), 1e-9);
        assertEquals("-48", text(R.id.grad2));
        assertEquals(-30.6, zahl(R.id.minuten2), 1e-9);
    }

    @Test
    public void mehrereOderKeineVolleZeileWirdAbgelehnt() {
        starte();
        tippeZeile2();
        // With two full rows the activity refuses with the allfull toast and fills nothing.
        tippe(R.id.grad3, "48.51");
        klicke(R.id.umrechnen);
        assertEquals(activity.getString(R.string.allfull), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.grad1));

        klicke(R.id.reseten);
        tippe(R.id.grad1, "48");
        tippe(R.id.minuten1, "30");
        // Degrees and minutes without seconds leave no row full, so the nofull toast appears and
        // grad3 stays empty.
        klicke(R.id.umrechnen);
        assertEquals(activity.getString(R.string.nofull), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.grad3));

        // A lone minus sign makes row 1 full but unparsable, which gives the ungueltig toast;
        // grad3 is still empty after switching to item 3.
        tippe(R.id.grad1, "-");
        tippe(R.id.sekunden1, "36");
        klicke(R.id.umrechnen);
        assertEquals(activity.getString(R.string.ungueltig), ShadowToast.getTextOfLatestToast());
        waehle(3);
        assertEquals("", text(R.id.grad3));
    }

    @Test
    public void losAufDerTastaturRechnetUm() {
        starte();
        tippeZeile1();
        // The next action from the seconds field moves on without converting; only the field's own
        // action converts.
        feld(R.id.sekunden1).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals("", text(R.id.grad3));
        los(R.id.sekunden1);
        assertEquals(48.51, zahl(R.id.grad3), 1e-9);

        klicke(R.id.reseten);
        tippeZeile2();
        // Row 2 converts from its minutes field and row 3 from grad3, the last field of each row.
        los(R.id.minuten2);
        assertEquals(48.51, zahl(R.id.grad3), 1e-9);

        klicke(R.id.reseten);
        tippe(R.id.grad3, "48.51");
        los(R.id.grad3);
        assertEquals("48", text(R.id.grad1));
    }

    @Test
    public void resetLeertAlleFelder() {
        starte();
        tippe(R.id.grad3, "48.51");
        klicke(R.id.umrechnen);
        // Focus sits on grad3 here, which shows that reset moves it back to grad1.
        feld(R.id.grad3).requestFocus();
        klicke(R.id.reseten);
        for (int id : new int[] {R.id.grad1, R.id.minuten1, R.id.sekunden1, R.id.grad2, R.id.minuten2, R.id.grad3})
            assertEquals("", text(id));
        assertTrue(feld(R.id.grad1).hasFocus());
    }

    @Test
    public void schubladeWechseltZwischenGespeichertenWerten() {
        starte();
        DrawerLayout schublade = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The home menu item goes through the drawer toggle and opens the drawer.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        bewege(schublade);
        assertTrue(schublade.isDrawerOpen(GravityCompat.START));

        tippeZeile1();
        // The title is changed so that its restore when the drawer closes can be seen.
        activity.getSupportActionBar().setTitle("anders");
        waehle(3);
        bewege(schublade);
        assertFalse(schublade.isDrawerVisible(GravityCompat.START));
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        // Item 3 shows its own stored values, so row 1 typed on item 2 does not carry over.
        assertEquals("", text(R.id.grad1));

        tippe(R.id.grad3, "-11.5");
        // Coming back to item 2 shows 48.51 and 48 from row 1 as typed before leaving, so the
        // values were converted and kept on switching.
        waehle(2);
        assertEquals(48.51, zahl(R.id.grad3), 1e-9);
        assertEquals("48", text(R.id.grad2));
        // The -11.5 typed on item 3 likewise comes back, shown as -11 degrees.
        waehle(3);
        assertEquals("-11", text(R.id.grad1));
    }

    @Test
    public void werteBleibenNachNeustartErhalten() {
        starte();
        tippe(R.id.grad3, "48.51");
        waehle(21);
        tippe(R.id.grad3, "9.25");
        // After destroy, the value of item 2 is found under VALUE-0, so the stored slots are
        // written by then.
        controller.pause().stop().destroy();
        assertEquals("48.51", RuntimeEnvironment.getApplication()
                .getSharedPreferences("AUTOSAVE", Context.MODE_PRIVATE).getString("VALUE-0", null));

        starte();
        assertEquals("48", text(R.id.grad1));
        // Item 21, the last one, keeps its 9.25 across the restart, shown as 9 degrees.
        waehle(21);
        assertEquals("9", text(R.id.grad1));
    }

    @Test
    public void ortungZeigtBreite() {
        starte();
        // Item 0 turns the screen into a display: both buttons are hidden, grad3 is not focusable,
        // and a dialog shows while the activity waits for a position.
        waehle(0);
        assertEquals(View.GONE, activity.findViewById(R.id.umrechnen).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.reseten).getVisibility());
        assertFalse(feld(R.id.grad3).isFocusable());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        Location ort = new Location(LocationManager.GPS_PROVIDER);
        ort.setLatitude(48.51);
        // A simulated GPS fix of latitude 48.51 closes the dialog and fills all three rows, as in
        // the conversion tests.
        shadowOf(ortung()).simulateLocation(ort);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(48.51, zahl(R.id.grad3), 1e-9);
        assertEquals("48", text(R.id.grad1));
        assertEquals(30.6, zahl(R.id.minuten2), 1e-9);
    }

    @Test
    public void ohneOrtungOeffnenSichDieEinstellungen() {
        // Both providers are turned off before the start, so choosing a location item finds
        // neither.
        shadowOf(ortung()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(ortung()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        starte();
        waehle(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, intent.getAction());
        assertEquals(activity.getString(R.string.noGPSnoWN), ShadowToast.getTextOfLatestToast());

        // zurück, weiter ohne Ortung: Position 2
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // With location still off, no second settings screen is opened and the editing controls
        // are back.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.umrechnen).getVisibility());
        assertTrue(feld(R.id.grad1).isFocusable());

        // zurück mit eingeschalteter Netzwerkortung: die Ortung startet
        waehle(1);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // Network location alone is enough: after returning, the wait for a position starts.
        shadowOf(ortung()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.GONE, activity.findViewById(R.id.umrechnen).getVisibility());
        // Only one dialog has been shown in the whole test, so the attempts that opened the
        // settings showed none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Location ort = new Location(LocationManager.NETWORK_PROVIDER);
        ort.setLongitude(7.5);
        // A network fix with longitude 7.5 lands in grad3 for item 1 and closes the dialog.
        shadowOf(ortung()).simulateLocation(ort);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7.5, zahl(R.id.grad3), 1e-9);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void abbrechenDerOrtungFuehrtZuPosition2() {
        starte();
        tippe(R.id.grad3, "48.51");
        waehle(0);
        // Cancelling the wait dialog returns to item 2 with its earlier value, shows
        // cancelLocation, and leaves no location listener registered.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.umrechnen).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reseten).getVisibility());
        assertTrue(feld(R.id.grad3).isFocusable());
        assertEquals(activity.getString(R.string.cancelLocation), ShadowToast.getTextOfLatestToast());
        assertEquals("48.51", text(R.id.grad3));
        assertTrue(shadowOf(ortung()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void playStoreKnopfOeffnetDieSeite() {
        starte();
        // The store button starts a view intent, and the test checks the intent's exact data
        // address.
        klicke(R.id.playstore);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=example.elektrischestangram",
                intent.getDataString());
    }
}
