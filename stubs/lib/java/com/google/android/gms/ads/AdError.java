// Stand-in for the ad service's AdError; it carries nothing.
package com.google.android.gms.ads;

public class AdError {
}
