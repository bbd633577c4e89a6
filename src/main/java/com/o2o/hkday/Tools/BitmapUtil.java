package com.o2o.hkday.Tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Decoding, scaling, cropping and EXIF rotation of photos.
 */
public class BitmapUtil {

	/**
	 * Decodes a file at a power-of-two sample size, halving while both sides stay at least
	 * requiredSize, to keep memory low. Returns null when the file cannot be decoded.
	 */
	public static Bitmap decodeFile(String path, int requiredSize) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);

		int width = bounds.outWidth;
		int height = bounds.outHeight;
		int scale = 1;
		while (width / 2 >= requiredSize && height / 2 >= requiredSize) {
			width /= 2;
			height /= 2;
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Scales so that the longer side is at most maxSize, keeping the aspect ratio. A bitmap that
	 * already fits is returned as it is.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width <= maxSize && height <= maxSize) {
			return bitmap;
		}
		float ratio = (float) maxSize / Math.max(width, height);
		int newWidth = Math.max(1, Math.round(width * ratio));
		int newHeight = Math.max(1, Math.round(height * ratio));
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}

	/**
	 * The EXIF orientation tag of a JPEG file (an ExifInterface.ORIENTATION_* value), or
	 * ORIENTATION_NORMAL when it cannot be read.
	 */
	public static int getImageOrientation(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
			e.printStackTrace();
			return ExifInterface.ORIENTATION_NORMAL;
		}
	}

	/**
	 * Turns a bitmap upright according to an EXIF orientation value from getImageOrientation.
	 */
	public static Bitmap RotateBitmap(Bitmap bitmap, int orientation) {
		Matrix matrix = new Matrix();
		switch (orientation) {
		case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
			matrix.setScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			matrix.setRotate(180);
			break;
		case ExifInterface.ORIENTATION_FLIP_VERTICAL:
			matrix.setRotate(180);
			matrix.postScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_TRANSPOSE:
			matrix.setRotate(90);
			matrix.postScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			matrix.setRotate(90);
			break;
		case ExifInterface.ORIENTATION_TRANSVERSE:
			matrix.setRotate(-90);
			matrix.postScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			matrix.setRotate(-90);
			break;
		default:
			return bitmap;
		}
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Scales so that the shorter side is edgeLength and crops the centre square of that size.
	 */
	public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int shorter = Math.min(width, height);
		int scaledWidth = Math.max(edgeLength, Math.round((float) width * edgeLength / shorter));
		int scaledHeight = Math.max(edgeLength, Math.round((float) height * edgeLength / shorter));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
		int x = (scaledWidth - edgeLength) / 2;
		int y = (scaledHeight - edgeLength) / 2;
		return Bitmap.createBitmap(scaled, x, y, edgeLength, edgeLength);
	}
}
