package com.o2o.hkday.Tools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.google.android.gms.vision.barcode.Barcode;
import com.o2o.hkday.Tools.camera.GraphicOverlay;

/**
 * Draws the box around the corner points of one tracked barcode on the overlay.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {
	private static final float STROKE_WIDTH = 4.0f;

	private int mId;
	private final Paint mRectPaint;
	private volatile Barcode mBarcode;

	BarcodeGraphic(GraphicOverlay<?> overlay) {
		super(overlay);
		mRectPaint = new Paint();
		mRectPaint.setColor(Color.GREEN);
		mRectPaint.setStyle(Paint.Style.STROKE);
		mRectPaint.setStrokeWidth(STROKE_WIDTH);
	}

	/** The tracking id given by the detector. */
	public void setId(int id) {
		this.mId = id;
	}

	/** Takes the latest detection of the barcode and redraws. */
	public void updateItem(Barcode barcode) {
		mBarcode = barcode;
		postInvalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		Barcode barcode = mBarcode;
		if (barcode == null || barcode.cornerPoints == null || barcode.cornerPoints.length == 0) {
			return;
		}
		RectF rect = new RectF(barcode.cornerPoints[0].x, barcode.cornerPoints[0].y,
				barcode.cornerPoints[0].x, barcode.cornerPoints[0].y);
		for (Point point : barcode.cornerPoints) {
			rect.union(point.x, point.y);
		}
		canvas.drawRect(rect, mRectPaint);
	}
}
