/*
 * Launches the launcher screen the way a device does and checks where it sends the user.
 * startLauncher resumes the loading activity and runs the main looper until its bar is full. It
 * then reads the next activity that screen started. The test calls it twice in one run, so the
 * second start sees whatever the first start left behind: the intro first, home after.
 */
package com.brirora.alarmdonttouchmyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brirora.alarmdonttouchmyphone.adhelper.Pasa_N_Ac;
import com.brirora.alarmdonttouchmyphone.intro.Main;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its host does: the manifest's Application, then the launcher. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    static String startLauncher() {
        SplashActivity_loading launcher = Robolectric.setupActivity(SplashActivity_loading.class);
        // Idling the main looper runs the posted progress steps, so the bar is at 100 and the next
        // screen has already been started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, ((LinearProgressIndicator) launcher.findViewById(R.id.progressBar)).getProgress());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        System.out.println(RuntimeEnvironment.getApplication().getClass().getSimpleName()
                + " started SplashActivity_loading, which opened " + next.getComponent().getShortClassName());
        return next.getComponent().getClassName();
    }

    @Test
    public void launcherOpensIntroFirstThenHome() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Pasa_N_Ac);
        assertEquals(Main.class.getName(), startLauncher());
        assertEquals(MainSplash.class.getName(), startLauncher());
    }
}
