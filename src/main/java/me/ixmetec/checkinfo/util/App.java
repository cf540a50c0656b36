package me.ixmetec.checkinfo.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers the screens share: device name, maps, JSON and Snackbar messages.
 */
public class App {

    private final Context context;

    public App(Context context) {
        this.context = context;
    }

    /**
     * The name the user gave the phone, or the model when none is set.
     */
    public String getPhoneName(ContentResolver contentResolver) {
        String name = Settings.Global.getString(contentResolver, Settings.Global.DEVICE_NAME);
        return name == null || name.trim().isEmpty() ? Build.MODEL : name;
    }

    /**
     * Opens a map app at the coordinates, with the label on the pin.
     */
    public void openMaps(Double latitude, Double longitude, String label) {
        String position = latitude + "," + longitude;
        Uri uri = Uri.parse("geo:" + position + "?q=" + position + "(" + Uri.encode(label) + ")");
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public JSONObject toJSONObject(String json) throws JSONException {
        return new JSONObject(json);
    }

    public void Snackbar(Resources resources, View view, String message) {
        com.google.android.material.snackbar.Snackbar.make(view, message,
                com.google.android.material.snackbar.Snackbar.LENGTH_LONG).show();
    }
}
