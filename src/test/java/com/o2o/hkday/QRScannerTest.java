/*
 * Drives the app from launch through Skip and the landing page's right button to home, then checks
 * two things: that home's QR button starts the scanner for a result, and that a barcode detection
 * feeds back into home's search field. Robolectric records started activities rather than running
 * them. So the scanner is built by hand from the captured intent, and its result is handed back to
 * home explicitly.
 */
package com.o2o.hkday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.widget.TextView;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Home's QR button: the scanner's barcode comes back to home's search box. */
@RunWith(RobolectricTestRunner.class)
public class QRScannerTest {

    @Test
    public void aScannedBarcodeComesBackToTheSearchBox() throws Exception {
        AppTest.freshBackend();
        LoginActivity login = AppTest.next(AppTest.launch(), LoginActivity.class);
        login.findViewById(R.id.skip).performClick();
        MainActivity landing = AppTest.next(login, MainActivity.class);
        landing.findViewById(R.id.right).performClick();
        MainActivity home = AppTest.next(landing, MainActivity.class);

        home.findViewById(R.id.qrCode).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(QRScannerActivity.class.getName(), request.intent.getComponent().getClassName());
        assertTrue("Android hands a result back only to a request code of 0 or more", request.requestCode >= 0);
        // The scanner is built from the very intent home sent, so any extras home put on it reach
        // the scanner as in a real start.
        QRScannerActivity scanner = Robolectric.buildActivity(QRScannerActivity.class, request.intent).setup().get();
        Barcode barcode = new Barcode();
        barcode.rawValue = "HKD-650";
        SparseArray<Barcode> found = new SparseArray<>();
        // The SparseArray key is a detection id; only the barcode's raw value is checked later.
        found.put(7, barcode);
        // Detections are pushed straight into the scanner's processor in place of the camera. The
        // true flag marks the detector as operational, and null is given for the frame metadata.
        scanner.processor.receiveDetections(new Detector.Detections<>(found, null, true));

        // The scanner has to finish with RESULT_OK. Its result code and intent are then handed
        // back to home through the original request, as the framework would on return.
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        shadowOf(home).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // The expected text is the prefix "Reading: " followed by the raw value HKD-650.
        assertEquals("Reading: HKD-650", ((TextView) home.findViewById(R.id.search)).getText().toString());
    }
}
