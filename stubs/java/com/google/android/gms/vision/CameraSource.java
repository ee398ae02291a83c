// Stand-in for Google Mobile Vision's CameraSource: the served play-services-vision 19.0.0 needs the
// AndroidX-based play-services 17 line, which cannot sit beside this app's support-library 28 base,
// and it drives a camera (a device); only the members the app calls (ScanVINActivity).
// The "camera" sees the text file named by the Java system property vinscan.camera.frame: start()
// reads it (IOException when unset or unreadable, as when no camera can be opened) and posts one
// frame to the main looper, where the detector's processor receives it; stop() drops an undelivered frame,
// release() also releases the detector.
package com.google.android.gms.vision;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CameraSource {

    public static final int CAMERA_FACING_BACK = 0;

    private static final String FRAME_PROPERTY = "vinscan.camera.frame";

    private final Detector<?> detector;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable pendingFrame;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        String path = System.getProperty(FRAME_PROPERTY);
        if (path == null || path.isEmpty()) {
            throw new IOException("no camera: system property " + FRAME_PROPERTY + " is not set");
        }
        final String frameText =
                new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        stop();
        pendingFrame = new Runnable() {
            @Override
            public void run() {
                pendingFrame = null;
                detector.receiveFrameText(frameText);
            }
        };
        mainHandler.post(pendingFrame);
        return this;
    }

    public void stop() {
        if (pendingFrame != null) {
            mainHandler.removeCallbacks(pendingFrame);
            pendingFrame = null;
        }
    }

    /** Stops the camera and releases its detector. */
    public void release() {
        stop();
        detector.release();
    }

    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setFacing(int facing) {
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setRequestedFps(float fps) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
