/*
 * Robolectric tests of the full-screen picture pager: each test writes files with TestPictures,
 * reloads the shared PictureGallery and opens PhotoViewActivity at the index given in the "pos"
 * extra. They check the title counter, bar toggling, the share and edit intents, the position
 * handed back, deletion, and the page for a video. The later file name sorts first in the gallery.
 * For example, with two files index 0 is the newer one, so deleting at 0 removes it.
 */
package com.solrelio.binoculars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.chrisbanes.photoview.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;

import app.camera.PictureGallery;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewActivityTest {

    private static void confirmDelete(PhotoViewActivity activity) {
        activity.findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs any work the confirmation posted to the main looper before the caller checks the
        // files and the title.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PhotoViewActivity open(int position) {
        // The activity reads "pos" as the page to open first.
        Intent intent = new Intent().putExtra("pos", position);
        return Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
    }

    /** The page view the pager holds for the current item, of the given type. */
    private static <T extends View> T page(PhotoViewActivity activity, Class<T> type) {
        // Idles first so that the pager has attached its pages; the method returns null when no
        // attached child has the type.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < activity.viewPager.getChildCount(); i++) {
            View child = activity.viewPager.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
        }
        return null;
    }

    @Test
    public void pagesTogglesBarsSharesEditsAndReturnsPosition() throws Exception {
        TestPictures.write("20260101_120000.jpg", 4, 4);
        File second = TestPictures.write("20260102_120000.jpg", 4, 4);
        TestPictures.write("20260103_120000.jpg", 4, 4);
        TestPictures.reload();
        PhotoViewActivity activity = open(1);
        assertEquals(1, activity.viewPager.getCurrentItem());
        // The title is the index plus one over the file count, so index 1 of 3 reads 2/3.
        assertEquals("2/3", activity.titleText.getText().toString());

        // A tap on the photo hides both bars, and a second tap brings them back.
        page(activity, PhotoView.class).performClick();
        assertEquals(View.GONE, activity.topBar.getVisibility());
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
        page(activity, PhotoView.class).performClick();
        assertEquals(View.VISIBLE, activity.topBar.getVisibility());

        activity.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps an ACTION_SEND intent in a chooser, and its stream is a FileProvider content
        // Uri for the file on the current page.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.solrelio.binoculars.provider", shared.getAuthority());
        // Index 1 of the three files is the middle name, which is the file held in second.
        assertTrue(shared.getPath().endsWith(second.getName()));

        activity.findViewById(R.id.btnEdit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("pos", -1));
        // Adds a file the way the editor would save one, before the result comes back.
        PictureGallery.getInstance().addFileUri(TestPictures.write("20260104_120000.jpg", 4, 4));
        activity.onActivityResult(100, Activity.RESULT_OK, null);
        // The result with code 100 moves the pager to 0, where the added file now sorts, and the
        // count grows to 4.
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals("1/4", activity.titleText.getText().toString());

        activity.viewPager.setCurrentItem(2);
        assertEquals("3/4", activity.titleText.getText().toString());
        activity.findViewById(R.id.btnBack).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Back returns the current page as newPosition, here 2 after the setCurrentItem above.
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("newPosition", -1));

        activity.titleText.performLongClick();
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        // A long press on the title opens an about dialog with a non-empty message.
        assertFalse(((TextView) about.findViewById(android.R.id.message)).getText().toString().isEmpty());
    }

    @Test
    public void deleteRemovesFileShowsNextAndClosesAfterLast() throws Exception {
        File older = TestPictures.write("20260101_120000.jpg", 4, 4);
        File newer = TestPictures.write("20260102_120000.jpg", 4, 4);
        TestPictures.reload();
        PhotoViewActivity activity = open(0);

        confirmDelete(activity);
        // Index 0 held the newer file; after it is deleted, the one remaining file reads 1/1 and
        // the screen stays open.
        assertFalse(newer.exists());
        assertEquals("1/1", activity.titleText.getText().toString());
        assertFalse(activity.isFinishing());

        activity = open(0);
        confirmDelete(activity);
        assertFalse(older.exists());
        assertEquals(0, PictureGallery.getInstance().getFileCount());
        // Deleting the last picture leaves the gallery empty and finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoPageHidesEditAndPlaysThroughReadableContentUri() throws Exception {
        TestPictures.write("20260101_120000.jpg", 4, 4);
        // For names that do not end in jpg, TestPictures writes four zero bytes, enough for a file
        // that stands for a video.
        TestPictures.write("20260102_120000.mp4", 0, 0);
        TestPictures.reload();
        PhotoViewActivity activity = open(0);
        // The mp4 name sorts later, so it is page 0 and the edit button is hidden there; the jpg
        // on page 1 shows it.
        assertEquals(View.GONE, activity.editButton.getVisibility());
        activity.viewPager.setCurrentItem(1);
        assertEquals(View.VISIBLE, activity.editButton.getVisibility());
        activity.viewPager.setCurrentItem(0);

        ViewGroup videoPage = page(activity, android.widget.FrameLayout.class);
        // Clicks the second child of the video page, which is expected to start playback outside
        // the app.
        videoPage.getChildAt(1).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // The flags must be exactly the read grant, so the player can open the content Uri.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, play.getFlags());
        try (InputStream in = activity.getContentResolver().openInputStream(play.getData())) {
            assertNotNull(in);
            // Reading back the four bytes written shows that the content Uri resolves to the real
            // file through FileProvider.
            assertEquals(4, in.available());
        }
    }
}
