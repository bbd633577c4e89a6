/*
 * Opens a zoomable full-screen view of one picture, given either as a content URI or as a file
 * path in the launching intent. Both paths end in BitmapUtil.scaleBitmap with a limit of 2048, and
 * the file path is first rotated by its stored orientation. onResume runs the same
 * pending-notification check as the other image screen.
 */
package com.o2o.hkday;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.o2o.hkday.Tools.BitmapUtil;
import com.o2o.hkday.Tools.SharedPreferencesFactory;
import com.o2o.hkday.constant.AppApplication;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class ImageViewTouchActivity extends Activity {

	Button close;
	ImageViewTouch imageViewTouch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imageviewtouch);
		imageViewTouch = (ImageViewTouch) findViewById(R.id.imageviewtouch);

		try {
			// "content_uri" takes priority; the "uri" extra is read only when it is absent.
			if (getIntent().hasExtra("content_uri")) {
				String contentUri = getIntent().getStringExtra("content_uri");
				Uri uri = Uri.parse(contentUri);
				getContentResolver().notifyChange(uri, null);

				Bitmap rotatedBitmap = MediaStore.Images.Media.getBitmap(
						getContentResolver(), uri);
				imageViewTouch.setImageBitmap(BitmapUtil.scaleBitmap(
						rotatedBitmap, 2048));
			} else {
				String uri = getIntent().getStringExtra("uri");
				// Here the extra is a file system path, not a URI, so it is decoded directly and
				// its orientation is read from the same path.
				Bitmap b = BitmapFactory.decodeFile(uri);
				int orientation = BitmapUtil.getImageOrientation(uri);
				b = BitmapUtil.RotateBitmap(b, orientation);
				imageViewTouch
						.setImageBitmap(BitmapUtil.scaleBitmap(b, 2048));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		close = (Button) findViewById(R.id.cancel);
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	@Override
	protected void onResume() 
	{
		super.onResume();

		if (SharedPreferencesFactory.hasString(this, "notificationType") && SharedPreferencesFactory.hasString(this, "notificationContent")) {
			Intent intent = new Intent(this, NotificationActivity.class);
        	startActivity(intent);
		} else {
			AppApplication.showNotification(ImageViewTouchActivity.this);
		}
	}
}
