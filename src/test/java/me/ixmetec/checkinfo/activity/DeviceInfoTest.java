/*
 * Sets up known memory, a device name and a sticky battery broadcast, then opens DeviceInfo and
 * waits for the battery row and the advertising-ID rows. It then sends a different battery
 * broadcast and pulls to refresh. The rebuilt list must show the new battery values with the same
 * number of rows as before.
 */
package me.ixmetec.checkinfo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import me.ixmetec.checkinfo.Host;
import me.ixmetec.checkinfo.R;

public class DeviceInfoTest extends Host {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listsDeviceAndBatteryThenAdIdAndRebuildsOnPull() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3L << 30 is 3 × 1,073,741,824 bytes, which the screen shows as "Total RAM: 3.0 GB".
        memory.totalMem = 3L << 30;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        Settings.Global.putString(app.getContentResolver(), Settings.Global.DEVICE_NAME, "Desk phone");
        // Level 3 on a scale of 4 gives 75%. The temperature 305, in tenths of a degree, gives
        // 30.5°C.
        battery(3, BatteryManager.BATTERY_PLUGGED_USB);
        Activity a = Robolectric.buildActivity(DeviceInfo.class, new Intent(app, DeviceInfo.class)).setup().get();
        List<String> r = adRows(a, "Battery percentage: 75%");
        assertTrue(r.containsAll(List.of("Phone's name: Desk phone", "Manufacturer: " + Build.MANUFACTURER,
                "Total RAM: 3.0 GB", "Display: " + Build.DISPLAY, "Battery health: Good",
                "Battery technology: Li-ion", "Battery temperature: 30.5°C", "Battery source: USB", "Is battery charging: true")));
        // Level 1 of 4 gives 25%, and plugged 0 gives "Unplugged" with charging false.
        battery(1, 0);
        pull(a);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<String> s = adRows(a, "Battery percentage: 25%");
        assertTrue(s.containsAll(List.of("Battery source: Unplugged", "Is battery charging: false")));
        // The same size shows that the pull replaced the rows rather than appending a second set.
        assertEquals(r.size(), s.size());
    }

    private void battery(int level, int plugged) {
        // The broadcast is sticky, so the activity reads the latest battery values whenever it
        // asks. The status extra follows plugged: 0 means discharging, anything else means
        // charging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 4).putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_TEMPERATURE, 305)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion").putExtra(BatteryManager.EXTRA_STATUS, plugged == 0
                        ? BatteryManager.BATTERY_STATUS_DISCHARGING : BatteryManager.BATTERY_STATUS_CHARGING));
    }

    /** Waits for the list holding row, with the ad-ID answer in the last two rows. */
    private static List<String> adRows(Activity a, String row) {
        waitFor(() -> {
            List<String> r = rows(a);
            // The ad-tracking row is last, and the wait also requires the given row. This way both
            // the battery values and the advertising-ID answer are in before the rows are read.
            return r.contains(row) && r.get(r.size() - 1).equals("Ad tracking (personalization): false");
        });
        List<String> r = rows(a);
        // 36 characters of hex digits and hyphens is the 8-4-4-4-12 UUID form.
        assertTrue(r.get(r.size() - 2).matches("Advertising ID: [0-9a-f-]{36}"));
        return r;
    }
}
