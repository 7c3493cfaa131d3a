/*
 * Lets the user tune the brightness, contrast, saturation and hue of one gallery picture, crop it,
 * and save the filtered result as a new JPEG. onCreate resolves the picture from the "pos" extra
 * or a restored sourceUri, decodes it and places a GPUImageView in rootLayout through
 * setPreviewBitmap. Four chained sub-filters sit in one shared group, each wrapped by a
 * FilterAdjuster, and a single seek bar drives whichever one the selected tab names. The
 * per-filter progress values and the selected tab survive recreation through onSaveInstanceState.
 * Saving renders the filtered bitmap on a background SaveTask and writes it under Pictures, then
 * onSaveClicked registers the file with PictureGallery and the media store and leaves the screen.
 */
package com.solrelio.binoculars;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import camera.FilterAdjuster;
import app.camera.PictureGallery;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

public class EditActivity extends AppCompatActivity {

    /**
     * onActivityResult treats only results carrying this request code as crop output from
     * onCropClicked.
     */
    private static final int REQUEST_CROP = 69;

    /**
     * Starting seek bar positions for each filter, and the values the refresh button resets the
     * selected filter to through currentProgress.
     */
    private static final int DEFAULT_BRIGHTNESS = 50;
    private static final int DEFAULT_CONTRAST = 25;
    private static final int DEFAULT_SATURATION = 50;
    private static final int DEFAULT_HUE = 0;

    public TextView tabBrightness, tabContrast, tabSaturation, tabHue, tabCrop;
    public SeekBar seekBar;
    public View progressLayout;
    public RelativeLayout rootLayout;

    public FilterAdjuster brightnessFilter;
    public FilterAdjuster contrastFilter;
    public FilterAdjuster saturationFilter;
    public FilterAdjuster hueFilter;

