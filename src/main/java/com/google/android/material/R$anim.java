package com.google.android.material;

import org.json.JSONObject;

public final class R$anim {
	/**
	 * Returns str2 whenever the read fails. A missing key or a null obj both land in the catch.
	 * For example, key "b" on {"a":"x"} with fallback "y" gives "y".
	 */
	public static final String a(final String str, final String str2, final JSONObject obj) {
		String optString;
		try {
			optString = obj.getString(str);
		} catch (final Exception ignore) {
			optString = null;
		}
		// getString does not return null, so null here means the catch ran.
		return optString != null ? optString : str2;
	}

	/**
	 * Returns the string stored under the key, or null if it cannot be read.
	 */
	public static final String a(final JSONObject jsonObject, final String str) {
		String optString;
		try {
			// A null jsonObject throws inside the try, so it also yields null.
			optString = jsonObject.getString(str);
		} catch (final Exception ignored) {
			optString = null;
		}
		return optString;
	}
}
