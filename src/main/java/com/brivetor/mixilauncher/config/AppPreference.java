package com.brivetor.mixilauncher.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept between starts: the screens' messages, stat links, the web-view player link, the
 * banner version and the cached banner reply.
 */
public class AppPreference {

	private static final String PREFERENCE_NAME = "mixilauncher";

	private static AppPreference appPreference = null;

	private Context context = null;
	private SharedPreferences preferences = null;

	private AppPreference(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static AppPreference getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if(appPreference == null || appPreference.context != appContext){
			appPreference = new AppPreference(appContext);
		}
		return appPreference;
	}

	/**
	 * An unset key gives "", which shows as an empty label and fails a JSON parse.
	 */
	public String getValueString(String key) {
		return preferences.getString(key, "");
	}

	public void setValueString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	/**
	 * An unset key gives 0.
	 */
	public double getValueDouble(String key) {
		return Double.longBitsToDouble(preferences.getLong(key, Double.doubleToLongBits(0)));
	}

	public void setValueDouble(String key, double value) {
		preferences.edit().putLong(key, Double.doubleToLongBits(value)).commit();
	}
}
