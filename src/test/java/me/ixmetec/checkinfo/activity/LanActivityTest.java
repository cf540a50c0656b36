package me.ixmetec.checkinfo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.List;

import me.ixmetec.checkinfo.Host;
import me.ixmetec.checkinfo.R;

public class LanActivityTest extends Host {

    @Test
    public void listsWifiThenLoopbackDevicesAndRescansOnPull() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setSSID("Lab");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        Activity a = Robolectric.buildActivity(LanActivity.class, new Intent(app, LanActivity.class)).setup().get();
        View bar = a.findViewById(R.id.progressBar);
        waitFor(() -> bar.getVisibility() == View.INVISIBLE);
        List<String> r = rows(a);
        assertEquals(List.of("Local Area Network: \"Lab\"", "LAN Prefix: 127.0.0.*"), r.subList(0, 2));
        assertEquals("State: CONNECTED", r.get(3));
        List<String> d = r.subList(r.indexOf("----") + 1, r.size());
        assertTrue(d.stream().anyMatch(x -> x.endsWith(" (You): 127.0.0.1")));
        for (int i = 0; i < d.size(); i++) {
            String ip = d.get(i).replaceAll(".*: ", "");
            assertEquals("LAN Device : " + (i + 1) + (ip.equals("127.0.0.1") ? " (You): " : ": ") + ip, d.get(i));
        }
        pull(a);
        RecyclerView.Adapter<?> list = ((RecyclerView) a.findViewById(R.id.recyclerview)).getAdapter();
        assertEquals(0, list.getItemCount());
        waitFor(() -> bar.getVisibility() == View.INVISIBLE && list.getItemCount() == r.size());
        assertEquals(r, rows(a));
    }
}
