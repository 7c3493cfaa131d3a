/*
 * Keeps one shared, in-memory list of picture paths with the newest at index 0. loadFiles rebuilds
 * the list from an app-named folder under the public Pictures directory, and the add methods put
 * new captures at the front. scanMediaFiles sends each listed file to the media scanner, but only
 * while the first-open preference is still true.
 */
package app.camera;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.solrelio.binoculars.NVApplication;
import com.solrelio.binoculars.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class PictureGallery {
    public ArrayList<String> pictureFiles = new ArrayList<>();
    public static PictureGallery instance = null;
    /**
     * Set by removeFile; nothing in this class sets it back to false.
     */
    public boolean hasRemovals=false;

    public static PictureGallery getInstance() {
        if (instance == null) {
            instance = new PictureGallery();
        }
        return instance;
    }

    public void addFileUri(File file) {
        Log.d("GalleryLog", "uri = " + file.toString());
        // Putting the file at index 0 keeps the newest entry where getFilePath(0) and
        // getLatestFileUri read it.
        pictureFiles.add(0, file.toString());
    }

    public void addFilePath(File file) {
        Log.d("GalleryLog", "uri = " + file.getAbsolutePath());
        pictureFiles.add(0, file.getAbsolutePath());
    }

    public int getFileCount() {
        return pictureFiles.size();
    }

    public void removeFile(int index) {
       hasRemovals=true;
       pictureFiles.remove(index);
    }

    public String getFilePath(int indexFromLatest) {
        // An empty list or an index at or past the end gives null instead of throwing.
        if (pictureFiles.isEmpty() || indexFromLatest >= pictureFiles.size()) {
            return null;
        } else {
            return pictureFiles.get(indexFromLatest);
        }
    }

    public String getFileUri(int indexFromLatest) {
        if (pictureFiles.isEmpty()) {
            return null;
        } else {
            return "file:///"+ pictureFiles.get(indexFromLatest);
        }
    }

    public String getLatestFileUri() {
        return getFileUri(0);
    }

    public void loadFiles() {
        pictureFiles.clear();
        File dir= new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),NVApplication.getAppContext().getString(R.string.folder_name));
        if (!dir.exists()) {
            // A missing folder is created and the list stays empty; files are read only when the
            // folder already existed.
            dir.mkdirs();
        } else {
            File[] files=dir.listFiles();
            if (files!=null) {
                for (File file : files) {
                    pictureFiles.add(file.getAbsolutePath());
                }
            }
            // Sorts by descending path string, so ".../b.jpg" comes before ".../a.jpg".
            Collections.sort(pictureFiles, Collections.reverseOrder());
        }
    }


    public void scanMediaFiles() {
        // Only scans while the first-open flag is still set.
        if (Prefs.getBoolean(NVApplication.getAppContext(), "isFirstOpen", true)) {
            for (int i=0; i<pictureFiles.size(); i++) {
                File file=new File(pictureFiles.get(i));
                MediaScannerConnection.scanFile(NVApplication.getAppContext(),
                        new String[]{file.getAbsolutePath()},
                        null,
                        PictureGallery::onScanCompleted);
            }
            // The flag is cleared only after at least one file was queued, so an empty gallery is
            // scanned again on the next call.
            if (pictureFiles.size()>0)
                Prefs.putBoolean(NVApplication.getAppContext(),"isFirstOpen",false);
        }
    }

    public static void onScanCompleted(String path, Uri uri) {
    }
}
