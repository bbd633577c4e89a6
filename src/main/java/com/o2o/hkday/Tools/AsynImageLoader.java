package com.o2o.hkday.Tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Loads images from a url into an ImageView off the main thread through Universal Image Loader.
 * The variants differ only in their caching: showImageAsyn keeps images on disk,
 * showImageAsynWithAllCacheOpen on disk and in memory, showImageAsynWithoutCache nowhere (for
 * pictures that change under the same url, such as the user's icon), and showShopListImageAsyn
 * on disk at a reduced colour depth for the wide shop banners.
 */
public class AsynImageLoader {

	public AsynImageLoader() {
	}

	public static void showImageAsyn(ImageView imageView, String url) {
		display(imageView, url, new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build());
	}

	public static void showImageAsynWithAllCacheOpen(ImageView imageView, String url) {
		display(imageView, url, new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build());
	}

	public static void showImageAsynWithoutCache(ImageView imageView, String url) {
		display(imageView, url, new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.considerExifParams(true)
				.build());
	}

	public static void showShopListImageAsyn(ImageView imageView, String url) {
		display(imageView, url, new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build());
	}

	/**
	 * The loader is set up with its defaults on first use if the application has not done so.
	 */
	private static void display(ImageView imageView, String url, DisplayImageOptions options) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			Context context = imageView.getContext().getApplicationContext();
			loader.init(ImageLoaderConfiguration.createDefault(context));
		}
		loader.displayImage(url, imageView, options);
	}
}
