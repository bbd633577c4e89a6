package com.o2o.hkday.uploadpic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.o2o.hkday.R;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Url;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Lets the user pick a picture (the profile icon), uploads it as the account's icon (base64 "image", as the other
 * picture uploads send theirs), reloads the account so that its icon URL is the new one, and returns RESULT_OK with
 * the picture's Uri as the result's data. Backing out, or a failed upload, returns RESULT_CANCELED.
 */
public class UpLoadPicActivity extends Activity {
	private static final int PICK_REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_REQUEST_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			finish();
			return;
		}
		final Uri picture = data.getData();
		RequestParams params = new RequestParams();
		try (InputStream in = getContentResolver().openInputStream(picture)) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			params.put("image", Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		HkdayRestClient.post(Url.getEditpUserIcondUrl(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					if ("success".equals(new JSONObject(new String(response, "UTF-8")).getString("result"))) {
						AppApplication.updateAccount();
						setResult(RESULT_OK, new Intent().setData(picture));
					} else {
						Toast.makeText(UpLoadPicActivity.this, getString(R.string.operationfailed), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(UpLoadPicActivity.this, getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
				}
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
				Toast.makeText(UpLoadPicActivity.this, getString(R.string.networktimeout), Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}
}
