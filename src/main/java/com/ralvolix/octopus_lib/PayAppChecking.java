package com.ralvolix.octopus_lib;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Tells whether an Octopus app (a package named com.octopuscards...) is installed, as
 * PaymentActivity looks for it.
 */
public class PayAppChecking {
	private Context mContext;

	public PayAppChecking(Context context) {
		this.mContext = context;
	}

	/**
	 * "T" when an Octopus app is installed, else "F".
	 */
	public String isAppInstalled() {
		for (PackageInfo p : mContext.getPackageManager().getInstalledPackages(0)) {
			if (p.packageName.contains("com.octopuscards")) {
				return "T";
			}
		}
		return "F";
	}
}
