/*
 * Runs the camera screen around a CameraController that drives a GPUImageView preview. onCreate
 * wires the view and buttons, scans the gallery, registers the ad receiver and starts an ad load;
 * onResume restores settings, starts the preview, reapplies white balance and refreshes the
 * thumbnail, and onPause saves settings and releases the camera. White balance is kept per camera
 * id in the controller and pushed onto the camera parameters after each resume, switch or dialog
 * choice. A capture is saved by GPUImageView, added to PictureGallery and then shown on the
 * gallery button.
 */
package com.solrelio.binoculars;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.camera.CameraController;
import app.camera.DialogClickListener;
import app.camera.PictureGallery;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Camera screen: live preview, switch camera, white balance, capture and the way into the gallery.
 */
public class MainActivity extends AppCompatActivity {

    public CameraController cameraController;
    public GPUImageView gpuImageView;
    public ImageView galleryButton;
    /**
     * Null until a load succeeds, and again after a show or a failed load; showInterstitialAd does
     * nothing while it is null.
     */
    public InterstitialAd interstitialAd;

    // Other screens ask for an ad with this broadcast; it is shown here, where the ad is loaded.
    public final BroadcastReceiver showAdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showInterstitialAd();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, otherwise Android throws when the window feature is
        // requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        gpuImageView = findViewById(R.id.gpuImageView);
        cameraController = new CameraController(this);
        cameraController.setGpuImageView(gpuImageView);

        galleryButton = findViewById(R.id.btnGallery);
        galleryButton.setOnClickListener(v -> startActivity(new Intent(this, GalleryActivity.class)));
        findViewById(R.id.btnSwitchCamera).setOnClickListener(v -> switchCamera());
        findViewById(R.id.btnWhiteBalance).setOnClickListener(v -> showWhiteBalanceDialog());
        findViewById(R.id.btnCapture).setOnClickListener(v -> takePhoto());

        PictureGallery.getInstance().scanMediaFiles();
        // Registered for the whole lifetime rather than only while resumed, so a request sent
        // while another screen is in front still reaches this activity; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(showAdReceiver, new IntentFilter(NVApplication.showAdAction));
        loadInterstitialAd();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before startPreview and applyWhiteBalance so both see the saved settings.
        cameraController.restoreSettings(this);
        cameraController.startPreview();
        applyWhiteBalance();
        showLatestPicture();
    }

    @Override
    public void onPause() {
        cameraController.saveSettings(this);
        cameraController.releaseCamera();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(showAdReceiver);
        super.onDestroy();
    }

    public void switchCamera() {
        cameraController.switchCamera();
        // The newly selected camera id may have its own stored value, so it is pushed again after
        // the switch.
        applyWhiteBalance();
    }

    /**
     * Sets the white balance stored for the current camera on its parameters; an empty value
     * leaves the camera's own.
     */
    public void applyWhiteBalance() {
        String whiteBalance = cameraController.whiteBalanceByCamera.get(cameraController.cameraId);
        // Returns without touching the camera when no value is stored for this id, the value is
        // empty, or the camera lacks white balance support.
        if (whiteBalance == null || whiteBalance.isEmpty() || !cameraController.supportsWhiteBalance()) {
            return;
        }
        Camera camera = cameraController.getCamera();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setWhiteBalance(whiteBalance);
        camera.setParameters(parameters);
    }

    public void showWhiteBalanceDialog() {
        if (cameraController.supportsWhiteBalance()) {
            List<String> values = cameraController.getCamera().getParameters().getSupportedWhiteBalance();
            String[] items = values.toArray(new String[0]);
            new AlertDialog.Builder(this)
                    .setTitle("White balance")
                    .setItems(items, (dialog, which) -> {
                        // items[which] is the tapped entry from the camera's own supported list;
                        // applyWhiteBalance then reads the current camera's entry back and pushes
                        // it.
                        cameraController.setWhiteBalance(items[which]);
                        applyWhiteBalance();
                    })
                    .show();
        } else {
            new AlertDialog.Builder(this)
                    .setMessage("White balance is not supported by this camera.")
                    .setPositiveButton("OK", new DialogClickListener())
                    .show();
        }
    }

    public void takePhoto() {
        String folderName = getString(R.string.folder_name);
        // Local time to the second, e.g. 20260101_120000.jpg; Locale.US keeps ASCII digits in any
        // device locale, and two captures in the same second get the same name.
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        // GPUImage writes Pictures/folderName/fileName and reports the scanned media URI; the file
        // itself is what the gallery lists.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName + "/" + fileName);
        // The URI from the callback is not used; the gallery gets the File built above.
        gpuImageView.saveToPictures(folderName, fileName, uri -> onPictureSaved(file));
    }

    public void onPictureSaved(File file) {
        PictureGallery.getInstance().addFilePath(file);
        showLatestPicture();
    }

    public void showLatestPicture() {
        String uri = PictureGallery.getInstance().getLatestFileUri();
        // Null when the gallery holds nothing, and the button then keeps its current image.
        if (uri != null) {
            ImageLoader.getInstance().displayImage(uri, galleryButton);
        }
    }

    public final void loadInterstitialAd() {
        InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // No retry follows; another load starts only from onCreate or after an ad
                        // is shown.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                    }
                });
    }

    public void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
            // The shown ad is dropped and a new one requested, so a later broadcast finds a fresh
            // ad once it has loaded.
            interstitialAd = null;
            loadInterstitialAd();
        }
    }
}
