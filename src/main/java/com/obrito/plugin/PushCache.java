/*
 * Stores JSON objects as strings in a private SharedPreferences file per external customer group.
 * Entries are keyed as key_type, so the key "offers" with type 3 becomes "offers_3", and an
 * optional expiry time is kept under "offers_3_expires".
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;

public class PushCache {
	public final SharedPreferences mPrefs;

	public PushCache(Context appContext, int externalCustomerGroupId) {
		new JsonParser();
		mPrefs = appContext.getApplicationContext().getSharedPreferences(
				"gpPushCacheController" + externalCustomerGroupId, Context.MODE_PRIVATE);
	}

	public String key(String key, int type) {
		return String.format(Locale.US, "%s_%d", key, type);
	}

	public String expiryKey(String key, int type) {
		return String.format(Locale.US, "%s_%d_expires", key, type);
	}

	public void saveJson(
	String key,
	JsonObject value,
	int type,
	Long expireTimeMs) {
		String saveKey = key(key, type);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(saveKey, value.toString());
		if (expireTimeMs != null) {
			editor.putLong(expiryKey(key, type), expireTimeMs);
		}
		// commit writes synchronously, so the value and its expiry are stored together before this
		// returns.
		editor.commit();
	}
}
