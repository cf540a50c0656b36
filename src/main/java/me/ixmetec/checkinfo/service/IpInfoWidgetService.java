/*
 * Refreshes every IP info home-screen widget named in the starting intent with the result of one
 * GET request to a public IP lookup endpoint. onStart builds a fresh Volley queue for each start
 * and queues a single JSON request. The success and error listeners each build a RemoteViews per
 * widget ID and push it through AppWidgetManager. A successful lookup fills the fields and saves
 * the raw JSON in default shared preferences under last_ip_info. A failed lookup clears the
 * fields, while a parse problem or network error shows fixed error texts, and tapping the
 * container opens SplashActivity with the widget IDs and a FROM_IP_INFO_WIDGET flag.
 */
package me.ixmetec.checkinfo.service;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import me.ixmetec.checkinfo.R;
import me.ixmetec.checkinfo.activity.SplashActivity;
import me.ixmetec.checkinfo.util.CountryFlags;

public class IpInfoWidgetService extends Service {

    /**
     * Returning null means the service cannot be bound; it is used only through starts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        // The same ID array is read by both listeners and put back into the tap intent, so every
        // widget gets its own update but the same click target.
        int[] allWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        // The null body makes this a plain GET; Volley delivers the reply to the listeners on the
        // main thread.
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET,
            "http://ip-api.com/json",
            null,
            response -> {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                for (int widgetId : allWidgetIds) {
                    Intent activityIntent = new Intent(getApplicationContext(), SplashActivity.class);
                    activityIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    activityIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
                    activityIntent.putExtra("FROM_IP_INFO_WIDGET", true);
                    PendingIntent activityPendingIntent;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // Request code 0 is used for every widget, so all of them share one
                        // PendingIntent whose extras FLAG_UPDATE_CURRENT replaces; from Android 12
                        // a mutability flag must be given, here FLAG_MUTABLE.
                        activityPendingIntent = PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    } else {

                        activityPendingIntent = PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    RemoteViews views = new RemoteViews(getApplicationContext().getPackageName(), R.layout.ip_app_widget);
                    views.setOnClickPendingIntent(R.id.ll_container, activityPendingIntent);

                    try {
                        // A missing key or a non-String value makes get or the cast throw, which
                        // the catch below turns into the error texts.
                        if (((String) response.get("status")).equals("success")) {
                            pref.edit().putString("last_ip_info", response.toString()).apply();
                            String countryName = ((String) response.get("country")),
                                code = ((String) response.get("countryCode")),
                                isp = ((String) response.get("isp")),
                                ipAddr = ((String) response.get("query")),
                                cityName = ((String) response.get("city")),
                                timezone = ((String) response.get("timezone"));
                            // A value that is empty after trimming shows as "-", e.g. a city of "
                            // " becomes "-"; otherwise the untrimmed text is shown.
                            views.setTextViewText(R.id.country_name, countryName.trim().isEmpty() ? "-" : countryName);
                            views.setTextViewText(R.id.ip, ipAddr.trim().isEmpty() ? "-" : ipAddr);
                            views.setTextViewText(R.id.isp, isp.trim().isEmpty() ? "-" : isp);
                            views.setTextViewText(R.id.city_name, cityName.trim().isEmpty() ? "-" : cityName);
                            views.setTextViewText(R.id.timezone, timezone.trim().isEmpty() ? "-" : timezone);
                            // The country code is turned into flag text by CountryFlags; this
                            // field gets no "-" fallback.
                            views.setTextViewText(R.id.country_flag, CountryFlags.getCountryFlagByCountryCode(code));
                            // The logo and the data container swap visibility in every branch, so
                            // exactly one of them shows.
                            views.setViewVisibility(R.id.iv_logo, View.INVISIBLE);
                            views.setViewVisibility(R.id.ll_container, View.VISIBLE);
                        } else {
                            // lookup not successful: clear the fields and show the logo
                            views.setTextViewText(R.id.country_name, "");
                            views.setTextViewText(R.id.city_name, "");
                            views.setTextViewText(R.id.ip, "");
                            views.setTextViewText(R.id.isp, "");
                            views.setTextViewText(R.id.timezone, "");
                            views.setTextViewText(R.id.country_flag, "");
                            views.setViewVisibility(R.id.ll_container, View.INVISIBLE);
                            views.setViewVisibility(R.id.iv_logo, View.VISIBLE);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        views.setTextViewText(R.id.country_name, "Network error!");
                        views.setTextViewText(R.id.country_flag, "");
                        views.setTextViewText(R.id.city_name, "Server connection lost");
                        views.setTextViewText(R.id.ip, "");
                        views.setTextViewText(R.id.timezone, "(o_O) !");
                        views.setTextViewText(R.id.isp, "Please make sure internet is connected or use VPN!");
                        views.setViewVisibility(R.id.iv_logo, View.INVISIBLE);
                        views.setViewVisibility(R.id.ll_container, View.VISIBLE);
                    } finally {
                        // Placed in finally so each widget is updated whichever branch ran,
                        // including after an exception.
                        appWidgetManager.updateAppWidget(widgetId, views);
                    }
                }
                // One queue per start: stopped once it has answered, so its threads end.
                requestQueue.stop();
            },
            error -> {
                // Every widget gets the same fixed error texts as the parse-failure path in the
                // success listener.
                FirebaseCrashlytics.getInstance().recordException(error);
                for (int widgetId : allWidgetIds) {
                    Intent activityIntent = new Intent(getApplicationContext(), SplashActivity.class);
                    activityIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    activityIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
                    activityIntent.putExtra("FROM_IP_INFO_WIDGET", true);
                    PendingIntent activityPendingIntent;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        activityPendingIntent = PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    } else {

                        activityPendingIntent = PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    RemoteViews views = new RemoteViews(getApplicationContext().getPackageName(), R.layout.ip_app_widget);
                    views.setOnClickPendingIntent(R.id.ll_container, activityPendingIntent);
                    views.setTextViewText(R.id.country_name, "Network error!");
                    views.setTextViewText(R.id.country_flag, "");
                    views.setTextViewText(R.id.city_name, "Server connection lost");
                    views.setTextViewText(R.id.ip, "");
                    views.setTextViewText(R.id.timezone, "(o_O) !");
                    views.setTextViewText(R.id.isp, "Please make sure internet is connected or use VPN!");
                    views.setViewVisibility(R.id.iv_logo, View.INVISIBLE);
                    views.setViewVisibility(R.id.ll_container, View.VISIBLE);
                    appWidgetManager.updateAppWidget(widgetId, views);
                }
                // Stops the queue created for this start once the failure is handled, as the
                // success listener does.
                requestQueue.stop();
            });
        requestQueue.add(objectRequest);
        // Called right after queuing, so the service does not wait for the reply; the listeners
        // still hold the queue and the widget manager.
        stopSelf();
        super.onStart(intent, startId);
    }

}
