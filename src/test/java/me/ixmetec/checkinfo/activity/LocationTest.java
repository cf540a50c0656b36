/*
 * Opening Location asks for fine location with request code 1. The tests return the answer by
 * calling onRequestPermissionsResult themselves. When granted with a last known GPS fix, the
 * screen lists the coordinates and the Geo address, and its map button opens a labelled geo URI.
 * When denied, a dialog with the permission_location message appears: its positive button opens
 * this app's details settings and its negative button finishes the screen. When granted with no
 * fix, the screen shows a toast and hides the map button.
 */
package me.ixmetec.checkinfo.activity;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

import me.ixmetec.checkinfo.Host;
import me.ixmetec.checkinfo.R;

public class LocationTest extends Host {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same array serves both for checking the request and for passing the result.
     */
    private final String[] fine = {ACCESS_FINE_LOCATION};

    @Test
    @Config(shadows = Geo.class)
    public void asksThenListsFixAndAddressAndOpensMap() {
        android.location.Location fix = new android.location.Location(GPS_PROVIDER);
        fix.setLatitude(16.8409);
        fix.setLongitude(96.1735);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(GPS_PROVIDER, fix);
        Geo.address.setAddressLine(0, "1 Pyay Road");
        Geo.address.setLocality("Yangon");
        Geo.address.setAdminArea("Yangon Region");
        Geo.address.setCountryCode("MM");
        Geo.address.setPostalCode("11041");
        Location a = open();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(fine, asked.requestedPermissions);
        // The permission is granted in the application before the result is passed, so a
        // permission check made after the callback also finds it granted.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        a.onRequestPermissionsResult(1, fine, new int[]{PERMISSION_GRANTED});
        waitFor(() -> !rows(a).isEmpty());
        assertEquals(List.of("Latitude: 16.8409", "Longitude: 96.1735", "Address line 1: 1 Pyay Road", "City: Yangon",
                "State: Yangon Region", "Country code: MM", "Postal code: 11041"), rows(a));
        a.findViewById(R.id.floatingLocation).performClick();
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // Uri.encode turns the label's spaces into %20 and leaves the apostrophe as it is. The
        // coordinates 16.8409,96.1735 appear twice: once after "geo:" and once in the q part.
        assertEquals("geo:16.8409,96.1735?q=16.8409,96.1735(Your%20device's%20location)", map.getDataString());
    }

    @Test
    public void noFixToastsAndHidesMapDenialOffersSettingsOrClose() {
        Location a = denied();
        click(BUTTON_POSITIVE);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        Location b = denied();
        click(BUTTON_NEGATIVE);
        assertTrue(b.isFinishing());
        // The permission is granted, but no fix was set in this test, so the screen has no
        // location to show.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        Location c = open();
        // The toast comes after the attempt to get a fix, so the test waits for it to appear.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Please turn on Location (GPS) or try again later!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, c.findViewById(R.id.floatingLocation).getVisibility());
    }

    /** Geocoder answering the address for any fix: Robolectric's keeps its answer per instance. */
    @Implements(Geocoder.class)
    public static class Geo {
        /**
         * The field is static so the test can fill it before the screen is built. Every call
         * returns this same address, whatever the coordinates and max.
         */
        static final Address address = new Address(Locale.US);

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return List.of(address);
        }
    }

    private Location open() {
        return Robolectric.buildActivity(Location.class, new Intent(app, Location.class)).setup().get();
    }

    private static void click(int button) {
        // The latest dialog is the denial dialog. Idling then runs the work posted by the click.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Location denied() {
        Location a = open();
        // The denial is passed directly, and no permission is granted in the application.
        a.onRequestPermissionsResult(1, fine, new int[]{PERMISSION_DENIED});
        // The dialog's message must be the permission_location string.
        assertEquals(app.getString(R.string.permission_location), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        return a;
    }
}