    public GPUImageView gpuImageView;
    /**
     * Per-filter seek bar positions, kept so switching tabs brings back each filter's own position
     * and so they can be saved and restored with the activity.
     */
    public int brightnessProgress = DEFAULT_BRIGHTNESS;
    public int contrastProgress = DEFAULT_CONTRAST;
    public int saturationProgress = DEFAULT_SATURATION;
    public int hueProgress = DEFAULT_HUE;
    /**
     * Index of the selected tab: 0 brightness, 1 contrast, 2 saturation, 3 hue; saved under the
     * "selectedButtonTag" key.
     */
    public int selectedTab = 0;
    /**
     * Default of the selected tab, set by each tab handler and written back to the seek bar by
     * onRefreshClicked.
     */
    public int currentProgress;
    public Bitmap bitmap;
    public GPUImageFilterGroup filterGroup;
    /**
     * Image being edited; replaced by the crop output after a successful crop, so later crops and
     * restores start from the cropped picture.
     */
    public Uri sourceUri;
    public int screenWidth;
    public int screenHeight;
    /**
     * Index into PictureGallery taken from the "pos" extra, 0 when the intent carries no extras.
     */
    public int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_edit);


        position = 0;

        if (getIntent() != null && getIntent().getExtras() != null) {
            position = getIntent().getIntExtra("pos", 0);
        }

        // Restoring before setupListeners lets a restored sourceUri, possibly a crop result, win
        // over the gallery path resolved from position.
        if (savedInstanceState != null) {
            brightnessProgress = savedInstanceState.getInt("brightnessProgress", brightnessProgress);
            contrastProgress = savedInstanceState.getInt("contrastProgress", contrastProgress);
            saturationProgress = savedInstanceState.getInt("saturationProgress", saturationProgress);
            hueProgress = savedInstanceState.getInt("hueProgress", hueProgress);
            selectedTab = savedInstanceState.getInt("selectedButtonTag", selectedTab);
            sourceUri = savedInstanceState.getParcelable("sourceUri");
        }

        // Screen size and views must be ready before setupListeners, because its setPreviewBitmap
        // call sizes the preview from screenWidth and screenHeight and adds it to rootLayout.
        readScreenSize();
        bindViews();

        GPUImageBrightnessFilter brightnessSubFilter = new GPUImageBrightnessFilter();
        GPUImageContrastFilter contrastSubFilter = new GPUImageContrastFilter(1f);
        GPUImageSaturationFilter saturationSubFilter = new GPUImageSaturationFilter();
        GPUImageHueFilter hueSubFilter = new GPUImageHueFilter(0f);

        brightnessFilter = new FilterAdjuster(brightnessSubFilter);
        contrastFilter = new FilterAdjuster(contrastSubFilter);
        saturationFilter = new FilterAdjuster(saturationSubFilter);
        hueFilter = new FilterAdjuster(hueSubFilter);

        // The group runs its filters in list order: brightness, then contrast, saturation and hue.
        List<GPUImageFilter> filtersList = new LinkedList<>();
        filtersList.add(brightnessSubFilter);
        filtersList.add(contrastSubFilter);
        filtersList.add(saturationSubFilter);
        filtersList.add(hueSubFilter);

        // The group has to exist before setupListeners, since setPreviewBitmap attaches
        // filterGroup to the new preview.
        filterGroup = new GPUImageFilterGroup(filtersList);

        setupListeners();


        // The seek bar listener is only installed further down, so performClick here only selects
        // the tab and moves the bar without touching the filters; the explicit adjust calls then
        // reapply all four restored values. On a fresh start no adjust runs until the user moves
        // the bar or resets it.
        if (savedInstanceState != null) {
            switch (selectedTab) {
                case 0:
                    tabBrightness.performClick();
                    break;

                case 1:
                    tabContrast.performClick();
                    break;

                case 2:
                    tabSaturation.performClick();
                    break;

                case 3:
                    tabHue.performClick();
                    break;
            }

            brightnessFilter.adjust(brightnessProgress);
            contrastFilter.adjust(contrastProgress);
            saturationFilter.adjust(saturationProgress);
            hueFilter.adjust(hueProgress);
            // gpuImageView stays null when the restored image could not be loaded.
            if (gpuImageView != null) {
                gpuImageView.requestRender();
            }
        } else {
            tabBrightness.performClick();
        }

        // Routes each progress change to the adjuster of the selected tab and stores it in that
        // tab's progress field, so the value is kept when switching tabs.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (tabBrightness.isSelected()) {
                    brightnessFilter.adjust(progress);
                    brightnessProgress = progress;
                } else if (tabContrast.isSelected()) {
                    contrastFilter.adjust(progress);
                    contrastProgress = progress;
                } else if (tabSaturation.isSelected()) {
                    saturationFilter.adjust(progress);
                    saturationProgress = progress;
                } else if (tabHue.isSelected()) {
                    hueFilter.adjust(progress);
                    hueProgress = progress;
                }

                // A null preview means the image could not be decoded, so there is nothing to edit
                // and the activity closes.
                if (gpuImageView == null) {
                    finish();
                    return;
                }

                gpuImageView.requestRender();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The same local broadcast is sent again from onBackPressed when leaving.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.showAdAction));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onCreate.
        outState.putInt("brightnessProgress", brightnessProgress);
        outState.putInt("contrastProgress", contrastProgress);
        outState.putInt("saturationProgress", saturationProgress);
        outState.putInt("hueProgress", hueProgress);
        outState.putInt("selectedButtonTag", selectedTab);

        if (sourceUri != null) {
            outState.putParcelable("sourceUri", sourceUri);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // sourceUri is replaced only after the cropped file has been decoded and shown; if
        // decoding throws, the previous image and source stay in place.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CROP) {
            Uri croppedImageUri = UCrop.getOutput(data);

            try {
                bitmap = loadBitmap(croppedImageUri);
                setPreviewBitmap(bitmap);
                sourceUri = croppedImageUri;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onBackPressed() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.showAdAction));
        super.onBackPressed();
    }

    /**
     * Remember screen size
     */
    public void readScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * Must run before setupListeners and before any tab click, which read these fields.
     */
    public final void bindViews() {
        tabBrightness = findViewById(R.id.btnBrightness);
        tabContrast = findViewById(R.id.btnContrast);
        tabSaturation = findViewById(R.id.btnSaturation);
        tabHue = findViewById(R.id.btnHue);
        tabCrop = findViewById(R.id.btnCrop);
        seekBar = findViewById(R.id.seekBar);
        rootLayout = findViewById(R.id.layRoot);
        progressLayout = findViewById(R.id.layProgress);
    }

    /**
     * Besides wiring clicks, this resolves the source image and builds the preview. The tab
     * listeners are attached before onCreate calls performClick on a tab, which depends on them.
     */
    public final void setupListeners() {
        findViewById(R.id.btnBack).setOnClickListener(v -> onBackClicked(v));
        findViewById(R.id.btnSave).setOnClickListener(v -> onSaveClicked(v));
        findViewById(R.id.btnRefresh).setOnClickListener(v -> onRefreshClicked(v));

        // With no restored source, the gallery file at position is exposed as a content URI
        // through the FileProvider authority, so loadBitmap can open it through the content
        // resolver.
        if (sourceUri == null) {
            sourceUri = FileProvider.getUriForFile(this, "com.solrelio.binoculars.provider", new File(PictureGallery.getInstance().getFilePath(position)));
        }

        // On a decode failure no preview is created and gpuImageView stays null, which the seek
        // bar listener later treats as a reason to finish.
        try {
            bitmap = loadBitmap(sourceUri);
            setPreviewBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }

        tabBrightness.setOnClickListener(v -> onBrightnessClicked(v));
        tabContrast.setOnClickListener(v -> onContrastClicked(v));
        tabSaturation.setOnClickListener(v -> onSaturationClicked(v));
        tabHue.setOnClickListener(v -> onHueClicked(v));
        tabCrop.setOnClickListener(v -> onCropClicked(v));
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onSaveClicked(View view) {
        // Names come from the current time to the second, so two saves within the same second get
        // the same name and the second write replaces the first file.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        String fileName = dateFormat.format(new Date()) + ".jpg";
        // Passing 0 for the rotation keeps the rendered image as it is.
        saveBitmapAsync(getString(R.string.folder_name), fileName, 0, new GPUImageView.OnPictureSavedListener() {
            @Override
            public void onPictureSaved(@NonNull Uri savedUri) {
                File outFile = new File(savedUri.getPath());

                PictureGallery.getInstance().addFileUri(outFile);

                try {
                    ContentValues image = new ContentValues();
                    image.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
                    image.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.app_name));
                    image.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    // Bucket id is the hash of the lowercased folder path, so all photos saved in
                    // the same folder share one album.
                    image.put(MediaStore.Images.Media.BUCKET_ID, outFile.getParentFile().toString().toLowerCase(Locale.US).hashCode());
                    image.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, outFile.getParentFile().getName().toLowerCase(Locale.US));
                    // "_data" is the media store column holding the file's absolute path.
                    image.put("_data", outFile.getAbsolutePath());

                    insertAndScan(outFile, image);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs only after a successful write, since SaveTask posts this callback only
                // then; the media store steps above swallow their own errors first.
                setResult(RESULT_OK);
                onBackPressed();
            }
        });
    }

    private void onBrightnessClicked(View view) {
        tabBrightness.setSelected(true);
        tabContrast.setSelected(false);
        tabSaturation.setSelected(false);
        tabHue.setSelected(false);

        // Refresh will restore brightness to its default; the seek bar then shows the stored
        // brightness value.
        currentProgress = DEFAULT_BRIGHTNESS;
        seekBar.setProgress(brightnessProgress);

        selectedTab = 0;
    }

    private void onContrastClicked(View view) {
        tabBrightness.setSelected(false);
        tabContrast.setSelected(true);
        tabSaturation.setSelected(false);
        tabHue.setSelected(false);

        // Same pattern as brightness, with contrast defaulting to 25.
        currentProgress = DEFAULT_CONTRAST;
        seekBar.setProgress(contrastProgress);

        selectedTab = 1;
    }

    private void onSaturationClicked(View view) {
        tabBrightness.setSelected(false);
        tabContrast.setSelected(false);
        tabSaturation.setSelected(true);
        tabHue.setSelected(false);

        currentProgress = DEFAULT_SATURATION;
        seekBar.setProgress(saturationProgress);

        selectedTab = 2;
    }

    private void onHueClicked(View view) {
        tabBrightness.setSelected(false);
        tabContrast.setSelected(false);
        tabSaturation.setSelected(false);
        tabHue.setSelected(true);

        currentProgress = DEFAULT_HUE;
        seekBar.setProgress(hueProgress);

        selectedTab = 3;
    }

    private void onRefreshClicked(View view) {
        // Once the listener is installed this triggers onProgressChanged, which applies the
        // default and stores it. On the contrast tab, for example, the bar goes to 25,
        // contrastFilter.adjust(25) runs and contrastProgress becomes 25.
        seekBar.setProgress(currentProgress);
    }

    private void onCropClicked(View view) {
        Uri destinationUri;

        // From Android R on, the crop target is a new millisecond-stamped file in the public
        // Downloads folder; below that, one fixed file at the storage root is reused and
        // overwritten by each crop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String fileName = String.valueOf(System.currentTimeMillis());
            File file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), fileName + "tmp00_avatar.jpg");
            destinationUri = Uri.fromFile(file);
        } else {
            destinationUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp00_avatar.jpg"));
        }

        // Toolbar and status bar colors for the crop screen.
        UCrop.Options uCropOptions = new UCrop.Options();
        uCropOptions.setToolbarWidgetColor(ContextCompat.getColor(getApplicationContext(),R.color.white));
        uCropOptions.setToolbarColor(ContextCompat.getColor(getApplicationContext(),R.color.orange));
        uCropOptions.setStatusBarColor(ContextCompat.getColor(getApplicationContext(),R.color.dark_orange));

        // The result comes back through onActivityResult under REQUEST_CROP.
        UCrop.of(sourceUri, destinationUri)
                .withOptions(uCropOptions)
                .start(this);
    }

    /**
     * Save the current image with applied effects to a new file.
     */
    public void saveBitmapAsync(
            final String folderName,
            final String fileName,
            final int rotate90Times,
            final GPUImageView.OnPictureSavedListener listener) {
        // SaveTask hides this progress layout again in onPostExecute, whether or not the save
        // succeeded.
        progressLayout.setVisibility(View.VISIBLE);
        new SaveTask(folderName, fileName, rotate90Times, listener).execute();
    }

    /**
     * The stream is closed by try-with-resources. decodeStream returns null for data it cannot
     * decode, and setPreviewBitmap ignores a null bitmap. A missing file surfaces as an
     * IOException from openInputStream.
     */
    public final Bitmap loadBitmap(Uri fileUri) throws IOException {
        try (InputStream inputStream = getContentResolver().openInputStream(fileUri)) {
            return BitmapFactory.decodeStream(inputStream, null, null);
        }
    }

    /**
     * Set image as main preview
     *
     * @param bitmap image as preview
     */
    public final void setPreviewBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return;

        // Fits the image to the screen, keeping its aspect ratio: on a landscape screen the height
        // fills the screen, otherwise the width does, and the other side is centered. For a
        // 1080x1920 screen and a 4000x3000 bitmap, halves are 2000 and 1500, viewHeight = 1080 /
        // 2000 * 1500 = 810 and viewY = (1920 - 810) / 2 = 555.
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        float viewWidth = 0;
        float viewHeight = 0;
        float viewX = 0;
        float viewY = 0;

        // The halving is integer division, so an odd dimension loses half a pixel before the ratio
        // is taken.
        float halfBitmapWidth = bitmapWidth / 2;
        float halfBitmapHeight = bitmapHeight / 2;

        if (screenWidth > screenHeight) {
            viewWidth = screenHeight / halfBitmapHeight * halfBitmapWidth;
            viewHeight = screenHeight;
            viewX = (screenWidth - viewWidth) / 2;
            // When the scaled image is wider or taller than the screen, it is pinned to the left
            // or top edge instead of being centered at a negative offset.
            if (viewX < 0) {
                viewX = 0;
            }
        } else {
            viewWidth = screenWidth;
            viewHeight = screenWidth / halfBitmapWidth * halfBitmapHeight;
            viewY = (screenHeight - viewHeight) / 2;
            if (viewY < 0) {
                viewY = 0;
            }
        }

        // Removing the old preview makes a crop replace it instead of stacking a second view.
        if (gpuImageView != null) {
            rootLayout.removeView(gpuImageView);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) viewWidth, (int) viewHeight);

        gpuImageView = new GPUImageView(this);
        // Index 0 puts the preview behind the layout's other children, so the controls stay drawn
        // on top.
        rootLayout.addView(gpuImageView, 0, params);
        gpuImageView.setX(viewX);
        gpuImageView.setY(viewY);
        gpuImageView.setImage(bitmap);

        // The same filterGroup is reused across rebuilds, so adjustments made before a crop still
        // apply afterwards.
        gpuImageView.setFilter(filterGroup);
    }

    public final void insertAndScan(File outFile, ContentValues image) {
        // A failed insert is logged and the file is still scanned.
        try {
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Completion of the scan goes to onMediaScanned, which does nothing.
        MediaScannerConnection.scanFile(this, new String[]{outFile.getAbsolutePath()}, null,
                (path, uri) -> onMediaScanned(path, uri));
    }

    public static void onMediaScanned(String path, Uri uri) {
    }

    /**
     * Inner task that renders and writes the filtered image off the main thread. It reads
     * gpuImageView and progressLayout from the enclosing activity.
     */
    @SuppressLint("StaticFieldLeak")
    public class SaveTask extends AsyncTask<Void, Void, Void> {

        public final String folderName;
        public final String fileName;
        public final int rotate90Times;
        public final GPUImageView.OnPictureSavedListener callback;
        /**
         * Created on the thread that builds the task, the main thread when started from the save
         * button, so results posted through it reach the callback there.
         */
        public final Handler handler;

        public SaveTask(final String folderName,
                        final String fileName,
                        final int rotate90Times,
                        final GPUImageView.OnPictureSavedListener callback) {
            this.folderName = folderName;
            this.fileName = fileName;
            this.rotate90Times = rotate90Times;
            this.callback = callback;
            handler = new Handler();
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                // Renders the current image through the attached filter group into a new bitmap.
                Bitmap result = gpuImageView.getGPUImage().getBitmapWithFilterApplied();
                // Rotation runs only for a non-zero value, and onSaveClicked passes 0.
                if (rotate90Times != 0) {
                    Matrix rotateMatrix = new Matrix();
                    rotateMatrix.postRotate(rotate90Times);
                    result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(),
                            rotateMatrix, true);
                }
                saveBitmap(folderName, fileName, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressLayout.setVisibility(View.GONE);
        }

        /**
         * Saves a Bitmap object to disk.
         *
         * @param bitmap The bitmap to save.
         */
        public final void saveBitmap(final String folderName, final String fileName,
                                final Bitmap bitmap) {
            // The target is Pictures/<folderName>/<fileName> on shared storage.
            File file = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    folderName + "/" + fileName);

            try {
                // The mkdirs result is ignored; if the folder still does not exist, opening the
                // stream throws and the IOException is caught below.
                file.getParentFile().mkdirs();
                boolean written;
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // Quality 100 is the highest JPEG quality.
                    written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                // The callback is posted only when the JPEG was written and closed; a failed open,
                // write or close skips it, so the editor stays open.
                if (written && callback != null) {
                    handler.post(() -> notifySaved(file));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private void notifySaved(final File file) {
            callback.onPictureSaved(Uri.fromFile(file));
        }
    }
}
