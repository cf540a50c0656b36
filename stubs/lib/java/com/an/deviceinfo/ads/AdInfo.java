// Stand-in for the deviceinfo library's AdInfo. Google Play services is absent, so one random
// ID per install is kept in SharedPreferences and tracking is reported as not limited.
package com.an.deviceinfo.ads;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdInfo {

    private final Context context;

    public AdInfo(Context context) {
        this.context = context;
    }

    /** Answers once, on a new thread. */
    public void getAndroidAdId(AdIdCallback callback) {
        new Thread(() -> {
            String id;
            synchronized (AdInfo.class) {
                SharedPreferences prefs = context.getSharedPreferences("ad_info", Context.MODE_PRIVATE);
                id = prefs.getString("advertising_id", null);
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    prefs.edit().putString("advertising_id", id).apply();
                }
            }
            callback.onResponse(context, new Ad(id, false));
        }).start();
    }

    public interface AdIdCallback {
        void onResponse(Context context, Ad ad);
    }
}
