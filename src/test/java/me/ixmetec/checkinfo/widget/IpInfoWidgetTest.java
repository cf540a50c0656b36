package me.ixmetec.checkinfo.widget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.Predicate;

import me.ixmetec.checkinfo.Host;
import me.ixmetec.checkinfo.R;
import me.ixmetec.checkinfo.activity.SplashActivity;
import me.ixmetec.checkinfo.service.IpInfoWidgetService;
import me.ixmetec.checkinfo.standin.NetStandIn;

public class IpInfoWidgetTest extends Host {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow that turns each widget's current RemoteViews into a View, which getViewFor returns.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /**
     * Runs the widget service as started and waits until every widget's view meets shown and the
     * service's request threads have ended.
     */
    private void update(Intent started, int[] ids, Predicate<View> shown) {
        // The intent must target the widget service, so a wrong started component fails here
        // instead of later.
        assertEquals(IpInfoWidgetService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) delivers the intent with no flags and start id 1.
        Robolectric.buildService(IpInfoWidgetService.class, started).create().startCommand(0, 1);
        waitFor(() -> Arrays.stream(ids).mapToObj(widgets::getViewFor).allMatch(shown));
        // Waits until no thread whose class is in the com.android.volley package is left, so
        // request threads from this update cannot run into the next step or test.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith("com.android.volley.")));
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void updateShowsNetworkInfoAndTapRefreshesThroughSplash() {
        int[] ids = widgets.createWidgets(IpInfoWidget.class, R.layout.ip_app_widget, 2);
        // Placing the widgets queues the service start, so the next started service is the one to
        // run.
        update(shadowOf(app).getNextStartedService(), ids, v -> text(v, R.id.country_name).equals("Myanmar"));
        for (int id : ids) {
            View v = widgets.getViewFor(id);
            assertEquals("\uD83C\uDDF2\uD83C\uDDF2", text(v, R.id.country_flag));
            assertEquals("Yangon", text(v, R.id.city_name));
            assertEquals("203.0.113.45", text(v, R.id.ip));
            assertEquals("Example Telecom Myanmar", text(v, R.id.isp));
            assertEquals("Asia/Yangon", text(v, R.id.timezone));
            // The logo must be INVISIBLE rather than GONE.
            assertEquals(View.INVISIBLE, v.findViewById(R.id.iv_logo).getVisibility());
        }
        // Tapping one widget is enough, and the tap is expected to start an activity flagged
        // FROM_IP_INFO_WIDGET.
        widgets.getViewFor(ids[1]).findViewById(R.id.ll_container).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertTrue(tap.getBooleanExtra("FROM_IP_INFO_WIDGET", false));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        assertEquals(ids.length, shadowOf(app).getNextStartedService().getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS).length);
        // Two seconds of looper time are run so that a delayed finish of the splash has taken
        // place.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void networkErrorAndFailedLookupShowErrorTextsThenLogo() {
        int[] ids = widgets.createWidgets(IpInfoWidget.class, R.layout.ip_app_widget, 2);
        Intent started = shadowOf(app).getNextStartedService();
        // Offline is set after the start intent is taken and before the service runs, so the
        // service's requests fail.
        NetStandIn.setOffline(true);
        update(started, ids, v -> text(v, R.id.country_name).equals("Network error!"));
        View v = widgets.getViewFor(ids[0]);
        assertEquals("Server connection lost", text(v, R.id.city_name));
        assertEquals("(o_O) !", text(v, R.id.timezone));
        assertEquals("Please make sure internet is connected or use VPN!", text(v, R.id.isp));
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_container).getVisibility());

        NetStandIn.setOffline(false);
        NetStandIn.setPublicAddress("10.0.0.1");
        // The same start intent is reused for a second update, and this time the wait ends when
        // the container is hidden rather than on a text.
        update(started, ids, w -> w.findViewById(R.id.ll_container).getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, v.findViewById(R.id.iv_logo).getVisibility());
        // Besides showing the logo, the update must clear the country text instead of leaving the
        // earlier error text.
        assertEquals("", text(v, R.id.country_name));
    }
}
