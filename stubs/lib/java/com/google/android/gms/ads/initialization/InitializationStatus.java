// Stand-in for the ad service's InitializationStatus; it carries nothing.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
