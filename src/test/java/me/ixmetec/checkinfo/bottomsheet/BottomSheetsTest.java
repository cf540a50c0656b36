/*
 * Opens bottom sheets from Dashboard entries by their titles and checks what the sheets show and
 * save. The coffee sheet reads "coffee_points" from default preferences and adds one point per
 * support click. The secret sheet writes "ON" or "OFF" under "revolution", swaps which button is
 * visible, shows a new alert each time, and logs Firebase topic subscribe and unsubscribe. Both
 * sheets must come back with the same texts after Dashboard is recreated. Sheets are found by
 * fragment tag, and each click is followed by idling the main looper so queued UI work has run
 * before the assertions.
 */
package me.ixmetec.checkinfo.bottomsheet;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import me.ixmetec.checkinfo.Host;
import me.ixmetec.checkinfo.R;
import me.ixmetec.checkinfo.activity.Dashboard;
import me.ixmetec.checkinfo.util.Constant;

public class BottomSheetsTest extends Host {

    /**
     * These are the default preferences the app reads, and values are committed before a sheet
     * opens so the sheet sees them.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Clicks the Dashboard entry with this title and returns the sheet's view. */
    private static View open(String title, String tag) {
        // Convenience form that builds and sets up a fresh Dashboard first.
        return open(Robolectric.buildActivity(Dashboard.class).setup().get(), title, tag);
    }

    private static View open(Dashboard dashboard, String title, String tag) {
        // Every entry from items(dashboard) whose title matches is clicked.
        for (View item : items(dashboard)) {
            if (title.equals(((TextView) item.findViewById(R.id.tv_title)).getText().toString())) {
                item.findViewById(R.id.cv_container).performClick();
            }
        }
        // Showing a fragment is asynchronous, so the looper is idled before the lookup. An unknown
        // tag makes findFragmentByTag return null, and the next line then throws
        // NullPointerException.
        shadowOf(getMainLooper()).idle();
        Fragment sheet = dashboard.getSupportFragmentManager().findFragmentByTag(tag);
        return sheet.getView();
    }

    private static String text(View sheet, int id) {
        return ((TextView) sheet.findViewById(id)).getText().toString();
    }

    private static void click(View sheet, int id) {
        sheet.findViewById(id).performClick();
        // Idling after the click lets the preference writes, text updates and dialogs it triggers
        // take place before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    /** The latest alert, which must be showing and not the loading popup. */
    private static AlertDialog alert() {
        // ProgressDialog is a subclass of AlertDialog, so it is excluded to keep a loading popup
        // from passing as the result alert.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing() && !(alert instanceof ProgressDialog));
        return alert;
    }

    @Test
    public void coffeeRewardAddsToSavedPoints() {
        // Constant.showAds is static, so this value stays for the rest of the process unless
        // something resets it.
        Constant.showAds = true;
        prefs.edit().putString("coffee_points", "5").commit();
        View sheet = open("Support coffee", "coffee");
        assertEquals("Your points : 5", text(sheet, R.id.tv_points));
        click(sheet, R.id.btn_support);
        // Starting from "5", one click must give 6, both on screen and as the stored string.
        assertEquals("Your points : 6", text(sheet, R.id.tv_points));
        assertEquals("6", prefs.getString("coffee_points", null));
    }

    @Test
    public void secretTurnOnAndOffSavesSubscribesAndSwitches() {
        View sheet = open("Secret notifications", "revolution");
        // The off-state status text is captured so that both transitions can be compared with it
        // instead of a fixed string.
        String off = text(sheet, R.id.tv_status);
        assertEquals(View.GONE, sheet.findViewById(R.id.btn_turn_off).getVisibility());
        click(sheet, R.id.btn_turn_on);
        assertEquals("ON", prefs.getString("revolution", null));
        assertNotEquals(off, text(sheet, R.id.tv_status));
        assertEquals(View.GONE, sheet.findViewById(R.id.btn_turn_on).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.btn_turn_off).getVisibility());
        // The alert shown when turning on is kept, to prove that turning off shows a different
        // one.
        AlertDialog on = alert();
        click(sheet, R.id.btn_turn_off);
        assertEquals("OFF", prefs.getString("revolution", null));
        assertEquals(off, text(sheet, R.id.tv_status));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.btn_turn_on).getVisibility());
        assertNotEquals(on, alert());
        // Both topic actions are checked through the "FirebaseMessaging" log tag.
        String log = ShadowLog.getLogsForTag("FirebaseMessaging").toString();
        assertTrue(log, log.contains("subscribed to secret") && log.contains("unsubscribed from secret"));
    }

    @Test
    public void openSheetsComeBackWhenDashboardIsRecreated() {
        prefs.edit().putString("coffee_points", "5").putString("revolution", "ON").commit();
        ActivityController<Dashboard> dashboard = Robolectric.buildActivity(Dashboard.class).setup();
        String on = text(open(dashboard.get(), "Secret notifications", "revolution"), R.id.tv_status);
        open(dashboard.get(), "Support coffee", "coffee");
        // recreate() destroys and recreates the activity. Both sheets must then be found again by
        // tag, showing the same points and status text.
        dashboard.recreate();
        shadowOf(getMainLooper()).idle();
        FragmentManager sheets = dashboard.get().getSupportFragmentManager();
        assertEquals("Your points : 5", text(sheets.findFragmentByTag("coffee").getView(), R.id.tv_points));
        assertEquals(on, text(sheets.findFragmentByTag("revolution").getView(), R.id.tv_status));
    }
}
