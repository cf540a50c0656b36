/*
 * Runs the app without a build tool's test task. main hands a nested Robolectric test class to
 * JUnitCore, prints each failure's trace, and exits with 0 on success or 1 otherwise. The test
 * builds whatever activity the launcher intent names, then steps the main looper in 100 ms slices
 * until that activity starts another. It then builds the started screen and prints its class name
 * and every shown text, depth first.
 */
package me.ixmetec.checkinfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import me.ixmetec.checkinfo.standin.NetStandIn;

/**
 * Starts the app as its host would, under Robolectric: the launcher intent with the network
 * stand-in on, the main looper run until the app opens its next screen, then that screen's class
 * and texts printed.
 */
public class Start {

    public static void main(String[] args) {
        // This is set before JUnitCore starts the runner so that Robolectric instruments Android
        // classes at run time instead of loading preinstrumented jars.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The qualifiers fix a 411 by 891 dp screen, so layouts are measured at one size on every run.
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w411dp-h891dp")
    public static class Host {

        @Test
        public void launch() throws Exception {
            NetStandIn.start();
            android.app.Application app = RuntimeEnvironment.getApplication();
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The activity class is resolved from the launcher component, so the entry screen
            // comes from the manifest rather than from a class named in code.
            Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                    .asSubclass(Activity.class), launcher).setup();
            ShadowApplication host = shadowOf(app);
            Intent next;
            while ((next = host.getNextStartedActivity()) == null) {
                // Each pass both idles looper time and sleeps real time. Delayed posts need looper
                // time to run, while background threads need wall time to post their results back.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(100);
            }
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            // Idling once more lets the work posted during setup run before the texts are read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println(screen.getClass().getName());
            print(screen.getWindow().getDecorView());
        }

        private static void print(View view) {
            // isShown() is false when the view or any ancestor is not visible, so hidden texts are
            // skipped. Hidden groups are still walked, but none of their texts print.
            if (view instanceof TextView && view.isShown()) {
                System.out.println("  " + ((TextView) view).getText());
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
