package com.solrelio.binoculars;

import android.graphics.Bitmap;
import android.os.Environment;

import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import app.camera.PictureGallery;

/** Writes files into Pictures/<folder_name>, as the camera and editor would, and reloads the list. */
final class TestPictures {

    static File folder() {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Robolectric keeps the public folders apart from external storage; on a device Pictures
        // and Download lie in it, where the FileProvider paths look for them.
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        // Each test has new folders, but FileProvider keeps the roots it read first for the JVM.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        File dir = new File(pictures, RuntimeEnvironment.getApplication().getString(R.string.folder_name));
        dir.mkdirs();
        return dir;
    }

    /** Writes a JPEG, or for other names a few bytes that stand for a video. */
    static File write(String name, int width, int height) throws IOException {
        // Goes through folder() on every write, so the storage root and provider cache are reset
        // first.
        File file = new File(folder(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (name.endsWith("jpg")) {
                // createBitmap needs a positive width and height; the 0, 0 sizes passed for videos
                // never reach it.
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                out.write(new byte[]{0, 0, 0, 0});
            }
        }
        return file;
    }

    static void reload() {
        // Files written since the last load are listed only after this.
        PictureGallery.getInstance().loadFiles();
    }
}
