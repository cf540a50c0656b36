// Stand-in for the deviceinfo library's LocationInfo: LocationManager's last known fix,
// geocoded with android.location.Geocoder.
package com.an.deviceinfo.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;

public class LocationInfo {

    private final Context context;

    public LocationInfo(Context context) {
        this.context = context;
    }

    /** The GPS fix, else the network one; the address fields stay null when geocoding fails. */
    public DeviceLocation getLocation() {
        DeviceLocation result = new DeviceLocation();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (fix == null) fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (fix == null) return result;
        result.latitude = fix.getLatitude();
        result.longitude = fix.getLongitude();
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                result.addressLine1 = address.getAddressLine(0);
                result.city = address.getLocality();
                result.state = address.getAdminArea();
                result.countryCode = address.getCountryCode();
                result.postalCode = address.getPostalCode();
            }
        } catch (IOException ignored) {
        }
        return result;
    }
}
