/*
 * Robolectric tests of app start: the launch intent's activity is built, shows no page at first
 * and FirstPageFragment after the main looper advances 2 s, and Start shows an ad and then starts
 * the next activity. startFromLauncher returns that activity's intent so the tests check where it
 * leads with and without the camera permission; a third test lets the delay pass while the splash
 * is stopped.
 */
package com.solrelio.binoculars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import fragment.FirstPageFragment;

/**
 * Starts the app as a launcher would: the manifest's launcher activity, its first page after 2 s,
 * and Start leading on. Run alone with: mvn -B test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private Intent startFromLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher activity comes from the manifest, so a change to the launcher entry is
        // caught here too.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        // Empty before the looper moves: the page is added by delayed work on the main looper, not
        // during setup.
        assertNull(((SplashActivity) splash).getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Fragment page = ((SplashActivity) splash).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(page instanceof FirstPageFragment);

        // performClick returns true only when a click listener ran.
        assertTrue(page.requireView().findViewById(R.id.btnStart).performClick());
        // The stand-in ad was loaded during the delay, so Start shows it and moves on once it closes.
        assertTrue(NVApplication.getInstance().adShown);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void startWithoutCameraPermissionLeadsToPermissionScreen() throws Exception {
        assertEquals(PermissionsActivity.class.getName(), startFromLauncher().getComponent().getClassName());
    }

    @Test
    public void startWithCameraPermissionLeadsToCameraScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent next = startFromLauncher();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK with NEW_TASK replaces the splash's task, so Back from the camera does not
        // return to it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void firstPageShowsWhenSplashComesBackFromBackground() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup().pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The delay ran out while stopped; after coming back the page must still be present.
        splash.restart().start().resume();
        assertTrue(splash.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FirstPageFragment);
    }
}
