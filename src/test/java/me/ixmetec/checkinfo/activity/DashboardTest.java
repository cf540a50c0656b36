package me.ixmetec.checkinfo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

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
        RecyclerView list = dashboard.findViewById(R.id.recyclerview);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            holder.itemView.findViewById(R.id.cv_container).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(dashboard).getNextStartedActivity();
            String to = started == null ? "" : started.getComponent().getShortClassName();
            if (started != null && started.getExtras() != null) {
                to += " " + started.getStringExtra("URL") + " " + started.getStringExtra("TITLE");
            }
            opened.add(((TextView) holder.itemView.findViewById(R.id.tv_title)).getText() + " -> " + to);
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
