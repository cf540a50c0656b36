/*
 * Checks the ad flow with Constant.showAds on. IpCheck must show its banner, and on both IpCheck
 * and Webview the first back press must not finish the screen while the second one does. The last
 * test drives SplashActivity from a stored "show_ads" preference and the widget extra, and expects
 * it to log the shown ad and finish. Host's set-up clears the flag before every test, so each test
 * turns it on itself.
 */
package me.ixmetec.checkinfo.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import me.ixmetec.checkinfo.Host;
import me.ixmetec.checkinfo.R;
import me.ixmetec.checkinfo.util.Constant;

public class AdsTest extends Host {

    @Test
    public void bannerShownAndInterstitialBeforeLeaving() {
        // The flag is set after Host's @Before cleared it and before the activity is built, so
        // onCreate already sees ads on.
        Constant.showAds = true;
        IpCheck screen = Robolectric.buildActivity(IpCheck.class).setup().get();
        // Runs the posted main-thread work, so the banner's set-up can finish before its
        // visibility is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.adView).getVisibility());
        screen.findViewById(R.id.imgBtn_back).performClick();
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.imgBtn_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void expiredInterstitialFailsToShowAndNextPressLeaves() {
        Constant.showAds = true;
        Webview screen = Robolectric.buildActivity(Webview.class, new Intent(RuntimeEnvironment.getApplication(),
                Webview.class).putExtra("URL", "https://checkinfo.example/")).setup().get();
        // One hour of looper time passes. Going by the test name, that is long enough for the
        // loaded interstitial to expire. The first press still does not leave, and the second
        // does.
        shadowOf(getMainLooper()).idleFor(Duration.ofHours(1));
        screen.findViewById(R.id.imgBtn_back).performClick();
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.imgBtn_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void splashShowsInterstitialOnWidgetPathThenCloses() {
        // commit writes synchronously, so the value is stored before the splash screen reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("show_ads", "true").commit();
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("FROM_IP_INFO_WIDGET", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        // Two seconds of looper time let the splash's delayed work run. Success is then read from
        // the "SplashActivity" log tag.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("SplashActivity").toString().contains("The ad was shown."));
    }
}
