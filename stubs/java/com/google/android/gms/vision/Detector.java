// Stand-in for Google Mobile Vision's Detector: the served play-services-vision 19.0.0 needs the
// AndroidX-based play-services 17 line, which cannot sit beside this app's support-library 28 base,
// and its recognisers need Google Play services on a device; only the members the app calls
// (ScanVINActivity), plus the package-internal hook by which the stand-in CameraSource hands it a frame.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    private Processor<T> processor;

    public boolean isOperational() {
        return true;
    }

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** Releases the processor; later frames reach no one. */
    public void release() {
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }

    /** Turns the text of one camera frame into detected items; implemented by each stand-in detector. */
    protected abstract SparseArray<T> detectInFrameText(String frameText);

    /** Called by the stand-in CameraSource with one frame; passes the detections to the processor. */
    void receiveFrameText(String frameText) {
        Processor<T> target = processor;
        if (target != null) {
            target.receiveDetections(new Detections<T>(detectInFrameText(frameText)));
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> detectedItems;

        Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }
}
