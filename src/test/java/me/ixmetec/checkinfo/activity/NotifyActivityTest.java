/*
 * Checks how a notification's extras (title, body, image and an optional url) travel from
 * Dashboard to NotifyActivity, and what SplashActivity does when the "revolution" preference is
 * "ON". The first test starts Dashboard with the extras, takes the intent Dashboard fires, and
 * builds NotifyActivity from it to check the texts, the picture and the link button. The other two
 * tests set the BiometricManager shadow's answer, launch the splash and wait for it to finish
 * without opening another screen. Each getNextStartedActivity call removes one intent from the app
 * shadow's queue, so the order of those calls matters.
 */
package me.ixmetec.checkinfo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

import me.ixmetec.checkinfo.Host;
import me.ixmetec.checkinfo.R;

public class NotifyActivityTest extends Host {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the extras a notification tap carries, aimed at whichever screen is passed. Callers
     * add "url" only when they need the link button, as the first test does.
     */
    private static Intent opened(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("title", "News")
                .putExtra("body", "Read this").putExtra("image", "http://cdn.example.net/news.png");
    }

    @Test
    public void dashboardHandsNotificationToNotifyActivity() {
        // Dashboard is expected to forward these extras during setup, so the very next started
        // activity is the handoff.
        Robolectric.buildActivity(Dashboard.class, opened(Dashboard.class).putExtra("url", "https://example.com/")).setup();
        Intent hand = shadowOf(app).getNextStartedActivity();
        assertEquals(NotifyActivity.class.getName(), hand.getComponent().getClassName());
        // NotifyActivity is built from the forwarded intent rather than a fresh one, which proves
        // the extras survived the handoff.
        NotifyActivity notify = Robolectric.buildActivity(NotifyActivity.class, hand).setup().get();
        assertEquals("News", ((TextView) notify.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Read this", ((TextView) notify.findViewById(R.id.tv_body)).getText().toString());
        // Only a non-null drawable is checked for the image URL; the picture's content is not
        // compared.
        assertNotNull(((ImageView) notify.findViewById(R.id.iv_image)).getDrawable());
        // With a "url" extra present, clicking the floating button must fire ACTION_VIEW on
        // exactly that address.
        notify.findViewById(R.id.floatingActionButton).performClick();
        Intent link = shadowOf(notify).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://example.com/"), link.getData());

        // These are the same extras without "url", so the button must be hidden instead of opening
        // an empty link.
        notify = Robolectric.buildActivity(NotifyActivity.class, opened(NotifyActivity.class)).setup().get();
        assertEquals(View.GONE, notify.findViewById(R.id.floatingActionButton).getVisibility());
    }

    @Test
    public void secretOnWithoutBiometricsTellsAndClosesSplash() {
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        // commit() writes synchronously, so the value is stored before SplashActivity reads it
        // during setup.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("revolution", "ON").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, opened(SplashActivity.class)).setup().get();
        waitFor(splash::isFinishing);
        // When biometrics cannot authenticate, the splash must show this toast and queue no
        // further screen.
        assertEquals("Uhh, something went wrong!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void secretOnWithCancelledPromptClosesSplash() {
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("revolution", "ON").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, opened(SplashActivity.class)).setup().get();
        // The prompt appears after setup, so the test waits until the shadow reports a current
        // prompt before answering it with a user-cancel error.
        waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancel");
        waitFor(splash::isFinishing);
        // A cancelled prompt must close the splash without starting any screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
