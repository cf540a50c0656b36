// Stand-in for the ad service's AdError; the stand-in ads never fail, so it carries nothing.
package com.google.android.gms.ads;

public class AdError {
}
