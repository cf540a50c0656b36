// Stand-in for the deviceinfo library's DeviceLocation: a last known fix and its address.
package com.an.deviceinfo.location;

public class DeviceLocation {

    Double latitude, longitude;
    String addressLine1, city, state, countryCode, postalCode;

    /** Null when there is no fix. */
    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPostalCode() {
        return postalCode;
    }
}
