/*
 * Opening IpCheck starts a lookup of the connected network on its own. The helpers wait for the
 * check button to become clickable and then read the rows. The first test covers that answer, the
 * map intent built from its coordinates, lookups started by Enter and by the button, and a pull
 * back to the network answer. The second test copies a value by long press. The third covers the
 * error rows, the hidden map button, a double click that runs only one lookup, and an offline
 * lookup.
 */
package me.ixmetec.checkinfo.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import me.ixmetec.checkinfo.Host;
import me.ixmetec.checkinfo.R;
import me.ixmetec.checkinfo.standin.NetStandIn;

public class IpCheckTest extends Host {

    /**
     * open sets this field, and the other helpers work on the activity it built.
     */
    private IpCheck ip;

    /** Waits for the running lookup's answer (the check button is the app's busy flag) and reads the rows. */
    private List<String> answer() {
        waitFor(() -> ip.findViewById(R.id.btn_check).isClickable());
        return rows(ip);
    }

    private List<String> open() {
        ip = Robolectric.buildActivity(IpCheck.class).setup().get();
        return answer();
    }

    private EditText field() {
        return ip.findViewById(R.id.et_target);
    }

    private String map() {
        ip.findViewById(R.id.floatingLocation).performClick();
        // The map button starts an ACTION_VIEW intent. Its data begins with "geo:" followed by the
        // latitude and longitude of the current answer.
        Intent intent = shadowOf(ip).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void looksUpNetworkThenTypedAddressOpensMapAndRefreshes() {
        List<String> rows = open();
        assertTrue(rows.toString(), rows.containsAll(List.of("Result for: Connected network information",
                "IP address: 203.0.113.45", "Country: Myanmar", "City: Yangon", "Latitude: 16.8409",
                "Longitude: 96.1735", "ISP name: Example Telecom Myanmar")));
        // The coordinates match the Latitude and Longitude rows above.
        assertTrue(map().startsWith("geo:16.8409,96.1735"));

        field().setText("198.51.100.7");
        field().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        rows = answer();
        assertTrue(rows.toString(), rows.containsAll(List.of("Result for: 198.51.100.7", "IP address: 198.51.100.7",
                "City: Frankfurt am Main", "Zip: 60313")));
        field().setText("192.0.2.9");
        ip.findViewById(R.id.btn_check).performClick();
        assertTrue(answer().containsAll(List.of("Result for: 192.0.2.9", "Country: United States")));
        // The map follows the latest lookup, not the first answer.
        assertTrue(map().startsWith("geo:39.0438,-77.4874"));

        SwipeRefreshLayout swipe = ip.findViewById(R.id.swipeRefresh);
        pull(ip);
        // The field is emptied as soon as the pull happens, before the refresh ends.
        assertEquals("", field().getText().toString());
        // The test waits for the refresh to end before reading the network answer again.
        waitFor(() -> !swipe.isRefreshing());
        assertTrue(answer().containsAll(List.of("Result for: Connected network information", "IP address: 203.0.113.45")));
    }

    @Test
    public void longPressOnValueCopiesIt() {
        int row = open().indexOf("Country: Myanmar");
        RecyclerView list = ip.findViewById(R.id.recyclerview);
        // Binds one row alone to reach its content view, the same way Host.items does for the
        // whole list.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(holder, row);
        assertTrue(holder.itemView.findViewById(R.id.tv_content).performLongClick());
        ClipboardManager clipboard = ip.getSystemService(ClipboardManager.class);
        assertEquals("Myanmar", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The toast text is "Copied : " followed by the copied value.
        assertEquals("Copied : Myanmar", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedLookupShowsErrorHidesMapAndBusyFlagDropsSecondLookup() {
        open();
        field().setText("10.1.2.3");
        ip.findViewById(R.id.btn_check).performClick();
        // The error answer keeps the "Result for" row and adds only the status row.
        assertEquals(List.of("Result for: 10.1.2.3", "Status: Error"), answer());
        assertEquals(View.GONE, ip.findViewById(R.id.floatingLocation).getVisibility());

        field().setText("198.51.100.8");
        ip.findViewById(R.id.btn_check).performClick();
        // The second click comes while a lookup is still running and is dropped, so only one
        // "Result for" row appears.
        ip.findViewById(R.id.btn_check).performClick();
        List<String> rows = answer();
        assertEquals(rows.toString(), 1, Collections.frequency(rows, "Result for: 198.51.100.8"));
        assertEquals(View.VISIBLE, ip.findViewById(R.id.floatingLocation).getVisibility());

        NetStandIn.setOffline(true);
        ip.findViewById(R.id.btn_check).performClick();
        assertEquals(List.of("Result for: 198.51.100.8", "Status: Error"), answer());
        assertEquals(View.GONE, ip.findViewById(R.id.floatingLocation).getVisibility());
        shadowOf(getMainLooper()).idle();
        // Two children, the result row and the status row, confirm that the earlier answer's rows
        // are gone.
        assertEquals(2, ((RecyclerView) ip.findViewById(R.id.recyclerview)).getChildCount());
    }
}
