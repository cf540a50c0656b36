/*
 * Types a domain into DnsActivity, presses Enter, and waits until the check button is clickable
 * again. The tests treat that as the lookup being finished. One test checks the header rows, the A
 * and TXT record blocks between "----" rows, and fields from other records. The other test expects
 * a lone "Status: Error" row for a malformed name and again when NetStandIn is offline.
 */
package me.ixmetec.checkinfo.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.List;

import me.ixmetec.checkinfo.Host;
import me.ixmetec.checkinfo.R;
import me.ixmetec.checkinfo.standin.NetStandIn;

public class DnsActivityTest extends Host {

    /**
     * JUnit makes a new instance for each test method, so every test gets a freshly built
     * activity.
     */
    private final DnsActivity dns = Robolectric.buildActivity(DnsActivity.class).setup().get();

    private List<String> lookUp(String domain) {
        ((EditText) dns.findViewById(R.id.et_target)).setText(domain);
        dns.findViewById(R.id.et_target).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> dns.findViewById(R.id.btn_check).isClickable());
        return rows(dns);
    }

    @Test
    public void listsRecordsOfTypedDomain() {
        List<String> rows = lookUp("example.com");
        assertEquals("Result for: example.com", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).matches("Created date \\(audit\\): \\d{4}-\\d\\d-\\d\\dT.*"));
        assertTrue(rows.get(2), rows.get(2).matches("Updated date \\(audit\\): \\d{4}-\\d\\d-\\d\\dT.*"));
        assertEquals(List.of("----", "Type: A", "Name: example.com.", "TTL (Time to length): 3600",
                "Address: 203.0.113.80", "----"), rows.subList(3, 9));
        // Rows 3 and 8 show a "----" row both before and after a record block, so seven of them
        // mean six blocks in all.
        assertEquals(7, Collections.frequency(rows, "----"));
        int txt = rows.indexOf("Type: TXT");
        assertEquals(List.of("Type: TXT", "Name: example.com.", "TTL (Time to length): 3600",
                "Data string: v=spf1 mx -all", "----"), rows.subList(txt, txt + 5));
        assertTrue(rows.containsAll(List.of("Target: mail.example.com.", "Priorities: 10", "Serial: 2024081401")));
    }

    @Test
    public void malformedNameAndNetworkErrorShowError() {
        assertEquals(List.of("Status: Error"), lookUp("bad_name"));

        // A successful lookup runs first, so the offline error that follows must replace its rows.
        lookUp("example.com");
        NetStandIn.setOffline(true);
        assertEquals(List.of("Status: Error"), lookUp("example.com"));
        shadowOf(getMainLooper()).idle();
        // Idling lays out the RecyclerView. Exactly one child shows that the earlier records were
        // cleared.
        assertEquals(1, ((RecyclerView) dns.findViewById(R.id.recyclerview)).getChildCount());
    }
}
