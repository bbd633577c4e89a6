/*
 * Supplies a tracker for each barcode the vision MultiProcessor starts following. Every call
 * builds a fresh BarcodeGraphic and BarcodeGraphicTracker, so each barcode has its own graphic.
 * All of them share the one overlay and the pair of listeners given to the constructor. Each
 * tracker then adds, updates and removes its graphic on that overlay as its barcode is seen or
 * lost.
 */
package com.o2o.hkday.Tools;

import android.util.Log;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.o2o.hkday.Tools.camera.GraphicOverlay;

public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode>{
    private static final String TAG = "BarcodeTrackerFactory";

    private GraphicOverlay<BarcodeGraphic> mGraphicOverlay;
    private BarcodeGraphicTracker.NewDetectionListener newDetectionListener;
    private BarcodeGraphicTracker.MissingDetectionListener missingDetectionListener;

    public BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> barcodeGraphicOverlay, BarcodeGraphicTracker.NewDetectionListener nlistener, BarcodeGraphicTracker.MissingDetectionListener mlistener) {
        mGraphicOverlay = barcodeGraphicOverlay;
        newDetectionListener = nlistener;
        missingDetectionListener = mlistener;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        Log.i(TAG, "create");
        BarcodeGraphic graphic = new BarcodeGraphic(mGraphicOverlay);
        BarcodeGraphicTracker tracker = new BarcodeGraphicTracker(mGraphicOverlay, graphic);
        // The listeners are attached when at least one is non-null. If only one is given, the
        // tracker gets that one and a null for the other.
        if (newDetectionListener != null || missingDetectionListener != null){
            tracker.setListener(newDetectionListener, missingDetectionListener);
        }
        return tracker;
    }
}
