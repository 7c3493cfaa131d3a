/*
 * Robolectric tests of the camera-permission screen: PermissionsActivity asks for CAMERA with
 * request code 100 when the permission is missing, and the tests then call
 * onRequestPermissionsResult themselves with the answer. A grant is expected to reload the shared
 * picture list, start MainActivity and finish the screen. A denial leaves the screen open with
 * infoLayout shown, and the button inside that layout opens the app's system settings page.
 */
package com.solrelio.binoculars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.camera.PictureGallery;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {
    /**
     * Passed as the permissions argument of each hand-made result, matching the single permission
     * requested.
     */
    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    @Test
    public void asksOnceThenGrantedOpensCameraScreenWithReloadedPictures() throws Exception {
        ActivityController<PermissionsActivity> controller = Robolectric.buildActivity(PermissionsActivity.class).setup();
        ShadowActivity shadow = shadowOf(controller.get());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        // assertSame below shows that pausing and resuming records no second request.
        controller.pause().resume();
        assertSame(request, shadow.getLastRequestedPermission());

        // The file is written after the screen starts and before the grant, so a count of 1 proves
        // the grant reloaded the list.
        TestPictures.write("20260101_120000.jpg", 4, 4);
        controller.get().onRequestPermissionsResult(100, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, PictureGallery.getInstance().getFileCount());
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void deniedShowsInfoWhoseButtonOpensAppSettings() {
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        assertEquals(View.GONE, activity.infoLayout.getVisibility());

        activity.onRequestPermissionsResult(100, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, activity.infoLayout.getVisibility());
        assertFalse(activity.isFinishing());
        // Drops any intents started so far, so the next read returns the settings intent from the
        // button.
        shadowOf(activity).clearNextStartedActivities();

        ViewGroup info = (ViewGroup) activity.infoLayout;
        // Clicks each Button child of infoLayout, because the test does not look the button up by
        // id.
        for (int i = 0; i < info.getChildCount(); i++) {
            if (info.getChildAt(i) instanceof Button) {
                info.getChildAt(i).performClick();
            }
        }
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data must be a package Uri, package:<this app's name>, so that the settings page
        // shows this app.
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), settings.getData());
    }

    @Test
    public void alreadyGrantedOpensCameraScreenOnceWithoutAsking() {
        // Granting before the build means the screen must not ask at all.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<PermissionsActivity> controller = Robolectric.buildActivity(PermissionsActivity.class).setup();
        ShadowActivity shadow = shadowOf(controller.get());
        assertNull(shadow.getLastRequestedPermission());
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        controller.pause().resume();
        // Resuming must not start MainActivity a second time.
        assertNull(shadow.getNextStartedActivity());
        assertTrue(controller.get().isFinishing());
    }
}
