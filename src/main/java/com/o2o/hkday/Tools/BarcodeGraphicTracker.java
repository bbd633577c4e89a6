package com.o2o.hkday.Tools;

import android.util.Log;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.o2o.hkday.Tools.camera.GraphicOverlay;

/**
 * One tracker follows one barcode and owns a single graphic for it on the overlay.
 */
public class BarcodeGraphicTracker extends Tracker<Barcode> {
    private static final String TAG = "BarcodeGraphicTracker";

    private GraphicOverlay<BarcodeGraphic> mOverlay;
    private BarcodeGraphic mGraphic;
    private NewDetectionListener nListener;
    private MissingDetectionListener mListener;

    /**
     * Package-private, so trackers are only built from this package, as BarcodeTrackerFactory
     * does.
     */
    BarcodeGraphicTracker(GraphicOverlay<BarcodeGraphic> mOverlay, BarcodeGraphic mGraphic) {
        this.mOverlay = mOverlay;
        this.mGraphic = mGraphic;
    }

    /**
     * Assign the tracking id to the graphic and notify the new-detection listener.
     */
    @Override
    public void onNewItem(int id, Barcode item) {
        Log.i(TAG, "onNewItem");
        mGraphic.setId(id);
        if (nListener != null) {
            nListener.onNewDetection(item);
        }
    }

    /**
     * Update the position/characteristics of the item within the overlay.
     */
    @Override
    public void onUpdate(Detector.Detections<Barcode> detectionResults, Barcode item) {
        Log.i(TAG, "onUpdate");
        // The graphic is added again on every update because onMissing removes it. This brings it
        // back once the barcode is seen again.
        mOverlay.add(mGraphic);
        mGraphic.updateItem(item);
    }

    /**
     * Hide the graphic when the corresponding object was not detected.  This can happen for
     * intermediate frames temporarily, for example if the object was momentarily blocked from
     * view.
     */
    @Override
    public void onMissing(Detector.Detections<Barcode> detectionResults) {
        Log.i(TAG, "onMissing");
        // The missing-detection listener fires on every missed frame, not only when the barcode is
        // gone for good.
        mOverlay.remove(mGraphic);
        if (mListener != null) {
            mListener.onMissingDetection();
        }
    }

    /**
     * Called when the item is assumed to be gone for good. Remove the graphic annotation from
     * the overlay.
     */
    @Override
    public void onDone() {
        Log.i(TAG, "onDone");
        mOverlay.remove(mGraphic);
    }

    /**
     * Either listener may be null. Both callbacks check before calling.
     */
    public void setListener(NewDetectionListener nlistener, MissingDetectionListener mlistener) {
        this.nListener = nlistener;
        this.mListener = mlistener;
    }

    public interface NewDetectionListener {
        void onNewDetection(Barcode barcode);
    }

    public interface MissingDetectionListener {
        void onMissingDetection();
    }
}
