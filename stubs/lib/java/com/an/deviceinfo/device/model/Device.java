// Stand-in for the deviceinfo library's Device: screen density bucket and language from the
// Android APIs.
package com.an.deviceinfo.device.model;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Locale;

public class Device {

    private final Context context;

    public Device(Context context) {
        this.context = context;
    }

    /** The name of the density bucket, e.g. "xhdpi". */
    public String getScreenDensity() {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        if (dpi <= DisplayMetrics.DENSITY_LOW) return "ldpi";
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) return "mdpi";
        if (dpi <= DisplayMetrics.DENSITY_HIGH) return "hdpi";
        if (dpi <= DisplayMetrics.DENSITY_XHIGH) return "xhdpi";
        if (dpi <= DisplayMetrics.DENSITY_XXHIGH) return "xxhdpi";
        return "xxxhdpi";
    }

    public String getLanguage() {
        return Locale.getDefault().getDisplayLanguage();
    }
}
