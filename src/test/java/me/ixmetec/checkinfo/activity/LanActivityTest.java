package me.ixmetec.checkinfo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.List;

import me.ixmetec.checkinfo.Host;
import me.ixmetec.checkinfo.R;

public class LanActivityTest extends Host {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the screen with the device's Wi-Fi on a loopback address. */
    private ActivityController<LanActivity> open() throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // A loopback address gives the prefix "127.0.0.*", and the scan then finds the device's
        // own address 127.0.0.1.
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setSSID("Lab");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        return Robolectric.buildActivity(LanActivity.class, new Intent(app, LanActivity.class)).setup();
    }

    @Test
    public void listsWifiThenLoopbackDevicesAndRescansOnPull() throws Exception {
        Activity a = open().get();
        View bar = a.findViewById(R.id.progressBar);
        waitFor(() -> bar.getVisibility() == View.INVISIBLE);
        List<String> r = rows(a);
        assertEquals(List.of("Local Area Network: \"Lab\"", "LAN Prefix: 127.0.0.*"), r.subList(0, 2));
        // Row 2 is not compared. The second test shows it holds "Network ID: " followed by a
        // value.
        assertEquals("State: CONNECTED", r.get(3));
        List<String> d = r.subList(r.indexOf("----") + 1, r.size());
        assertTrue(d.stream().anyMatch(x -> x.endsWith(" (You): 127.0.0.1")));
        for (int i = 0; i < d.size(); i++) {
            String ip = d.get(i).replaceAll(".*: ", "");
            assertEquals("LAN Device : " + (i + 1) + (ip.equals("127.0.0.1") ? " (You): " : ": ") + ip, d.get(i));
        }
        pull(a);
        RecyclerView.Adapter<?> list = ((RecyclerView) a.findViewById(R.id.recyclerview)).getAdapter();
        // The list is empty right after the pull, before the rescan adds any rows.
        assertEquals(0, list.getItemCount());
        // The test waits for the full count, then compares the rows to the first scan's rows.
        waitFor(() -> bar.getVisibility() == View.INVISIBLE && list.getItemCount() == r.size());
        assertEquals(r, rows(a));
    }

    @Test
    public void noActiveNetworkLeavesOutNetworkRows() throws Exception {
        // With no active network, rows such as State are left out, so the row at index 2 becomes
        // the Network ID row.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ActivityController<LanActivity> c = open();
        // The rows are read straight after setup, without waiting, so the Wi-Fi rows must already
        // be there before the scan ends.
        List<String> r = rows(c.get());
        assertEquals(List.of("Local Area Network: \"Lab\"", "LAN Prefix: 127.0.0.*"), r.subList(0, 2));
        assertTrue(r.get(2), r.get(2).startsWith("Network ID: "));
        View bar = c.get().findViewById(R.id.progressBar);
        // The screen is destroyed while the scan may still be running. The wait then requires the
        // bar to go invisible all the same.
        c.pause().stop().destroy();
        waitFor(() -> bar.getVisibility() == View.INVISIBLE);
    }
}
