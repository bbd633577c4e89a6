/*
 * Lets the user unlock a corporate street with a promotion code. startCorporateCode opens
 * StreetActivity at once when the app-wide AppApplication.corporateCodeResult already reports
 * success, and otherwise shows an input dialog. Confirming posts the code and stores the parsed
 * reply back in that shared field. It then either opens the street or shows an invalid-code
 * notice. The progress dialog is a field because the click handler creates it and the network
 * callbacks later dismiss it.
 */
package com.o2o.hkday.constant;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.o2o.hkday.StreetActivity;
import com.o2o.hkday.Jsonparse.JsonParseCorporateCodeResult;
import com.o2o.hkday.R;

import org.apache.http.Header;

public class CorporateCode {
	private Context context;
	/**
	 * Each dialog is rebuilt every time its method runs, so these fields hold only the latest one
	 * for its listeners to dismiss.
	 */
	private Dialog corporate_offer_dialog,remind_dialog;
	private EditText input_code;
	private ProgressDialog progress;
	
	/**
	 * A new instance for each call, holding the given context. Dialogs and launches use that
	 * context, which must be an Activity because startCorporateActivity casts it.
	 */
	public static CorporateCode getInstance(Context mContext) {
		CorporateCode instance = new CorporateCode();
		instance.context = mContext;
		return instance;
	}
	
	public void startCorporateCode(){
		// A cached result counts only when its text contains "success". The server check below
		// also accepts "enter", so a stored "enter" reply leads back to this dialog next time.
		if(AppApplication.corporateCodeResult!=null && AppApplication.corporateCodeResult.getResult().contains("success")){
			startCorporateActivity();
		}else{
			corporateOfferDialog();
		}
	}
	
	private void startCorporateActivity(){
		// Needs corporateCodeResult set, since every step reads its msg. That msg serves as the
		// street name for tracking and for the extra: a msg of Central tracks page
		// Android_Street_Central and path /Street_Central.
		AppApplication.pagetracker(((Activity) context), "Android_Street_" + AppApplication.corporateCodeResult.getMsg());
		AppApplication.doPiwikRecordScreen(((Activity) context), "/Street_" + AppApplication.corporateCodeResult.getMsg(), "/Street_" + AppApplication.corporateCodeResult.getMsg());
		Intent intent = new Intent(context.getApplicationContext(), StreetActivity.class);
	    intent.putExtra("streetname", AppApplication.corporateCodeResult.getMsg());
	    intent.putExtra("isCorporateOffer", true);
	    context.startActivity(intent);
	}

	private void corporateOfferDialog(){
		corporate_offer_dialog = new Dialog(context);
		corporate_offer_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View detail_layout = View.inflate(context, R.layout.corporate_code_dialog, null);
		corporate_offer_dialog.setContentView(detail_layout);
		// Colour 0 is fully transparent, so only the inflated layout's own background shows.
		corporate_offer_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		input_code = (EditText) detail_layout.findViewById(R.id.input_code);
		TextView cancel = (TextView) detail_layout.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 corporate_offer_dialog.dismiss();
			}
		});
		TextView confirm = (TextView) detail_layout.findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String input = input_code.getText().toString();
				// Must exist before the request starts, because both callbacks dismiss it.
				progress = ProgressDialog.show(context, "", context.getString(R.string.loading));
				progress.show();
				corporateCodeClient(input);
				corporate_offer_dialog.dismiss();
			}
		});
		corporate_offer_dialog.show();
	}
		
	private void corporateCodeClient(String code) {
		RequestParams params = new RequestParams();
		params.put("promotion_code", code);
		HkdayRestClient.post(Url.getCorporateCodeUrl(), params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,byte[] response) {
				progress.dismiss();
				try {
					String res = new String(response, "UTF-8");
					AppApplication.corporateCodeResult = JsonParseCorporateCodeResult.getItem(res);
					// Either marker opens the street. Any other result text shows the invalid-code
					// dialog.
					if(AppApplication.corporateCodeResult.getResult().contains("success") || AppApplication.corporateCodeResult.getResult().contains("enter")){
						startCorporateActivity();
					}else{
						corporateRemindDialog();
					}
				} catch (Exception e) {					
					e.printStackTrace();
					Log.e("error", e.toString());
					progress.dismiss();
					Toast.makeText(context, "Error: Corporate code error!",Toast.LENGTH_SHORT).show();
				}
			}

			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				// On a network or HTTP error the stored corporateCodeResult stays as it was.
				progress.dismiss();
				Log.e("error", e.toString());
				Toast.makeText(context, context.getString(R.string.networkfailed) ,Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Fills the shared dialog_layout's content view with the invalid-code text. The user can close
	 * it with confirm or with back, since it is cancelable.
	 */
	private void corporateRemindDialog(){
		remind_dialog = new Dialog(context);
		remind_dialog.setCancelable(true);
		remind_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View detail_layout = View.inflate(context, R.layout.dialog_layout, null);
		remind_dialog.setContentView(detail_layout);
		remind_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		TextView content = (TextView)detail_layout.findViewById(R.id.content);
		TextView confirm = (TextView)detail_layout.findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				remind_dialog.dismiss();
			}
		});
		
		content.setText(context.getString(R.string.invalid_corporate_code));
		remind_dialog.show();
	}



}
