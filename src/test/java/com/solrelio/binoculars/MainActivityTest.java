/*
 * Robolectric tests of the camera screen: each builds MainActivity against the shadow cameras that
 * setUp registers, then drives its buttons, dialogs and broadcasts and checks the camera
 * parameters, the shared picture list, the stored preferences and the intents started. setUp must
 * run before any activity is built, because building one opens a camera and the GPU view checks
 * the faked GL version. Pictures come from TestPictures, which writes real files into the app's
 * Pictures folder. The Camera.Parameters objects from supportWhiteBalance are read after the
 * screen acts, so each assertion sees what it set on that camera id.
 */
package com.solrelio.binoculars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.hardware.Camera;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.camera.PictureGallery;
import app.camera.Prefs;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** GPUImageView needs a device that reports OpenGL ES 2.0, as a real phone does. */
    static void reportGlEs2() {
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits and the minor version in its
        // lower 16 bits, so 0x20000 reads as 2.0.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
    }

    @Before
    public void setUp() {
        reportGlEs2();
        // Registers id 0 as the back camera and id 1 as the front one; the tests rely on these ids
        // when they read getLastOpenedCameraId.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /** Gives the camera a list of white balances; the parameters stay with that camera id. */
    private static Camera.Parameters supportWhiteBalance(int cameraId) {
        Camera camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        // getSupportedWhiteBalance splits this comma-separated key, so its order sets the list
        // indexes: 0 is auto, 1 is daylight and 2 is cloudy-daylight.
        parameters.set("whitebalance-values", "auto,daylight,cloudy-daylight");
        parameters.setWhiteBalance("auto");
        camera.release();
        return parameters;
    }

    private static void pickWhiteBalance(MainActivity activity, int index) {
        activity.findViewById(R.id.btnWhiteBalance).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the row at index in the dialog's list; with the list set above, index 1 chooses
        // daylight.
        dialog.getListView().performItemClick(null, index, index);
    }

    @Test
    public void previewCaptureAndGallery() throws Exception {
        // Written and reloaded before the activity starts, so the gallery already holds one file
        // when the screen opens.
        File old = TestPictures.write("20260101_120000.jpg", 4, 4);
        TestPictures.reload();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.cameraController.getCamera());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // The default passed here is true, so reading false shows that the activity stored the
        // flag during setup.
        assertFalse(Prefs.getBoolean(activity, "isFirstOpen", true));

        File saved = TestPictures.write("20260102_120000.jpg", 4, 4);
        // Called directly in place of a real capture; the new file is expected at position 0, and
        // the file loaded earlier moves to position 1.
        activity.onPictureSaved(saved);
        assertEquals(saved.getAbsolutePath(), PictureGallery.getInstance().getFilePath(0));
        assertEquals(old.getAbsolutePath(), PictureGallery.getInstance().getFilePath(1));

        activity.galleryButton.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void whiteBalanceIsKeptPerCameraAcrossPauseAndResume() {
        Camera.Parameters back = supportWhiteBalance(0);
        Camera.Parameters front = supportWhiteBalance(1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // The back camera (id 0) is open after setup, so index 1 sets daylight on its parameters.
        pickWhiteBalance(activity, 1);
        assertEquals("daylight", back.getWhiteBalance());

        Camera first = activity.cameraController.getCamera();
        activity.findViewById(R.id.btnSwitchCamera).performClick();
        // Switching releases the open camera before it opens id 1.
        assertTrue(shadowOf(first).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The front camera still has the auto value that supportWhiteBalance gave it.
        assertEquals("auto", front.getWhiteBalance());
        pickWhiteBalance(activity, 2);
        assertEquals("cloudy-daylight", front.getWhiteBalance());
        // Closes the first screen fully, so the next one can learn the choices only from stored
        // settings.
        controller.pause().stop().destroy();

        // A new screen reads the camera id and both white balances back from the settings.
        back.setWhiteBalance("auto");
        // Both cameras are reset to auto, so a later daylight or cloudy-daylight can only come
        // from the choices the activity saved.
        front.setWhiteBalance("auto");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The new screen reopens id 1, the camera that was in use when the first screen closed.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals("cloudy-daylight", front.getWhiteBalance());
        activity.switchCamera();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals("daylight", back.getWhiteBalance());
    }

    @Test
    public void unsupportedWhiteBalanceShowsDialogThatCloses() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // supportWhiteBalance was not called in this test, so the parameters carry no
        // whitebalance-values list.
        assertFalse(activity.cameraController.supportsWhiteBalance());
        activity.findViewById(R.id.btnWhiteBalance).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No list view means the dialog shows a message instead of choices.
        assertNull(dialog.getListView());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the dismissal posted to the main looper before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void showAdBroadcastShowsLoadedAdAndLoadsNext() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The stub InterstitialAd.load posts onAdLoaded to the main looper, so interstitialAd is
        // set only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        InterstitialAd loaded = activity.interstitialAd;
        boolean[] shown = {false};
        loaded.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                shown[0] = true;
            }
        });

        // LocalBroadcastManager delivers through the main looper, hence the idle that follows.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(NVApplication.showAdAction));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown[0]);
        assertNotNull(activity.interstitialAd);
        // After the shown ad, a new load must have replaced it with a different instance.
        assertNotSame(loaded, activity.interstitialAd);
    }
}
