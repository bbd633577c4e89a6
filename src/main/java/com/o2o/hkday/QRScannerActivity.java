package com.o2o.hkday;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.o2o.hkday.Tools.BarcodeGraphic;
import com.o2o.hkday.Tools.BarcodeGraphicTracker;
import com.o2o.hkday.Tools.BarcodeTrackerFactory;
import com.o2o.hkday.Tools.camera.GraphicOverlay;

/**
 * Scans a barcode: every barcode that reaches the processor gets a tracker from
 * BarcodeTrackerFactory, which draws it on the overlay and reports it here. The first one found
 * closes the screen with RESULT_OK and its raw value in the "signing" extra, which MainActivity
 * reads.
 *
 * The camera is a device and has a plain stand-in here: no camera is opened and no frames are
 * read, so barcodes reach the screen only when they are handed to {@link #processor} (or to
 * onNewDetection).
 */
public class QRScannerActivity extends BaseActivity implements BarcodeGraphicTracker.NewDetectionListener,
		BarcodeGraphicTracker.MissingDetectionListener {

	Detector.Processor<Barcode> processor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrscanner);
		GraphicOverlay<BarcodeGraphic> overlay = (GraphicOverlay<BarcodeGraphic>) findViewById(R.id.graphicOverlay);
		processor = new MultiProcessor.Builder<Barcode>(new BarcodeTrackerFactory(overlay, this, this)).build();
	}

	@Override
	public void onNewDetection(Barcode barcode) {
		setResult(RESULT_OK, new Intent().putExtra("signing", barcode.rawValue));
		finish();
	}

	@Override
	public void onMissingDetection() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		processor.release();
	}
}
