package com.o2o.hkday.Tools;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * Brightness of an ImageView's picture.
 */
public class PicUtil {

	/**
	 * Shifts the red, green and blue of the picture by brightness (-255 to 255): -50 darkens it
	 * as a pressed state, 0 shows it as it is.
	 */
	public static void changeLight(ImageView imageView, int brightness) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.set(new float[] {
				1, 0, 0, 0, brightness,
				0, 1, 0, 0, brightness,
				0, 0, 1, 0, brightness,
				0, 0, 0, 1, 0 });
		imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
	}
}
