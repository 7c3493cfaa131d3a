/*
 * Robolectric tests for the gallery grid: newest-first order, the tap into PhotoViewActivity with
 * a shared-element transition, the video icon and duration label, cell spacing, and refresh after
 * a removal, the saved scroll position and the ad request on close. setUp writes three photos and
 * one video with dated names and reloads PictureGallery, so position 0 holds the 20260104 video
 * and position 1 the newest photo.
 */
package com.solrelio.binoculars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import app.camera.PictureGallery;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    @Before
    public void setUp() throws Exception {
        TestPictures.write("20260101_120000.jpg", 4, 4);
        TestPictures.write("20260102_120000.jpg", 4, 4);
        TestPictures.write("20260103_120000.jpg", 4, 4);
        TestPictures.write("20260104_120000.mp4", 0, 0);
        TestPictures.reload();
    }

    private static View cell(GalleryActivity activity, int position) {
        // Lets the RecyclerView lay out first; findViewByPosition returns null for a position that
        // has no view yet.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.layoutManager.findViewByPosition(position);
    }

    @Test
    public void gridShowsNewestFirstAndTapOpensViewer() {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        RecyclerView recView = activity.findViewById(R.id.recView);
        // Three columns: the four items fill one row and start a second.
        assertEquals(3, activity.layoutManager.getSpanCount());
        assertEquals(4, recView.getAdapter().getItemCount());
        assertTrue(PictureGallery.getInstance().getFilePath(1).endsWith("20260103_120000.jpg"));

        cell(activity, 1).findViewById(R.id.img).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoViewActivity.class.getName(), started.intent.getComponent().getClassName());
        // The viewer gets the tapped position, request code 100 and a transition naming the shared
        // element photo.
        assertEquals(1, started.intent.getIntExtra("pos", -1));
        assertEquals(100, started.requestCode);
        assertTrue(started.options.get("android:activity.sceneTransitionInfo").toString().contains("SharedElementNames=[photo]"));
    }

    @Test
    public void videoCellShowsIconAndLengthPhotoCellDoesNot() {
        Context context = RuntimeEnvironment.getApplication();
        Uri video = Uri.parse(PictureGallery.getInstance().getFileUri(0));
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, video),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();

        View videoCell = cell(activity, 0);
        assertEquals(View.VISIBLE, videoCell.findViewById(R.id.iconVideo).getVisibility());
        assertEquals("01:02:05", ((android.widget.TextView) videoCell.findViewById(R.id.txtLength)).getText().toString());
        View photoCell = cell(activity, 1);
        // Photo cells hide both video views.
        assertEquals(View.GONE, photoCell.findViewById(R.id.iconVideo).getVisibility());
        assertEquals(View.GONE, photoCell.findViewById(R.id.txtLength).getVisibility());
    }

    @Test
    public void cellsAreSpacedEvenlyWithoutOuterEdges() {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // Consistent with spacing 10 over 3 columns without edges, in integer division: column 1
        // gets left 10 / 3 = 3 and right 10 − 20 / 3 = 4, column 2 left 6 and right 0; position 3
        // starts row two and so gets top 10.
        int[][] leftTopRight = {{0, 0, 7}, {3, 0, 4}, {6, 0, 0}, {0, 10, 7}};
        for (int position = 0; position < 4; position++) {
            View cell = cell(activity, position);
            assertEquals(leftTopRight[position][0], activity.layoutManager.getLeftDecorationWidth(cell));
            assertEquals(leftTopRight[position][1], activity.layoutManager.getTopDecorationHeight(cell));
            assertEquals(leftTopRight[position][2], activity.layoutManager.getRightDecorationWidth(cell));
        }
    }

    @Test
    public void removalRefreshesOnResumePositionIsKeptAndBackAsksForAd() {
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        GalleryActivity activity = controller.get();
        RecyclerView recView = activity.findViewById(R.id.recView);
        cell(activity, 0);
        // All four cells are laid out before the removal.
        assertEquals(4, recView.getChildCount());

        controller.pause();
        // Removed while the screen is paused; resume must reload the list and clear the removal
        // flag.
        PictureGallery.getInstance().removeFile(0);
        controller.resume();
        assertFalse(PictureGallery.getInstance().hasRemovals);
        cell(activity, 0);
        assertEquals(3, recView.getChildCount());

        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // The position is saved under lastPos; a changed value must come back as savedPosition on
        // restore.
        assertEquals(0, state.getInt("lastPos", -1));
        state.putInt("lastPos", 2);
        assertEquals(2, Robolectric.buildActivity(GalleryActivity.class).setup(state).get().savedPosition);

        boolean[] asked = {false};
        // Any receiver of showAdAction sees the request that MainActivity would answer with an ad.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                asked[0] = true;
            }
        }, new IntentFilter(NVApplication.showAdAction));
        activity.findViewById(R.id.btnClose).performClick();
        // LocalBroadcastManager delivers through a main-thread handler, so the looper must idle
        // before the receiver has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(asked[0]);
        assertTrue(activity.isFinishing());
    }
}
