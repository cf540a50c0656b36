// Stand-in for the AQuery helper library: HTTP GET, loading popup, keyboard, toasts, alerts,
// strings in the default SharedPreferences and view text.
package com.aquery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AQuery {

    private final Context context;
    private ProgressDialog popup;
    private View view;

    public AQuery(Context context) {
        this.context = context;
    }

    public Ajax ajax(String url) {
        return new Ajax(url);
    }

    /** Shows a modal progress dialog; only when made with an Activity. */
    public void showPopupLoading() {
        if (!(context instanceof Activity)) return;
        if (popup == null) {
            popup = new ProgressDialog(context);
            popup.setMessage("Loading...");
            popup.setCancelable(false);
        }
        popup.show();
    }

    public void hidePopupLoadin() {
        if (popup != null) popup.dismiss();
    }

    public void hideKeyboard() {
        if (!(context instanceof Activity)) return;
        View focus = ((Activity) context).getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void saveString(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    /** Null when the key was never saved. */
    public String grabString(String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    public void toast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public void alert(String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null).show();
    }

    public AQuery id(int viewId) {
        view = ((Activity) context).findViewById(viewId);
        return this;
    }

    public AQuery text(CharSequence text) {
        ((TextView) view).setText(text);
        return this;
    }

    /** Receives the body on success (error null), or a null body and the failure. */
    public interface Callback {
        void response(String body, Exception error);
    }

    public static class Ajax {

        private final String url;

        Ajax(String url) {
            this.url = url;
        }

        public Ajax get() {
            return this;
        }

        /** Fetches the url on a new thread and answers on the main thread. */
        public void response(Callback callback) {
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                try {
                    String body = fetch();
                    main.post(() -> callback.response(body, null));
                } catch (Exception e) {
                    main.post(() -> callback.response(null, e));
                }
            }).start();
        }

        private String fetch() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                int code = connection.getResponseCode();
                if (code < 200 || code > 299) throw new IOException("HTTP " + code);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                try (InputStream in = connection.getInputStream()) {
                    for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        }
    }
}
