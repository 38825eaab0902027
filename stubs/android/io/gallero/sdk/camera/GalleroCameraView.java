/*
 * Stand-in for the document-scanning SDK's io.gallero.sdk.camera.GalleroCameraView (the SDK is not
 * served): the camera view of the scanning screen, used from layouts. The SDK is never licensed,
 * so the camera does not start: onResume() opens nothing, no preview frames reach the
 * PreviewBuffer, the CameraOpenCallback is not called and takePicture() takes no picture. The
 * camera settings the app makes are kept.
 */
package io.gallero.sdk.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class GalleroCameraView extends FrameLayout {
    private static final String TAG = "GalleroSDK";

    private final PreviewBuffer previewBuffer = new PreviewBuffer();
    private final List<BasePictureCallback> pictureCallbacks = new ArrayList<BasePictureCallback>();
    private CameraOpenCallback cameraOpenCallback;
    private boolean flash;
    private boolean portraitLocked;
    private boolean continuousFocus;
    private boolean autoFocusOnTouch;
    private boolean autoFocusSound;
    private boolean shutterSound;

    public GalleroCameraView(Context context) {
        super(context);
    }

    public GalleroCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewBuffer getPreviewBuffer() {
        return previewBuffer;
    }

    public void setCameraOpenCallback(CameraOpenCallback cameraOpenCallback) {
        this.cameraOpenCallback = cameraOpenCallback;
    }

    public void addPictureCallback(BasePictureCallback pictureCallback) {
        pictureCallbacks.add(pictureCallback);
    }

    /** Opens the camera and starts the preview; without a valid licence it stays closed. */
    public void onResume() {
        Log.e(TAG, "GalleroCameraView.onResume: no valid licence, camera not started.");
    }

    /** Stops the preview and releases the camera. */
    public void onPause() {
    }

    /** Takes a picture for the picture callbacks; without a valid licence there is none. */
    public void takePicture(boolean useAutoFocus) {
        Log.e(TAG, "GalleroCameraView.takePicture: no valid licence, camera not started.");
    }

    public void useFlash(boolean flash) {
        this.flash = flash;
    }

    public void lockToPortrait(boolean locked) {
        this.portraitLocked = locked;
    }

    public void continuousFocus() {
        this.continuousFocus = true;
    }

    public void setAutoFocusOnTouch(boolean autoFocusOnTouch) {
        this.autoFocusOnTouch = autoFocusOnTouch;
    }

    public void setAutoFocusSound(boolean autoFocusSound) {
        this.autoFocusSound = autoFocusSound;
    }

    public void setShutterSound(boolean shutterSound) {
        this.shutterSound = shutterSound;
    }
}
