/*
 * Launches the app through the package's launcher intent and checks SplashActivity's startup work.
 * The default notification channel must exist and Firebase messaging must log subscriptions to two
 * topics. The widget service must be started with the ids of every placed widget. Once the splash
 * finishes, Dashboard must be the next screen and ads must be off.
 */
package me.ixmetec.checkinfo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

import me.ixmetec.checkinfo.Host;
import me.ixmetec.checkinfo.R;
import me.ixmetec.checkinfo.service.IpInfoWidgetService;
import me.ixmetec.checkinfo.util.Constant;
import me.ixmetec.checkinfo.widget.IpInfoWidget;

public class SplashActivityTest extends Host {

    @Test
    public void launchMakesChannelSubscribesStartsWidgetServiceAndOpensDashboard() {
        Application app = RuntimeEnvironment.getApplication();
        // Two widgets are placed before launch so the service intent can be checked to carry both
        // ids.
        int[] placed = shadowOf(AppWidgetManager.getInstance(app)).createWidgets(IpInfoWidget.class, R.layout.ip_app_widget, 2);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms the manifest's launcher entry is SplashActivity, so the test drives the same
        // path a user tap would.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel(app.getString(R.string.default_notification_channel_id)));
        // Subscriptions are checked through log lines under the "FirebaseMessaging" tag. The lines
        // are joined into one string that also serves as the failure message.
        String log = ShadowLog.getLogsForTag("FirebaseMessaging").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
        assertTrue(log, log.contains("subscribed to check_info") && log.contains("subscribed to app"));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, IpInfoWidgetService.class), service.getComponent());
        assertEquals(placed.length, service.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS).length);

        // The next started activity is read only after the splash is finishing, since the
        // Dashboard intent is expected only by then.
        waitFor(() -> splash.get().isFinishing());
        assertEquals(Dashboard.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Startup is expected to leave the static Constant.showAds false.
        assertTrue(!Constant.showAds);
    }
}
