package kr.tornevex.steamsales.bases;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * String and boolean values over the app's shared preferences; every write is committed at once.
 */
public class BasePreferenceUtil {
	private SharedPreferences preferences;

	public BasePreferenceUtil(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * An unset key reads as "".
	 */
	protected String get(String key) {
		return preferences.getString(key, "");
	}

	protected boolean get(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	protected void put(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	protected void put(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}
}
