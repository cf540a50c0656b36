/*
 * Taps every dashboard entry in turn and records the label next to the short class name of the
 * activity it started. For Webview, the URL and TITLE extras are added. The two sheet entries
 * start no activity and record an empty target. The expected list pins down both the order of the
 * menu and each entry's action. The final checks find both sheets by their tags and expect their
 * dialogs to be showing.
 */
package me.ixmetec.checkinfo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import me.ixmetec.checkinfo.Host;
import me.ixmetec.checkinfo.R;
import me.ixmetec.checkinfo.bottomsheet.CoffeeBottomSheet;
import me.ixmetec.checkinfo.bottomsheet.RevolutionBottomSheet;

public class DashboardTest extends Host {

    @Test
    public void everyEntryOpensItsScreenOrSheet() {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        List<String> opened = new ArrayList<>();
        for (View item : items(dashboard)) {
            item.findViewById(R.id.cv_container).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start caused by its own tap, or null for a sheet.
            Intent started = shadowOf(dashboard).getNextStartedActivity();
            String to = started == null ? "" : started.getComponent().getShortClassName();
            // Only intents that carry extras get URL and TITLE added. Any other intent is recorded
            // by its class name alone.
            if (started != null && started.getExtras() != null) {
                to += " " + started.getStringExtra("URL") + " " + started.getStringExtra("TITLE");
            }
            opened.add(((TextView) item.findViewById(R.id.tv_title)).getText() + " -> " + to);
        }
        assertEquals(List.of("IP check -> .activity.IpCheck", "DNS lookup -> .activity.DnsActivity",
                "Whois -> .activity.WhoIs", "LAN scan -> .activity.LanActivity", "Location -> .activity.Location",
                "Device info -> .activity.DeviceInfo", "Website -> .activity.Webview https://checkinfo.example/ "
                + dashboard.getString(R.string.app_name), "Support coffee -> ", "Secret notifications -> "), opened);
        FragmentManager fm = dashboard.getSupportFragmentManager();
        assertTrue(((CoffeeBottomSheet) fm.findFragmentByTag("coffee")).getDialog().isShowing());
        assertTrue(((RevolutionBottomSheet) fm.findFragmentByTag("revolution")).getDialog().isShowing());
    }
}
