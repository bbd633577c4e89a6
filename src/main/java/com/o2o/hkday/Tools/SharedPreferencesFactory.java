package com.o2o.hkday.Tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Short-hand reads and writes of single values in the app's "config" preferences.
 */
public class SharedPreferencesFactory {
	private static final String NAME = "config";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** The stored text, or null when the key is absent. */
	public static String grabString(Context context, String key) {
		return preferences(context).getString(key, null);
	}

	public static void saveString(Context context, String key, String value) {
		preferences(context).edit().putString(key, value).commit();
	}

	public static boolean hasString(Context context, String key) {
		return preferences(context).contains(key);
	}

	public static void remove(Context context, String key) {
		preferences(context).edit().remove(key).commit();
	}

	/** The stored number, or 0 when the key is absent. */
	public static int grabInteger(Context context, String key) {
		return preferences(context).getInt(key, 0);
	}

	public static void saveInteger(Context context, String key, int value) {
		preferences(context).edit().putInt(key, value).commit();
	}
}
