/*
 * Types a domain into WhoIs, presses the check button, and reads back the result rows once the
 * button is clickable again. A known domain should give API rows first, then a "----" separator
 * and a final ICANN registry text. An unknown domain should give availability rows and a no-match
 * registry text, and going offline leaves a single error row. The third test checks that the gaps
 * between waits stay short while the registry reply is delayed.
 */
package me.ixmetec.checkinfo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import me.ixmetec.checkinfo.Host;
import me.ixmetec.checkinfo.R;
import me.ixmetec.checkinfo.standin.NetStandIn;

public class WhoIsTest extends Host {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own WhoIs
     * screen.
     */
    private final WhoIs whois = Robolectric.buildActivity(WhoIs.class).setup().get();

    private List<String> lookUp(String domain) {
        ((EditText) whois.findViewById(R.id.et_target)).setText(domain);
        whois.findViewById(R.id.btn_check).performClick();
        // The button is expected to be unclickable while a lookup runs, so its return to clickable
        // marks the end of the lookup.
        waitFor(() -> whois.findViewById(R.id.btn_check).isClickable());
        return rows(whois);
    }

    @Test
    public void listsApiRowsThenRegistryTextBeforeFooter() {
        List<String> rows = lookUp("example.com");
        // Only the first three rows have a fixed order; the rows after them are checked as a set.
        assertEquals(List.of("Result for: example.com", "Domain availability: UNAVAILABLE",
                "Domain name extension: .com"), rows.subList(0, 3));
        assertTrue(rows.containsAll(List.of("Status: clientTransferProhibited clientUpdateProhibited",
                "Created date: 1996-03-18T05:00:00Z", "Registrar name: Example Registrar, Inc.",
                "Registrant name: Aung Ko", "Registrant address: 12 Pyay Road")));
        String icann = rows.get(rows.size() - 1);
        assertEquals("----", rows.get(rows.size() - 2));
        assertTrue(icann, icann.startsWith("ICANN record:    Domain Name: EXAMPLE.COM\n"));
        // The registry text keeps its raw layout: embedded line breaks, then the "<<<" marker
        // followed by two newlines.
        assertTrue(icann, icann.contains("Registrar IANA ID: 4242\n") && icann.endsWith("<<<\n\n"));
    }

    @Test
    public void unknownDomainShowsNoMatchAndMissingFooterShowsError() {
        List<String> rows = lookUp("no-such-name.com");
        assertEquals(List.of("Result for: no-such-name.com", "Domain availability: AVAILABLE",
                "Domain name extension: .com", "----"), rows.subList(0, 4));
        // An available name gives exactly five rows: three API rows, the separator and the
        // registry text.
        assertEquals(5, rows.size());
        assertTrue(rows.get(4), rows.get(4).startsWith("ICANN record: No match for \"NO-SUCH-NAME.COM\".\n"));
        assertTrue(rows.get(4), rows.get(4).endsWith("<<<\n\n"));

        NetStandIn.setOffline(true);
        // Offline, the whole list becomes the single error row, and the earlier rows are not kept.
        assertEquals(List.of("ICANN record: Error"), lookUp("example.com"));
    }

    @Test
    public void slowRegistryLeavesScreenResponsive() {
        // The 1500 ms delay is longer than the 1000 ms limit below, so a lookup that blocked the
        // polling would show up as one long gap.
        NetStandIn.setDelay(1500);
        ((EditText) whois.findViewById(R.id.et_target)).setText("example.com");
        whois.findViewById(R.id.btn_check).performClick();
        // One-element arrays let the lambda update these values, and longest keeps the biggest gap
        // between successive polls. For example, polls at 0, 40 and 90 ms give longest = 50.
        long[] last = {System.currentTimeMillis()}, longest = {0};
        waitFor(() -> {
            long now = System.currentTimeMillis();
            longest[0] = Math.max(longest[0], now - last[0]);
            last[0] = now;
            return whois.findViewById(R.id.btn_check).isClickable();
        });
        assertTrue(longest[0] + " ms", longest[0] < 1000);
        assertTrue(rows(whois).get(rows(whois).size() - 1).startsWith("ICANN record:    Domain Name: EXAMPLE.COM\n"));
    }
}
