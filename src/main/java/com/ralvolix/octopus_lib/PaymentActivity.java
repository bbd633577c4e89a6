/*
 * Runs one payment from start to result. onCreate either reopens the payment app with the details
 * saved in PayDetails (retry) or reads a new order from the intent extras, checks it and calls
 * startPayment. startPayment shows a loading dialog and sends the order through an AsyncHandler.
 * Its callback parses the "key=value&..." response with split, saves the success fields in
 * PayDetails and calls startApplication, which picks a URI scheme and launches the installed
 * payment app with the token. The caller gets the outcome through setResult: RESULT_OK with
 * payRef, or PayInit.PAYMENT_FAIL with an error message. A missing or outdated app opens a store
 * dialog, and coming back from the store restarts the payment.
 */
package com.ralvolix.octopus_lib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class PaymentActivity extends Activity {
	/**
	 * onActivityResult uses these request codes to tell a return from the payment app (1) from a
	 * return from the store page (2).
	 */
	private final static int PAYMENT_REQUEST = 1;
	private final static int REDIRECT_TO_MARKET = 2;
	/**
	 * State for displayAlertDialog; any other state shows the outdated-version message instead.
	 */
	private final static int ERROR_APP_NOT_FOUND = 100;
	private final static int MAX_DECIMALDIGIT = 2;
	private String merchantId;
	private String currCode;
	private String amount;
	private String orderRef;
	private String remark;

	String taskResult = null;

	AlertDialog dialog = null;
	private ProgressDialog progdialog;

	/**
	 * Filled from a successful response: launchComponent appends token to the scheme, and
	 * onActivityResult sends payRef back to the caller.
	 */
	String token = "";
	String payRef = "";
	String uriString;
	String minVersion;
	public String packageName;

	/**
	 * displayError echoes it back in every error result.
	 */
	boolean tokenFlag = false;

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// use ProgressDialog as loading screen
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

			progdialog = new ProgressDialog(this,
					ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);

		} else {

			progdialog = new ProgressDialog(this);
		}

		// In case of RetryPayment
		if (getIntent().getBooleanExtra(PayConstant.RETRYPAYMENT, false)) {

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString
					+ token));
			packageName = PayDetails.getInstance().getmPackageName();
			minVersion = PayDetails.getInstance().getmPackageVersion();
			payRef = PayDetails.getInstance().getPayRef();
			token = PayDetails.getInstance().getToken();
			Uri parm = Uri.parse(PayDetails.getInstance().getUriString()
					+ PayDetails.getInstance().getToken());
			if (!startApplication(parm.toString(), packageName)) {
				displayAlertDialog(ERROR_APP_NOT_FOUND, packageName);
			}
			return;
		}

		// In case of New Payment
		Intent intent = getIntent();

		// Get the Intent that started this activity and extract the string
		merchantId = intent.getStringExtra(PayConstant.MERCHANTID);
		currCode = intent.getStringExtra(PayConstant.CURRCODE);
		amount = intent.getStringExtra(PayConstant.AMOUNT);
		orderRef = intent.getStringExtra(PayConstant.ORDERREF);
		remark = intent.getStringExtra(PayConstant.REMARK);
		tokenFlag = intent.getBooleanExtra(PayConstant.GENTOKENFLAG, false);
		// PayInit.update sets this flag after a completed payment, so the same PayInit cannot
		// start a second payment.
		if (tokenFlag) {
			displayError("Token Already Generated");
			return;
		}

		// Rejects more than two digits after the point: "10.50" gives 2 and passes, "10.505" gives 3
		// and fails.
		if (getDoubleDigitLength(amount) > MAX_DECIMALDIGIT) {
			displayError("Invalid Amount Format");
			return;
		}

		startPayment(merchantId, currCode, amount, orderRef, remark);

	}

	private void startPayment(String merchantId, String currCode,
			String amount, String orderRef, String remark) {

		// Not cancellable, so the user cannot leave while the response is pending;
		// displayAlertDialog or onDestroy closes it.
		progdialog.setMessage("Loading");
		progdialog.setCanceledOnTouchOutside(false);
		progdialog.setCancelable(false);
		progdialog.show();

		new AsyncHandler() {

			@Override
			public void onResponse(String response) {

				String decode = null;

				if (response != null) {

					HashMap<String, String> map = split(response);

					String result = map.get("resultCode");
					// Any resultCode other than "0", including a missing one, counts as failure.
					// Clearing payRef and token makes PayInit.query and cancelToken return "3" and
					// makes genIntentRetry throw.
					if (result == null || !result.equals("0")) {
						// Fail Case to run
						PayDetails.getInstance().setPayRef(null);
						PayDetails.getInstance().setToken(null);

						result = map.get("errMsg");
						if (result == null) {
							result = "Payment Error";
						}
						displayError(result);
						return;

					} else {
						payRef = map.get("payRef");
						token = map.get("token");
						uriString = map.get("uriString");
						// If decoding throws, decode stays null and null is stored as the URI
						// string.
						try {
							decode = URLDecoder.decode(uriString, "UTF-8");

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						minVersion = map.get("minVersion");
						packageName = map.get("packageName");
						// Saved so that PayInit can query, cancel or retry this payment later.
						PayDetails.getInstance().setPayRef(payRef);
						PayDetails.getInstance().setToken(token);
						PayDetails.getInstance().setmPackageVersion(minVersion);
						PayDetails.getInstance().setmPackageName(packageName);
						PayDetails.getInstance().setUriString(decode);

					}

					// Reached only on success, because the failure branch returns first.
					if (!startApplication(decode, packageName)) {
						displayAlertDialog(ERROR_APP_NOT_FOUND, packageName);
					}

				} else {
					// Fail Case to run
					PayDetails.getInstance().setPayRef(null);
					PayDetails.getInstance().setToken(null);
					displayError("Payment Error");

					return;
				}
			}
		}.executePayment(merchantId, currCode, amount, orderRef, remark);

	}

	private static int getDoubleDigitLength(String amount) {

		// For "10.50", indexOf gives 2 and the length is 5, so 5 - 2 - 1 = 2 digits; an amount
		// without a point gives 0.
		int integerPlaces = amount.indexOf('.');

		if (integerPlaces == -1) {
			return 0;
		}
		return (amount.length() - integerPlaces) - 1;
	}

	private void displayError(String errMsg) {

		// The same result shape for every error: the caller reads ERRMSG, and GENTOKENFLAG reports
		// the current flag.
		Intent intent = new Intent();
		intent.putExtra(PayConstant.GENTOKENFLAG, tokenFlag);
		intent.putExtra(PayConstant.ERRMSG, errMsg);
		setResult(PayInit.PAYMENT_FAIL, intent);

		finish();
	}

	private int getVersion(String packageName) {

		// -1 when the package is not installed, so launchComponent then shows the update dialog
		// for any non-negative minimum version.
		int currentVersion = -1;
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_META_DATA);
			currentVersion = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			Log.e(this.getClass().getSimpleName(), "Name not found", e1);
		}

		return currentVersion;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any result code from the payment app counts as done: payRef and a true token flag are
		// returned, and PayInit.update stores that flag.
		if (requestCode == PAYMENT_REQUEST) {

			Intent intent = new Intent();
			intent.putExtra(PayConstant.PAYREF, payRef);
			intent.putExtra(PayConstant.GENTOKENFLAG, true);
			setResult(RESULT_OK, intent);
			finish();

		} else if (requestCode == REDIRECT_TO_MARKET) {

			// A retry carries no order details, so it ends with an error instead of a request.
			if (getIntent().getBooleanExtra(PayConstant.RETRYPAYMENT, false)) {
				displayError("Payment Error");
				return;
			}

			// Sends the stored order again, which asks for a fresh token after an install or
			// update.
			startPayment(merchantId, currCode, amount, orderRef, remark);

		}
	}

	@SuppressWarnings("deprecation")
	private boolean startApplication(String uriString, String packageName) {

		try {

			// Used only to list launchable activities, whose package names are matched against
			// packageName.
			Intent mainIntent = new Intent("android.intent.action.MAIN");

			mainIntent.addCategory("android.intent.category.LAUNCHER");

			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			List<PackageInfo> packs = getPackageManager()
					.getInstalledPackages(0);

			// Collects installed packages whose name contains the prefix; a count of 2 or 1 picks
			// a launch path, and 0 or 3 or more returns false.
			List<String> packageNameList = new ArrayList<String>();
			for (int i = 0; i < packs.size(); i++) {

				PackageInfo p = packs.get(i);
				if (p.packageName.contains("com.octopuscards"))

				{

					packageNameList.add(p.packageName);

				}

			}

			// A null adapter means the device has no NFC; with two packages this chooses between
			// the two schemes.
			NfcManager manager = (NfcManager) getSystemService(Context.NFC_SERVICE);

			NfcAdapter adapter = manager.getDefaultAdapter();

			if (packageNameList.size() == 2) {

				// if NFC API is available
				if (adapter != null) {

					// find the Octopus apps need to launch
					List<ResolveInfo> resolveInfoList = getPackageManager()
							.queryIntentActivities(mainIntent, 0);

					for (ResolveInfo info : resolveInfoList) {

						if (info.activityInfo.packageName
								.equalsIgnoreCase(packageName)) // launch
																// Octopus app
						{
							launchComponent("octopus://payment?token=");

							return true;
						}
					}

					// if NFC API is not available

				} else {

					// find the Octopus app need to launch
					List<ResolveInfo> resolveInfoList = getPackageManager()
							.queryIntentActivities(mainIntent, 0);

					for (ResolveInfo info : resolveInfoList) {

						if (info.activityInfo.packageName
								.equalsIgnoreCase(packageName)) // launch
																// Octopus app
						{
							launchComponent("octopus1://payment?token=");
							return true;
						}
					}

				}

				// only one app is installed
			} else if (packageNameList.size() == 1) {

				// if the Octopus Reader app only
				if (packageNameList.get(0).equals("com.octopuscards.nfc_reader")) {

					// If NFC API is available
					if (adapter != null) {

						// just launch that apps
						List<ResolveInfo> resolveInfoList = getPackageManager()
								.queryIntentActivities(mainIntent, 0);

						for (ResolveInfo info : resolveInfoList) {

							if (info.activityInfo.packageName
									.equalsIgnoreCase(packageName)) // launch
																	// Octopus
																	// app
							{
								launchComponent("octopus://payment?token=");
								return true;

							}

						}

					} else {
						return false;
					}

				}

				else {

					List<ResolveInfo> resolveInfoList = getPackageManager()
							.queryIntentActivities(mainIntent, 0);

					for (ResolveInfo info : resolveInfoList) {

						if (info.activityInfo.packageName
								.equalsIgnoreCase(packageName)) // launch
																// Octopus app
						{
							launchComponent("octopus1://payment?token=");
							return true;
						}
					}

					return false;

				}

				// no apps are installed are found
			} else {

				return false;

			}
		} catch (Exception e) {

			return false;

		}
		// Also reached when no launchable activity matches packageName.
		return false;
	}

	private void launchComponent(String privateScheme) {

		// Compares the installed versionCode with the response's minVersion: installed 5 and
		// minimum 6 clears the saved payRef and token and offers an update.
		if (getVersion(packageName) >= Integer.parseInt(minVersion)) {

			Intent mIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(privateScheme + token));

			startActivityForResult(mIntent, PAYMENT_REQUEST);

		}

		else {
			PayDetails.getInstance().setPayRef(null);
			PayDetails.getInstance().setToken(null);

			displayAlertDialog(REDIRECT_TO_MARKET, packageName);

		}

	}

	private static HashMap<String, String> split(String data) {

		HashMap<String, String> map = new HashMap<String, String>();

		// "resultCode=0&payRef=12" gives {resultCode=0, payRef=12}; pieces without exactly one '='
		// such as "a=b=c" or "k=" are dropped, and a repeated key keeps its last value.
		String[] result = data.split("&");

		for (int i = 0; i < result.length; i++) {
			String[] splitString = result[i].split("=");

			for (int j = 0; j < splitString.length; j++) {
				if (splitString.length == 2) {
					map.put(splitString[0], splitString[1]);

				}
			}

		}

		return map;

	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		// Dismissing the dialogs here stops them from outliving the destroyed activity's window.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();

		if (progdialog != null && progdialog.isShowing())
			progdialog.dismiss();
	}

	private void displayAlertDialog(int state, final String packageName) {
		if (progdialog != null && progdialog.isShowing()) {
			progdialog.dismiss();
		}
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Error Launching Octopus App");
		if (state == ERROR_APP_NOT_FOUND) {
			alertDialog.setMessage("Octopus App not found. Install app?");
		} else {
			alertDialog
					.setMessage("Octopus App Version is outdated. Update app?");
		}
		// Opens the store app's page for the package, or the web page when nothing handles the
		// market URI; both come back to onActivityResult as REDIRECT_TO_MARKET.
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {

							startActivityForResult(
									new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("market://details?id="
													+ packageName)),
									REDIRECT_TO_MARKET);

						} catch (ActivityNotFoundException anfe) {
							startActivityForResult(new Intent(Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id="
											+ packageName)), REDIRECT_TO_MARKET);
						}

					}
				});

		// Cancel ends the activity with PAYMENT_FAIL and the not-installed message.
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						displayError(PayConstant.ERROR_APP_NOT_FOUND);
						alertDialog.dismiss();
					}
				});
		// Kept in a field so that onDestroy can dismiss it.
		dialog = alertDialog;
		alertDialog.show();
	}

}
