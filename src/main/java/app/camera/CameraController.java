/*
 * Manages one Android camera and feeds its preview into a GPU image view. The caller sets the view
 * with setGpuImageView, picks cameraId (restoreSettings loads it from preferences), and then calls
 * startPreview. startPreview opens that camera, turns on continuous picture focus, works out the
 * display orientation and front-camera mirroring, and hands the camera to the view. releaseCamera
 * gives the device back. switchCamera releases the current camera, steps to the next index and
 * reopens it. White balance values are kept per camera index and written to preferences with the
 * chosen camera.
 */
package app.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class CameraController {
    public Activity activity;
    public GPUImageView gpuImageView;
    /**
     * Index passed to Camera.open; valid values run from 0 to cameraCount - 1, and switchCamera
     * cycles through them.
     */
    public int cameraId;
    public final int cameraCount;
    /**
     * Null until startPreview opens a camera, and set back to null by releaseCamera.
     */
    public Camera camera;
    /**
     * Only keys 0 and 1 are saved and restored; setWhiteBalance writes under whatever cameraId is
     * current.
     */
    public final HashMap<Integer, String> whiteBalanceByCamera = new HashMap<>();

    public CameraController(Activity activity) {
        this.activity = activity;
        cameraCount = Camera.getNumberOfCameras();
    }

    public void setContinuousPictureFocus() {
        Camera.Parameters parameters;
        try {
            parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            if (parameters.getMaxNumFocusAreas() > 0) {
                // A null list clears any fixed focus areas, so the camera chooses where to focus.
                parameters.setFocusAreas(null);
            }
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setContinuousVideoFocus() {
        Camera.Parameters parameters;
        try {
            parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(null);
            }
            // Any failure here, such as a null camera, is caught and printed, and the focus mode
            // is left as it was.
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Front camera with sensor orientation 270 and screen rotation 90 gives (270+90)%360 = 0. Back
     * camera with sensor orientation 90 and rotation 90 gives (90-90+360)%360 = 0. The +360 keeps
     * the back-camera result from going negative.
     */
    public final int getDisplayOrientation(Activity activity, int cameraId) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;

        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        int displayOrientation;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            displayOrientation = (info.orientation + degrees) % 360;
        } else {  // back-facing
            displayOrientation = (info.orientation - degrees + 360) % 360;
        }
        return displayOrientation;
    }

    public void startPreview() {
        // Create an instance of Camera
        try {
            // If opening fails, a toast is shown and the method returns before the view is
            // touched, so camera keeps its previous value.
            camera = Camera.open(cameraId);
        } catch (Exception e){
            Toast.makeText(activity, "Unable to open the camera", Toast.LENGTH_LONG).show();
            return;
        }

        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        camera.setParameters(parameters);

        int orientation = getDisplayOrientation(activity, cameraId);
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        // Front-camera frames are mirrored horizontally; vertical flipping is always off.
        boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        gpuImageView.getGPUImage().setUpCamera(camera, orientation, flipHorizontal, false);
    }

    public void releaseCamera() {
        if (camera != null) {
            // The preview callback is cleared before release so no frames are delivered to a
            // released camera.
            camera.setPreviewCallback(null);
            camera.release();        // release the camera for other applications
            // Clearing the field makes repeated calls no-ops and makes supportsWhiteBalance return
            // false.
            camera = null;
        }
    }

    public void restoreSettings(Context context) {
        // Missing keys load as an empty string for both white balances and camera 0 for the index.
        whiteBalanceByCamera.put (0, Prefs.getString(context, "currentWhiteBalanceCam0", ""));
        whiteBalanceByCamera.put (1, Prefs.getString(context, "currentWhiteBalanceCam1", ""));
        cameraId=Prefs.getInt(context,"currentCameraId",0);
    }

    public void saveSettings(Context context) {
        Prefs.putString(context,"currentWhiteBalanceCam0", whiteBalanceByCamera.get(0));
        Prefs.putString(context,"currentWhiteBalanceCam1", whiteBalanceByCamera.get(1));
        Prefs.putInt(context,"currentCameraId",cameraId);
    }

    public boolean supportsWhiteBalance() {
        if (camera != null) {
            try {
                List<String> whiteBalances = camera.getParameters().getSupportedWhiteBalance();
                // True only when the open camera reports at least one supported mode; a null list,
                // an empty list or a thrown exception gives false.
                return whiteBalances != null && whiteBalances.size() > 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    public void setWhiteBalance(String whiteBalance) {
        whiteBalanceByCamera.put(cameraId, whiteBalance);
    }

    public void switchCamera() {
        if (cameraCount>1) {
            releaseCamera();
            // With 2 cameras, index 1 becomes (1+1)%2 = 0. With only one camera nothing happens,
            // and the open camera stays in use.
            cameraId=(cameraId+1)%cameraCount;
            startPreview();
        }
    }

    public void setGpuImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    public Camera getCamera() {
        return camera;
    }
}
