/*
 * Robolectric tests for the photo editor: filter tabs with a separate seek bar value per tab, the
 * reset button, state kept across recreation, saving into the pictures folder, the crop round trip
 * through UCrop, and FilterAdjuster's mapping. setUp writes one 40×30 picture and reloads the
 * gallery so every editor opened at position 0 has a known bitmap. Saving runs through a subclass
 * that feeds the loaded bitmap into SaveTask, so the file, the media-store insert and the activity
 * result can be checked.
 */
package com.solrelio.binoculars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import app.camera.PictureGallery;
import camera.FilterAdjuster;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    /**
     * GPUImage renders the filtered bitmap only through GL, which Robolectric lacks; this editor
     * hands a finished bitmap to the editor's own SaveTask instead.
     */
    public static class FinishedBitmapEditActivity extends EditActivity {
        @Override
        public void saveBitmapAsync(String folderName, String fileName, int rotate90Times, GPUImageView.OnPictureSavedListener listener) {
            // The bitmap is saved unfiltered, so the file keeps the source's width of 40.
            new SaveTask(folderName, fileName, rotate90Times, listener).saveBitmap(folderName, fileName, bitmap);
        }
    }

    @Before
    public void setUp() throws Exception {
        MainActivityTest.reportGlEs2();
        TestPictures.write("20260101_120000.jpg", 40, 30);
        TestPictures.reload();
    }

    private static <T extends EditActivity> ActivityController<T> edit(Class<T> type) {
        // The pos extra picks the gallery entry; setup takes the activity through create, start
        // and resume.
        return Robolectric.buildActivity(type, new Intent().putExtra("pos", 0)).setup();
    }

    @Test
    public void tabsMoveOneFilterRefreshRecreateAndSave() {
        ActivityController<FinishedBitmapEditActivity> controller = edit(FinishedBitmapEditActivity.class);
        EditActivity activity = controller.get();
        assertEquals(40, activity.bitmap.getWidth());
        assertNotNull(activity.gpuImageView);
        assertEquals(View.GONE, activity.progressLayout.getVisibility());
        assertTrue(activity.tabBrightness.isSelected());
        // Brightness starts at 50, which FilterAdjuster maps to 0, the neutral value.
        assertEquals(50, activity.seekBar.getProgress());

        activity.tabContrast.performClick();
        assertTrue(activity.tabContrast.isSelected());
        assertFalse(activity.tabBrightness.isSelected());
        // Contrast's own default is 25, mapped to contrast 1.
        assertEquals(25, activity.seekBar.getProgress());
        activity.seekBar.setProgress(60);
        assertEquals(60, activity.contrastProgress);
        // Moving the bar changes only the selected tab's value; brightness keeps 50.
        assertEquals(50, activity.brightnessProgress);
        activity.findViewById(R.id.btnRefresh).performClick();
        // Refresh resets the selected tab to its default.
        assertEquals(25, activity.contrastProgress);

        activity.tabSaturation.performClick();
        activity.seekBar.setProgress(80);
        activity = controller.recreate().get();
        // Index 2 is the saturation tab; both the tab and its value must survive recreate.
        assertEquals(2, activity.selectedTab);
        assertTrue(activity.tabSaturation.isSelected());
        assertFalse(activity.tabBrightness.isSelected());
        assertEquals(80, activity.seekBar.getProgress());
        assertEquals(80, activity.saturationProgress);

        activity.findViewById(R.id.btnSave).performClick();
        // Lets work posted to the main looper during the save run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The new picture is at gallery position 0.
        File saved = new File(PictureGallery.getInstance().getFilePath(0));
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.folder_name)), saved.getParentFile());
        assertEquals(40, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        // The save also registers the file with the media store, recorded with its absolute path
        // in the _data column.
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().stream().anyMatch(insert ->
                insert.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        && saved.getAbsolutePath().equals(insert.getContentValues().getAsString("_data"))));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cropReturnsSmallerImageForThePreview() {
        ActivityController<EditActivity> controller = edit(EditActivity.class);
        EditActivity activity = controller.get();
        activity.tabCrop.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, started.requestCode);

        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, started.intent).setup().get();
        crop.cropButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());

        // Handing the crop's result intent back runs the editor's onActivityResult.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        assertEquals(32, activity.bitmap.getWidth());
        // The crop yields 32×24, the same 4:3 shape as the 40×30 source at 0.8 scale.
        assertEquals(24, activity.bitmap.getHeight());
        // The editor now reads from the cropped file, which the recreation below depends on.
        assertEquals(UCrop.getOutput(shadowOf(crop).getResultIntent()), activity.sourceUri);

        // Restored after the cropped file is gone: no preview, and no crash.
        new File(activity.sourceUri.getPath()).delete();
        // Recreated with its source file gone, the editor builds no preview view.
        assertEquals(null, controller.recreate().get().gpuImageView);
    }

    @Test
    public void adjusterMapsSeekBarOntoEachFilterRange() {
        // Overridden setters record the last value here, so no GL rendering is needed.
        float[] seen = new float[1];
        FilterAdjuster[] adjusters = {
                new FilterAdjuster(new GPUImageBrightnessFilter() {
                    @Override public void setBrightness(float value) { seen[0] = value; }
                }),
                new FilterAdjuster(new GPUImageContrastFilter() {
                    @Override public void setContrast(float value) { seen[0] = value; }
                }),
                new FilterAdjuster(new GPUImageSaturationFilter() {
                    @Override public void setSaturation(float value) { seen[0] = value; }
                }),
                new FilterAdjuster(new GPUImageHueFilter() {
                    @Override public void setHue(float value) { seen[0] = value; }
                })};
        // Per filter: the value at 0, at the editor's default and at 100.
        int[] defaults = {50, 25, 50, 0};
        // Rows follow the adjusters' order; e.g. contrast at 25 is 4 × 25 / 100 = 1, and hue's
        // default 0 gives 0.
        float[][] expected = {{-1f, 0f, 1f}, {0f, 1f, 4f}, {0f, 1f, 2f}, {0f, 0f, 360f}};
        for (int i = 0; i < adjusters.length; i++) {
            int[] progress = {0, defaults[i], 100};
            for (int j = 0; j < 3; j++) {
                adjusters[i].adjust(progress[j]);
                // Float arithmetic, so values are compared within 1e-6.
                assertEquals(expected[i][j], seen[0], 1e-6f);
            }
        }
    }
}
