// Stand-in for the deviceinfo library's Ad: an advertising ID and its do-not-track flag.
package com.an.deviceinfo.ads;

public class Ad {

    private final String advertisingId;
    private final boolean adDoNotTrack;

    public Ad(String advertisingId, boolean adDoNotTrack) {
        this.advertisingId = advertisingId;
        this.adDoNotTrack = adDoNotTrack;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public boolean isAdDoNotTrack() {
        return adDoNotTrack;
    }
}
